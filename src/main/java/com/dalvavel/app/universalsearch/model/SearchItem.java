/*
 * Marker type that lets headers and suggestions share one list.
 */
package com.dalvavel.app.universalsearch.model;

public interface SearchItem {

}
