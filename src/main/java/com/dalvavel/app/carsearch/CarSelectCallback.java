package com.dalvavel.app.carsearch;

/** This is an interface to trigger callback when a car is selected
 *  after pressing on a car item inside the adapter view.
 */

public interface CarSelectCallback {

    /**
     * The id and name come from the view tags of the tapped row.
     */
    void onCarSelected(final String carId, final String carName);
}
