package com.dalvavel.app.common.helper.sync.callback;

/**
 * The Interface UserListener.
 */
public interface UserListener {

}
