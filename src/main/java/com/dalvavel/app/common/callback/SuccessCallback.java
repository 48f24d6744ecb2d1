package com.dalvavel.app.common.callback;

/**
 * The Interface SuccessCallback.
 */
public interface SuccessCallback {
    void onSuccess();
}
