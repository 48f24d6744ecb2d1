/*
 * Reports a tapped drawer position from either the primary or the secondary item list.
 */
package com.dalvavel.app.dashboard;

public interface NavigationItemListener {
	public void onItemSelected(int position);
	public void onSecondaryItemSelected(int position);
}
