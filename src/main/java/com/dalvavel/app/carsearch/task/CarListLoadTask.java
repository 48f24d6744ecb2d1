/*
 * Builds a mixed list of section headers and car rows on a background thread and hands it to a
 * CarListCallback on the main thread. When asked, it first loads the user's own cars from the car
 * detail table, then the cars marked as top cars from the search table. Each section opens with a
 * CarHeader and is left out completely when its query returns no rows. A failure is recorded in
 * the error field during the background work, and onPostExecute then skips the callback, so the
 * listener hears nothing on failure.
 */
package com.dalvavel.app.carsearch.task;

import android.database.Cursor;
import android.os.AsyncTask;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.carsearch.CarListCallback;
import com.dalvavel.app.carsearch.model.CarHeader;
import com.dalvavel.app.carsearch.model.CarItem;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.util.CommonUtils;

import java.util.ArrayList;

public final class CarListLoadTask extends AsyncTask {

    private final String myCarsTitle = "My Cars";
    private final String popularCarsTitle = "Popular Cars";
    private boolean includeMyCars = false;
    private CarListCallback listener = null;
    private Exception error = null;
    private int state = STATE_INITIALIZATION;

    private final static int STATE_INITIALIZATION = 0;
    private final static int STATE_LOAD = 2;

    /**
     * includeCars decides whether the My Cars section is queried and placed before the Popular
     * Cars section.
     */
    public CarListLoadTask(CarListCallback l,boolean includeCars) {
        listener = l;
        this.includeMyCars = includeCars;
        state = STATE_LOAD;
    }

    /**
     * If either query throws, the exception is kept in error and the partly built list is still
     * returned, but onPostExecute will not deliver it. With two own cars and three top cars the
     * list has seven entries: header, 2 items, header, 3 items.
     */
    private ArrayList<Object> loadAll() {
        ArrayList<Object> suggestionList = null;
        try {
            suggestionList = new ArrayList<Object>();
            if(includeMyCars) {
                ArrayList<Object> myCars = loadMyCars();
                suggestionList.addAll(myCars);
            }

            ArrayList<Object> popularCars = loadPopularCars();
            suggestionList.addAll(popularCars);

        } catch (Exception e) {
            error = e;
        }
        return suggestionList;
    }

    private static ArrayList<Object> loadMyCars() {
        ArrayList<Object> suggestionList = new ArrayList<Object>();
        // No selection or sort order is given, so every row of the car detail table is read, in
        // the order the provider returns them.
        Cursor cursor = RpmApplication.appContext.getContentResolver().query(ProviderUris.carDetailUri, null, null,null, null);
        if (!CommonUtils.isCursorEmpty(cursor)) {
            CarHeader header = new CarHeader();
            header.title = "My Cars";
            suggestionList.add(header);
            // The do-while reads the current row before it advances, so it depends on the cursor
            // already standing on the first row once isCursorEmpty has reported rows.
            do {
                CarItem item = new CarItem();
                item.id = cursor.getString(cursor.getColumnIndex("car_id"));
                item.name = cursor.getString(cursor.getColumnIndex("car_label"));
                suggestionList.add(item);
            } while (cursor.moveToNext());
        }
        // Called whether or not rows were found, so an empty cursor is closed as well.
        CommonUtils.closeCursor(cursor);
        return suggestionList;
    }

    private static ArrayList<Object> loadPopularCars() {
        ArrayList<Object> suggestionList = new ArrayList<Object>();
        // Only rows whose top_car column equals "1" are selected. Names come from car_name here,
        // while the My Cars section reads car_label.
        Cursor complete = RpmApplication.appContext.getContentResolver().query(ProviderUris.carSearchUri, null, "top_car = ? ", new String [] {"1"}, null);
        if (!CommonUtils.isCursorEmpty(complete)) {
            CarHeader header = new CarHeader();
            header.title = "Popular Cars";
            suggestionList.add(header);
            do {
                CarItem item = new CarItem();
                item.id = complete.getString(complete.getColumnIndex("car_id"));
                item.name = complete.getString(complete.getColumnIndex("car_name"));
                suggestionList.add(item);
            } while (complete.moveToNext());
        }
        CommonUtils.closeCursor(complete);
        return suggestionList;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadAll();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Unchecked cast; doInBackground always returns the ArrayList built by loadAll, or null if
        // one was never created.
        ArrayList<Object> suggestionList = (ArrayList<Object>) result;
        super.onPostExecute(suggestionList);
        if (listener != null) {
            // A recorded error suppresses delivery completely, so no empty list is sent in its
            // place.
            if (error == null) {
                listener.onCarsLoaded(suggestionList);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
