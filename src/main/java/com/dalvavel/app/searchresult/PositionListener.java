/*
 * Declares one callback that hands an integer position to its implementer.
 */
package com.dalvavel.app.searchresult;

public interface PositionListener {
    void onPosition(final int position);
}
