package com.dalvavel.app.common.callback;

/**
 * The Interface ResultCallback.
 */
public interface ResultCallback {
    void onSuccess();

    void onFailure();
}
