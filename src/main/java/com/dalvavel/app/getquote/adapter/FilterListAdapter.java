/*
 * Shows service groups as expandable headers, each with child rows that carry a checkbox. The
 * selection state is one static map, shared by every instance, whose keys have the form
 * "groupId.childId". Each bind of a child row rebuilds its checkbox and text colour from that map.
 * A click on a row toggles its key in the map and reports the new map size to the static count
 * listener. The constructor sets the map, the typefaces and the listener, and it must run before
 * any row view is inflated, because the view holders read those static fields when they are
 * created.
 */
package com.dalvavel.app.getquote.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.getquote.model.ServiceGroup;
import com.dalvavel.app.getquote.model.ServiceItem;
import com.dalvavel.app.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter to show the list category selectable items according to the
 * categories
 */
public final class FilterListAdapter extends BaseExpandableListAdapter
{
	private ArrayList<ServiceGroup> groups = null;

	private LayoutInflater inflater = null;

	/**
	 * Static and shared by all instances: each constructor call replaces it, so every adapter
	 * reads and writes the map given most recently. It stays null until the first adapter is
	 * built.
	 */
	public static HashMap<String, Boolean> selectedKeys = null;

	/**
	 * Static typefaces set by the constructor and applied once to each holder's title when the
	 * holder is created.
	 */
	private static Typeface headerTypeface = null;

	private static Typeface childTypeface = null;

	// listener to notify for any selected item count change
	private static OnCountChangedListener countListener = null;

	/**
	 * constructor with list of groups
	 * 
	 * @param children
	 *            list of group items
	 * @param countListener
	 *            listener to get the selected item count change
	 * @param selectedKeys
	 *            hash map of existing selections
	 */
	public FilterListAdapter(ArrayList<ServiceGroup> children, OnCountChangedListener countListener,
	        HashMap<String, Boolean> selectedKeys)
	{
		groups = children;
		FilterListAdapter.selectedKeys = selectedKeys;
		// The inflater comes from the application context, not from an activity.
		inflater = (LayoutInflater) RpmApplication.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		childTypeface = CommonUtils.getRegularTypeface();
		headerTypeface = CommonUtils.getBoldTypeface();
		FilterListAdapter.countListener = countListener;
	}

	/**
	 * Returns the live shared map, so selections made by later clicks show up in the returned
	 * object.
	 */
	public static HashMap<String, Boolean> getSelections()
	{
		return selectedKeys;
	}

