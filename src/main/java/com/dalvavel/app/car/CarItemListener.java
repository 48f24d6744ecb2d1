/*
 * Receives car-row taps: document indicators, opening a car, and delete requests.
 */
package com.dalvavel.app.car;

public interface CarItemListener {

    public void onIndicatorClick(int viewId, String[] photos);

    public void onCarClick(String carId);

    public void onCarDelete(String carId);
}
