package com.dalvavel.app.getquote.model;

import java.io.Serializable;

/**
 * Holder for one row of the quote summary: a chosen service (its group, child and service key) or
 * a category line, with the text and icon the row shows.
 */
public final class QuoteCategoryItem implements Serializable
{
	public String label = null;

	/**
	 * -1 leaves the row's icon as it is.
	 */
	public int iconRes = -1;

	public String groupId = null;

	public String childId = null;

	public String serviceKey = null;
}
