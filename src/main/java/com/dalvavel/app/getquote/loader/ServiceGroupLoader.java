/*
 * Downloads the group and option list for one service type and mirrors it in the quote service
 * table before notifying the listener. execute maps the numeric type to an endpoint and stores it
 * in type, which the save task later uses both as a column value and as the delete filter.
 * onResponse starts SaveServiceGroupsTask for a non-empty array, and otherwise reports through
 * MessageUtils with a null error. The task flattens every group into one row per option, replaces
 * the rows stored for that type, and reports the groups or a mapped failure in onPostExecute.
 */
package com.dalvavel.app.getquote.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.bribetro.network.HttpRequest;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.error.ErrorMapper;
import com.dalvavel.app.getquote.model.FilterCategory;
import com.dalvavel.app.getquote.model.ServiceChild;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.ArrayList;

public final class ServiceGroupLoader extends BaseRequest {
    RequestCallback listener = null;
    private HttpRequest request = null;
    /**
     * Set by execute from payload[0] and read on the background thread by the save task.
     */
    int type = 0;

    public ServiceGroupLoader(int requestType, RequestCallback listener) {
        super.requestType = requestType;
        this.listener = listener;
        if (this.listener != null) {
            this.listener.onStatusChanged(requestType);
        }
    }

    private final class SaveServiceGroupsTask extends AsyncTask {
        private Exception error = null;
        private FilterCategory[] groups = null;

        SaveServiceGroupsTask(FilterCategory[] serviceGroups) {
            this.groups = serviceGroups;
        }

        /**
         * Rows form one flat list: a group with three options yields three rows that repeat the
         * group's id, label and key, and a group with no options adds no rows. Any exception is
         * kept in error for onPostExecute.
         */
        private Void saveServiceGroups() {
            try {
                ArrayList arrayList = new ArrayList();
                for (FilterCategory group : this.groups) {
                    for (ServiceChild option : group.options) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("service_group_id", group.sectionId);
                        contentValues.put("service_group_label", group.label);
                        contentValues.put("service_child_id", option.id);
                        contentValues.put("service_child_label", option.label);
                        contentValues.put("service_type", Integer.valueOf(ServiceGroupLoader.this.type));
                        contentValues.put("service_key", group.key);
                        arrayList.add(contentValues);
                    }
                }
                // The list is copied into an array because bulkInsert takes a ContentValues array.
                ContentValues[] contentValuesArr = new ContentValues[arrayList.size()];
                for (int i = 0; i < contentValuesArr.length; i++) {
                    contentValuesArr[i] = (ContentValues) arrayList.get(i);
                }
                // Replace any rows previously stored for this service type
                ContentResolver contentResolver = RpmApplication.appContext.getContentResolver();
                String[] selectionArgs = {Integer.toString(ServiceGroupLoader.this.type)};
                // The delete runs before the insert, so rows for this type are replaced rather
                // than added to, and rows of other service types are left in place. If the insert
                // then throws, the exception is kept and reported as a failure.
                contentResolver.delete(ProviderUris.quoteServiceUri, "service_type = ?", selectionArgs);
                RpmApplication.appContext.getContentResolver().bulkInsert(ProviderUris.quoteServiceUri, contentValuesArr);
            } catch (Exception e) {
                this.error = e;
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            return saveServiceGroups();
        }

        @Override
        protected final void onPostExecute(Object obj) {
            super.onPostExecute((Void) obj);
            if (this.error == null) {
                if (ServiceGroupLoader.this.listener != null) {
                    // On success the listener gets the downloaded groups, not a query of what was
                    // stored.
                    ServiceGroupLoader.this.listener.onItemsLoaded(this.groups, ServiceGroupLoader.this.requestType);
                    return;
                }
                return;
            }
            Exception mapException = ErrorMapper.mapException(this.error);
            if (ServiceGroupLoader.this.listener != null) {
                ServiceGroupLoader.this.listener.onFailure(mapException, ServiceGroupLoader.this.requestType);
            }
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        MessageUtils.handleResponse(error, this.listener, super.requestType);
    }

    @Override
    public final void onResponse(Object obj) {
        super.onResponse(obj);
        FilterCategory[] serviceGroups = (FilterCategory[]) obj;
        if (!CommonUtils.isEmptyArray(serviceGroups)) {
            new SaveServiceGroupsTask(serviceGroups).execute(new Void[0]);
        } else if (this.listener != null) {
            MessageUtils.handleResponse(null, this.listener, super.requestType);
        }
    }

    @Override
    public final void execute(Object... payload) {
        String str;
        // payload[0] must be an Integer, or the cast throws ClassCastException. Types 1, 3, 4 and
        // 6 each select their own group endpoint.
        this.type = ((Integer) payload[0]).intValue();
        switch (this.type) {
            case 1:
                str = "https://api.quotes.example/v1/servicegroups";
                break;
            case 3:
                str = "https://api.quotes.example/v1/batterygroups";
                break;
            case 4:
                str = "https://api.quotes.example/v1/tyregroups";
                break;
            case 6:
                str = "https://api.quotes.example/v1/accessorygroups";
                break;
            default:
                str = "";
                break;
        }
        new HttpRequest(RpmApplication.appContext)
                .sendRequest(0, str, null, FilterCategory[].class, RequestFactory.getDefaultHeaders(), this, this);
    }
}
