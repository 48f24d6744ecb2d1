/*
 * Asks the screen to load the next page of indicators.
 */
package com.dalvavel.app.diagnostic;

public interface OnRefreshListener
{
    void onRefresh();
}
