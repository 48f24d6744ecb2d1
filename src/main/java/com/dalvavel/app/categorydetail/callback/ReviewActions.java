package com.dalvavel.app.categorydetail.callback;

/**
 * Review actions
 */
public interface ReviewActions {

    /**
     * for Processing on retry action
     */
    void onRetry();
}
