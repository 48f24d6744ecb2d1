package com.dalvavel.app.common.helper.expirydb.callback;

/**
 * The Interface ExpiryMarker.
 */
public interface ExpiryMarker {

}
