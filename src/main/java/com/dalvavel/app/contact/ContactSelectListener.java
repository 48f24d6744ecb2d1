package com.dalvavel.app.contact;

/**
 * Receives the adapter position of a tapped contact row.
 */
public interface ContactSelectListener {

	public void onItemClick(int position);
}
