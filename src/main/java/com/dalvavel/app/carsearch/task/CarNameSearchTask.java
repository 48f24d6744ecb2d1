/*
 * Runs a full-text prefix search on car names in the background and passes the matches to a
 * CarListCallback. The typed text becomes a MATCH argument ending in an asterisk, each matching
 * row becomes a CarItem, and one header is then placed at the front. When nothing matches the
 * result is null rather than an empty list. If the query throws, the error is stored and the
 * callback is skipped.
 */
package com.dalvavel.app.carsearch.task;

import android.database.Cursor;
import android.os.AsyncTask;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.carsearch.CarListCallback;
import com.dalvavel.app.carsearch.model.CarHeader;
import com.dalvavel.app.carsearch.model.CarItem;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.util.CommonUtils;

import java.util.ArrayList;

public final class CarNameSearchTask extends AsyncTask {

    private Exception searchError = null;
    private CarListCallback listener = null;
    private int state = STATE_INITIALIZATION;

    private final static int STATE_INITIALIZATION = 0;
    private final static int STATE_SEARCH = 1;

    public CarNameSearchTask(CarListCallback l) {
        listener = l;
        state = STATE_SEARCH;
    }

    /**
     * Returns null for a missing or empty cursor. The header goes in at index 0 after the loop, so
     * three matches give a list of four with the header first; its title comes from a string
     * resource.
     */
    private static ArrayList<Object> toSuggestions(Cursor complete) {
        ArrayList<Object> suggestionList = null;
        if (!CommonUtils.isCursorEmpty(complete)) {
            suggestionList = new ArrayList<Object>();
            do {
                CarItem item = new CarItem();
                item.id = complete.getString(complete.getColumnIndex("car_id"));
                item.name = complete.getString(complete.getColumnIndex("car_name"));
                suggestionList.add(item);
            } while (complete.moveToNext());
            CarHeader header = new CarHeader();
            header.title = RpmApplication.appContext.getString(R.string.text_suggestion_locations);
            suggestionList.add(0, header);
        }
        return suggestionList;
    }

    private ArrayList<Object> search(String... queries) {
        ArrayList<Object> resultList = null;
        try {
            // prefix match on the car name index
            String searchQuery = "'" + CommonUtils.trimSafe(queries[0]) + "*'";
            String selection = "car_name MATCH ? ";
            Cursor completeResult = RpmApplication.appContext.getContentResolver().query(ProviderUris.carSearchUri, null, selection,new String[]{searchQuery}, null);
            // The finally block closes the cursor even when building the suggestions throws.
            try {
                resultList = toSuggestions(completeResult);
            } finally {
                CommonUtils.closeCursor(completeResult);
            }
        } catch (Exception tableUseSearchError) {
            // The exception is kept so that onPostExecute on the main thread can see that the
            // search failed.
            searchError = tableUseSearchError;
        }

        return resultList;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // params[0] is the typed text.
        return search((String) params[0]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        ArrayList<Object> suggestionList = (ArrayList<Object>) result;
        super.onPostExecute(suggestionList);
        if (listener != null) {
            // On error the listener is not called. A search with no matches still calls it, with
            // null.
            if (searchError == null) {
                listener.onCarsLoaded(suggestionList);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
