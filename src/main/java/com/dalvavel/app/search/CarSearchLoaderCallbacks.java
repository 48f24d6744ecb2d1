/*
 * Builds the CursorLoaders for the car search and collects their results. onCreateLoader maps a
 * loader id to one content URI and a prefix LIKE pattern: 1 car data, 2 models of a brand, 3
 * variants of a model, 4 car details; any other id returns null. onLoadFinished logs the cursors
 * it holds. While phase is 1 and merging is true, it stores two successive results and builds a
 * MergeCursor from them once both are present.
 */
package com.dalvavel.app.search;

import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.util.CommonUtils;

public final class CarSearchLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * firstCursor and secondCursor hold the two results of one merge round; both are cleared after
     * the merge so the next round starts empty.
     */
    private Cursor firstCursor;
    private Cursor secondCursor;
    private boolean merging;
    /**
     * Package-visible; only the value 1, together with merging, lets onLoadFinished collect
     * results.
     */
    int phase;

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case 1:
                // Each query is a prefix match: search text "hon" becomes "hon%", which matches
                // labels that start with hon.
                String input = CommonUtils.trimSafe(args.getString("search_str"));
                StringBuilder sb = new StringBuilder("");
                sb.append(input);
                sb.append("%");
                loader = new CursorLoader(RpmApplication.appContext, ProviderUris.carDataUri, null, null, new String[]{sb.toString(), sb.toString()}, null);
                break;
            case 2:
                String brandInput = args.getString("search_str");
                String brandId = args.getString("id");
                StringBuilder brandSb = new StringBuilder("");
                brandSb.append(CommonUtils.trimSafe(brandInput));
                brandSb.append("%");
                // Arguments bind in order: brandId to brand_id = ? and the pattern to model_label
                // LIKE ?.
                loader = new CursorLoader(RpmApplication.appContext, ProviderUris.tableModelUri, null, "brand_id = ? AND model_label LIKE ?", new String[]{brandId, brandSb.toString()}, null);
                break;
            case 3:
                String modelInput = args.getString("search_str");
                String modelId = args.getString("id");
                // Here the search text is used as given, without trimSafe.
                String modelPattern = modelInput.concat("%");
                loader = new CursorLoader(RpmApplication.appContext, ProviderUris.tableVariantUri, null, "model_id = ? AND variant_label LIKE ?", new String[]{modelId, modelPattern}, null);
                break;
            case 4:
                String searchStr = CommonUtils.trimSafe(args.getString("search_str"));
                StringBuilder whereSb = new StringBuilder("");
                whereSb.append(searchStr);
                whereSb.append("%");
                loader = new CursorLoader(RpmApplication.appContext, ProviderUris.carDetailUri, null, "car_srp.car_label LIKE ?", new String[]{whereSb.toString()}, null);
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor tempCursor = data;

        if (firstCursor == null) {
            Log.d("pit", "cursor1 null");
        } else {
            Log.d("pit", "cursor1 count = " + firstCursor.getCount());
        }

        if (secondCursor == null) {
            Log.d("pit", "cursor2 null");
        } else {
            Log.d("pit", "cursor2 count = " + secondCursor.getCount());
        }

        if (tempCursor == null) {
            Log.d("pit", "tempCursor null");
        } else {
            Log.d("pit", "tempCursor count = " + tempCursor.getCount());
            Log.d("pit", "tempCursor Column count = " + tempCursor.getColumnCount());
        }

        Log.d("ShowCar", "" + merging);
        // The first result of a round goes into firstCursor and the next into secondCursor.
        if (phase == 1 && merging) {
            if (firstCursor == null) {
                firstCursor = tempCursor;
            } else {
                secondCursor = tempCursor;
            }
        }

        if (phase == 1 && merging) {
            if (firstCursor != null && secondCursor != null) {
                Log.d("pit", "true");
                // The cursor that has a car_label column is placed first, so car rows come before
                // the other rows whichever loader finished first.
                if (CommonUtils.hasColumn(firstCursor, "car_label")) {
                    new MergeCursor(new Cursor[]{firstCursor, secondCursor});
                } else {
                    new MergeCursor(new Cursor[]{secondCursor, firstCursor});
                }
                // Clearing both fields means the next result starts a new pair instead of being
                // merged with this one.
                firstCursor = null;
                secondCursor = null;
            }
        } else {
            Log.d("pit", "false");
        }
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
    }
}
