package com.dalvavel.app.carsearch;

import java.util.ArrayList;

/** This is an interface to trigger call back when the list of cars
 *  has been loaded.
 */

public interface CarListCallback {

    /**
     * The list mixes CarHeader and CarItem objects and is handed to the adapter unchanged.
     */
    void onCarsLoaded(final ArrayList<Object> carList);
}
