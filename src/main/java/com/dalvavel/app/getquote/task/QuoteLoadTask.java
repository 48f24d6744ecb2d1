/*
 * Queries the quote service content provider on a background thread for the rows of one service
 * type. The rows arrive flat, one row per child, and are folded into ServiceGroups that each hold
 * their ServiceItems. The resulting list goes to the callback on the main thread. The task must be
 * executed with an Integer service type as its first parameter. If the query throws, the exception
 * is kept and the callback is not called.
 */
package com.dalvavel.app.getquote.task;

import android.database.Cursor;
import android.os.AsyncTask;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.getquote.model.ServiceGroup;
import com.dalvavel.app.getquote.model.ServiceItem;
import com.dalvavel.app.util.CommonUtils;

import java.util.ArrayList;

/**
 * Load Task to get the quote service groups from the database and notify
 * the listener
 */
public final class QuoteLoadTask extends AsyncTask
{
	// to hold the callback
	private QuotesLoadedListener callback = null;

	// to hold the exception
	private Exception error = null;

	/**
	 * Constructor to set the call back
	 * 
	 * @param callback
	 *            Callback listener
	 */
	public QuoteLoadTask(QuotesLoadedListener callback)
	{
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return loadGroups((Integer) params[0]);
	}

	private ArrayList<ServiceGroup> loadGroups(final Integer... param)
	{
		Cursor cursor = null;
		ArrayList<ServiceGroup> result = null;
		// The service type is the first argument passed to execute.
		Integer serviceType = param[0];
		try
		{
			cursor = RpmApplication.appContext.getContentResolver().query(ProviderUris.quoteServiceUri,
			        null,
			        "service_type = ?",
			        new String[]
			        {
				        Integer.toString(serviceType) },
			        null);
			result = new ArrayList<ServiceGroup>();
			// An empty cursor leaves the result as an empty list, which still reaches the
			// callback.
			if (!CommonUtils.isCursorEmpty(cursor))
			{
				do
				{
					ServiceGroup item = new ServiceGroup();
					item.groupId = cursor.getString(cursor.getColumnIndex("service_group_id"));
					item.groupLabel = cursor.getString(cursor.getColumnIndex("service_group_label"));
					item.serviceKey = cursor.getString(cursor.getColumnIndex("service_key"));

					// indexOf uses ServiceGroup.equals, which compares groupId, so rows sharing a
					// group id merge into one group. Rows (g1,c1), (g1,c2), (g2,c3) give two
					// groups: g1 with c1 and c2, and g2 with c3.
					int index = result.indexOf(item);

					ArrayList<ServiceItem> children = null;
					if (index < 0)
					{
						result.add(item);
					}
					else
					{
						children = result.get(index).children;
					}
					children = (children == null ? new ArrayList<ServiceItem>() : children);
					ServiceItem child = new ServiceItem();
					child.childId = cursor.getString(cursor.getColumnIndex("service_child_id"));
					child.childLabel = cursor.getString(cursor.getColumnIndex("service_child_label"));
					children.add(child);
					// For a new group this attaches the fresh list to the item just added to the
					// result. For an existing group the child has already been appended to the
					// stored group's list.
					item.children = children;
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			// With error set, onPostExecute skips the callback, so the caller receives nothing on
			// failure.
			error = e;
			result = null;
		}
		finally
		{
			CommonUtils.closeCursor(cursor);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		// Runs on the main thread. The callback fires only when it is set and the load succeeded.
		if ((callback != null) && (error == null))
		{
			callback.onQuotesLoaded((ArrayList<ServiceGroup>) result);
		}
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
}
