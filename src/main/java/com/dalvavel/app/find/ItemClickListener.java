/*
 * Receives a tapped subcategory's value, target URL and map flag.
 */
package com.dalvavel.app.find;

public interface ItemClickListener
{
	void onItemClick(final String value, final String url, final boolean isShowMap);
}
