package com.dalvavel.app.common.helper.expirydb.callback;

/**
 * The Interface ExpiryMarker.
 * Marker interface.
 */
public interface ExpiryMarker {

}
