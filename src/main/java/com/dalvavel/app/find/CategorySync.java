/*
 * Schedules a one-shot alarm that starts the category sync service, and replaces the stored browse
 * categories and subcategories with a new set. saveCategories turns each group into one category
 * row and each of its items into a subcategory row linked back through parent_category_id. It then
 * deletes every old row from both tables before bulk-inserting the new rows, categories first.
 * Nothing is written when the group array is empty.
 */
package com.dalvavel.app.find;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.find.model.FeaturedGroup;
import com.dalvavel.app.find.model.FeaturedItem;
import com.dalvavel.app.find.service.SyncBrowseCategoriesService;
import com.dalvavel.app.util.CommonUtils;

import java.sql.SQLException;
import java.util.ArrayList;

public final class CategorySync
{

	public static void scheduleSync(long triggerAt)
	{
		AlarmManager systemService = (AlarmManager) RpmApplication.appContext.getSystemService(Context.ALARM_SERVICE);
		Context appContext = RpmApplication.appContext;
		Intent intent = new Intent(appContext, SyncBrowseCategoriesService.class);
		intent.setAction("ACTION_ALARM_CAT_SYNC");
		// Request code 101 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call,
		// so a new call replaces any earlier pending alarm instead of adding a second one.
		PendingIntent service = PendingIntent.getService(appContext, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Type 0 is RTC_WAKEUP, so triggerAt is wall-clock milliseconds and the alarm wakes the
		// device.
		systemService.set(0, triggerAt, service);
	}

	public static void saveCategories(FeaturedGroup[] groups) throws SQLException
	{
		if (!CommonUtils.isEmptyArray(groups))
		{
			final int size = groups.length;
			// Slots line up with group indexes, so a null group leaves its slot null rather than
			// shifting later groups.
			ContentValues[] categories = new ContentValues[size];
			ArrayList<ContentValues> subCategories = new ArrayList<>();
			for (int i = 0; i < size; i++)
			{
				FeaturedGroup group = groups[i];
				if (group != null)
				{
					ContentValues category = new ContentValues();
					category.put("id", group.id);
					category.put("name", group.label);
					category.put("priority", group.priority);
					category.put("bg_img_url", group.bgUrl);
					categories[i] = category;
					FeaturedItem[] items = group.items;
					if (!CommonUtils.isEmptyArray(items))
					{
						for (FeaturedItem item : items)
						{
							if (item != null)
							{
								ContentValues subCategory = new ContentValues();
								subCategory.put("id", item.id);
								subCategory.put("name", item.label);
								subCategory.put("description", item.summary);
								// The group's id is the only link between a subcategory row and
								// its category row.
								subCategory.put("parent_category_id", group.id);
								subCategory.put("priority", item.priority);
								subCategory.put("type", item.type);
								subCategory.put("value", item.value);
								subCategory.put("target_url", item.url);
								subCategory.put("bg_color", item.color);
								subCategory.put("icon_url", item.imgUrl);
								// The flag is stored as 1 or 0; the adapters read it back with
								// getInt and treat any nonzero value as true.
								subCategory.put("is_show_map", item.showOnMap ? 1 : 0);
								subCategories.add(subCategory);
							}
						}
					}
				}
			}
			ContentValues[] subCategoryArray = subCategories.toArray(new ContentValues[subCategories.size()]);
			// remove old data from database
			RpmApplication.appContext.getContentResolver().delete(ProviderUris.browseCategoryUri, null, null);
			RpmApplication.appContext.getContentResolver().delete(ProviderUris.browseSubCategoryUri, null, null);
			// now insert new data into database
			if (RpmApplication.appContext.getContentResolver().bulkInsert(ProviderUris.browseCategoryUri, categories) == -1)
			{
				// A result of -1 is treated as failure; by this point the old rows of both tables
				// are already deleted.
				throw new SQLException("Error occurred while inserting data in Categories Table");
			}
			if (RpmApplication.appContext.getContentResolver().bulkInsert(ProviderUris.browseSubCategoryUri, subCategoryArray) == -1)
			{
				throw new SQLException("Error occurred while inserting data in Sub Categories Table");
			}
		}
	}

}