	/**
	 * method to set list of groups
	 * 
	 * @param groups
	 *            list of groups
	 */
	public void setGroups(ArrayList<ServiceGroup> groups)
	{
		this.groups = groups;
		// Tells the list to rebind its rows so they reflect the new group list.
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return groups.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Every child gets id 0; since hasStableIds returns false, the list does not rely on these
		// ids.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
	        ViewGroup parent)
	{
		View view = convertView;
		ChildViewHolder holder = null;
		ServiceItem item = null;
		if (view == null)
		{
			view = inflater.inflate(R.layout.expandeble_child_layout, parent, false);
			holder = new ChildViewHolder(view);
			// The holder is stored under a keyed tag, so the row can also carry the quote_id tag
			// that the click listener reads.
			view.setTag(R.id.view_holder, holder);
		}
		else
		{
			holder = (ChildViewHolder) view.getTag(R.id.view_holder);
		}
		ServiceGroup group = (ServiceGroup) this.getGroup(groupPosition);
		item = group.children.get(childPosition);

		holder.titleView.setText(item.childLabel);
		// selection key is "<groupId>.<childId>"
		String currentKey = group.groupId + "." + item.childId;
		// The key is kept on the row so the holder's single click listener, reused across recycled
		// binds, always toggles the item currently shown. For example, group "3" with child "12"
		// gives the key "3.12".
		holder.rowView.setTag(R.id.quote_id, currentKey);
		// Both states are set on every bind because a recycled row keeps the checkbox and colour
		// from the item it showed before.
		if (selectedKeys.containsKey(currentKey))
		{
			holder.checkBox.setChecked(true);
			holder.titleView.setTextColor(CommonUtils.getColor(R.color.quote_category_selection_color));
		}
		else
		{
			holder.checkBox.setChecked(false);
			holder.titleView.setTextColor(CommonUtils.getColor(R.color.quote_text_color));
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		ArrayList<ServiceItem> children = groups.get(groupPosition).children;
		// A null or empty child list counts as zero rows.
		return (CommonUtils.isEmptyCollection(children) ? 0 : children.size());
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return (CommonUtils.isEmptyCollection(groups) ? 0 : groups.size());
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		View view = convertView;
		GroupViewHolder holder = null;
		ServiceGroup group = null;
		int resource = 0;
		if (view == null)
		{
			view = inflater.inflate(R.layout.expandable_header_layout, parent, false);
			holder = new GroupViewHolder(view);
			view.setTag(holder);
		}
		else
		{
			holder = (GroupViewHolder) view.getTag();
		}
		// The arrow on the right of the header points up while the group is expanded and down
		// while it is collapsed.
		resource = (isExpanded ? R.drawable.up_arrow : R.drawable.down_arrow);
		holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
		holder.titleView.setBackgroundColor(CommonUtils.getColor(R.color.body_color));
		group = (ServiceGroup) this.getGroup(groupPosition);
		holder.titleView.setText(group.groupLabel);
		return view;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	private static final class ChildViewHolder
	{
		TextView titleView = null;

		CheckBox checkBox = null;

		RelativeLayout rowView = null;

		/**
		 * One listener is created per holder and stays attached to the row across rebinds.
		 */
		ChildClickListener clickListener = null;

		public ChildViewHolder(final View rowView)
		{
			titleView = (TextView) rowView.findViewById(R.id.textViewFilterSubCategoryTittle);
			checkBox = (CheckBox) rowView.findViewById(R.id.checkBoxFilterSubCategory);

			// This assumes the root of the child layout is a RelativeLayout.
			this.rowView = (RelativeLayout) rowView;
			clickListener = new ChildClickListener();
			this.rowView.setOnClickListener(clickListener);

			titleView.setTextColor(CommonUtils.getColor(R.color.black_text_color));
			titleView.setTypeface(childTypeface);
		}

		/**
		 * listener for the check box and label click
		 */
		private final class ChildClickListener implements View.OnClickListener
		{

			@Override
			public void onClick(View v)
			{
				// The view passed in is the row, so the key is read from its tag and the checkbox
				// is found under it. The titleView used below is the holder's field. Toggling
				// updates the map, the checkbox and the colour together, so they stay in step
				// without a rebind.
				String currentKey = (String) v.getTag(R.id.quote_id);
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBoxFilterSubCategory);
				if (selectedKeys.containsKey(currentKey))
				{
					selectedKeys.remove(currentKey);
					checkBox.setChecked(false);
					titleView.setTextColor(CommonUtils.getColor(R.color.quote_text_color));
				}
				else
				{
					selectedKeys.put(currentKey, true);
					checkBox.setChecked(true);
					titleView.setTextColor(CommonUtils.getColor(R.color.quote_category_selection_color));
				}
				// The listener is optional. The count it gets is the total number of selections
				// across all groups: with 2 keys selected, a click on an unselected row sends 3.
				if (countListener != null)
				{
					countListener.onCountChanged(selectedKeys.size());
				}
			}

		}
	}

	/**
	 * View holder for group views
	 */
	private static final class GroupViewHolder
	{
		TextView titleView = null;

		public GroupViewHolder(View rowView)
		{
			titleView = (TextView) rowView.findViewById(R.id.textViewTextViewHeader);
			this.titleView.setTypeface(headerTypeface);
		}
	}

	/**
	 * A consumer of the selected item count change
	 */
	public interface OnCountChangedListener
	{
		/**
		 * method to notify the UI from the changed item count
		 * 
		 * @param change
		 *            New selected item count
		 */
		public void onCountChanged(int change);
	}
}
