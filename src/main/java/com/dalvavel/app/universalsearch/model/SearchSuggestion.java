/*
 * One selectable row; type is 1 for recent, 2 for popular, 0 for network.
 */
package com.dalvavel.app.universalsearch.model;

public final class SearchSuggestion implements SearchItem {
	public int type;
	public String name;
	public String value;
	public String url;

}
