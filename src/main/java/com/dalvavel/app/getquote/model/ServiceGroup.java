package com.dalvavel.app.getquote.model;

import java.util.ArrayList;

/**
 * Holder for quote items
 */
public final class ServiceGroup
{
	public String groupLabel = null;

	public String groupId = null;

	public String serviceKey = null;

	public ArrayList<ServiceItem> children = null;

	// groups are equal when their group ids match
	@Override
	public boolean equals(Object o)
	{
		// Label, key and children are ignored. QuoteLoadTask's indexOf relies on this to merge
		// rows of one group.
		return ((o instanceof ServiceGroup) && ((ServiceGroup) o).groupId.equals(groupId));
	}

	@Override
	public int hashCode()
	{
		return (groupId == null) ? 0 : groupId.hashCode();
	}
}
