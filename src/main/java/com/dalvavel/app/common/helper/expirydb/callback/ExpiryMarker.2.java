package com.dalvavel.app.common.helper.expirydb.callback;

/**
 * Marker interface.
 */
public interface ExpiryMarker {
}
