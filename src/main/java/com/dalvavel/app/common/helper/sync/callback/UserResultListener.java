/*
 * Receives SaveUserTask's outcome: onSuccess after a save, onError with its exception.
 */
package com.dalvavel.app.common.helper.sync.callback;

/**
 * The Interface UserResultListener.
 */
public interface UserResultListener {

    void onSuccess();

    void onError(Exception exception);

}
