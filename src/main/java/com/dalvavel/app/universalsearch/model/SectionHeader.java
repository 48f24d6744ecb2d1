/*
 * Titled divider placed before the recent or popular rows.
 */
package com.dalvavel.app.universalsearch.model;

public final class SectionHeader implements SearchItem {

	public String title;

}
