/*
 * Holds the id and display name of one car row in a suggestion list; both start as null.
 */
package com.dalvavel.app.carsearch.model;

public final class CarItem {
    public String name = null;
    public String id = null;
}
