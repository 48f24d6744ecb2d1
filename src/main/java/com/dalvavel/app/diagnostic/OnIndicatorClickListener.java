/*
 * Reports a tapped indicator's id and icon id to the screen.
 */
package com.dalvavel.app.diagnostic;

public interface OnIndicatorClickListener
{
    void onIndicatorClick(String indicatorId, String imageId);
}
