/*
 * Holds the title of a section header row that the car list tasks insert ahead of that section's
 * car rows.
 */
package com.dalvavel.app.carsearch.model;

public final class CarHeader {
    public String title = null;
}
