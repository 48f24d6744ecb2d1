/*
 * Decides for each call whether one srp_detail_url is read from the jd cache or from the network.
 * loadDetails asks ExpiryHelper about the url's jd entry with a 30-minute window. A valid entry
 * reads the row on a background CachedDetailTask; any other count goes to reloadDetails. Request
 * 18 reports through the one shared DetailRequestListener, which drives the progress, error and
 * content views. A cache read that finds no row falls back to reloadDetails, so the view ends with
 * details or with an error from the request.
 */
package com.dalvavel.app.categorydetail.presenter;

import android.database.Cursor;
import android.os.AsyncTask;

import com.android.volley.NetworkError;
import com.google.gson.Gson;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.categorydetail.contract.DetailContract;
import com.dalvavel.app.categorydetail.model.detail.ProviderDetail;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.common.helper.expirydb.callback.ExpiryCountCallback;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

/**
 * Loads a vendor's detail for the detail screen: from the jd cache while its expiry entry (keyed
 * by the srp_detail_url) is under 30 minutes old, otherwise from request 18, which refills jd.
 */
public final class DetailPresenterImpl implements DetailContract.DetailPresenter {

    private final DetailContract.DetailView view;
    /**
     * One listener object is reused for every reload, so all request-18 results for this presenter
     * land in the same view callbacks.
     */
    private final DetailRequestListener requestListener = new DetailRequestListener();

    public DetailPresenterImpl(DetailContract.DetailView view) {
        this.view = view;
    }

    @Override
    public void loadDetails(final String srpDetailUrl) {
        // 1800000 ms is 30 minutes (30 × 60 × 1000). The expiry entry is looked up in table jd
        // under the url itself.
        ExpiryHelper.checkExpiry(new ExpiryCountCallback() {
            @Override
            public void onExpiredCount(int count) {
                // 2: the cached detail is still valid; anything else fetches it again.
                if (count == 2) {
                    new CachedDetailTask(srpDetailUrl).execute();
                } else {
                    reloadDetails(srpDetailUrl);
                }
            }
        }, "jd", srpDetailUrl, 1800000L);
    }

    @Override
    public ProviderDetail getDetail(String srpDetailUrl) {
        // Reads the jd row whose id is the url. Its detail column holds the ProviderDetail as Gson
        // JSON, the form ProductDetailTask writes. This is a content provider query, so
        // CachedDetailTask calls it from doInBackground.
        Cursor cursor = RpmApplication.appContext.getContentResolver().query(ProviderUris.jdUri,
                null, "id = ?", new String[]{srpDetailUrl}, null);
        try {
            // An empty cursor gives null, which CachedDetailTask turns into a network reload.
            return CommonUtils.isCursorEmpty(cursor) ? null
                    : new Gson().fromJson(CommonUtils.getCursorString(cursor, "detail"), ProviderDetail.class);
        } finally {
            // Closes the cursor both on return and when Gson throws while parsing.
            CommonUtils.closeCursor(cursor);
        }
    }

    @Override
    public void reloadDetails(String srpDetailUrl) {
        // The url is the request's only argument. Results come back on requestListener, not to the
        // caller.
        RequestFactory.createRequest(18, requestListener).execute(srpDetailUrl);
    }

    /**
     * Reads the cached row off the main thread; a missing row falls back to the server.
     */
    private final class CachedDetailTask extends AsyncTask<Void, Void, ProviderDetail> {
        private final String srpDetailUrl;

        CachedDetailTask(String srpDetailUrl) {
            this.srpDetailUrl = srpDetailUrl;
        }

        @Override
        protected ProviderDetail doInBackground(Void... params) {
            return getDetail(srpDetailUrl);
        }

        @Override
        protected void onPostExecute(ProviderDetail detail) {
            if (detail == null) {
                reloadDetails(srpDetailUrl);
            } else {
                // The view takes an array, so the single cached detail is wrapped to match the
                // shape the network path delivers.
                view.showDetails(new ProviderDetail[]{detail});
            }
        }
    }

    private final class DetailRequestListener implements RequestCallback {

        @Override
        public void onStatusChanged(int status) {
            // The status value is ignored; any status change shows progress.
            view.showProgress();
        }

        @Override
        public void onFailure(Exception exception, int requestType) {
            view.hideProgress();
            // No connection gets the no-internet panel; any other failure shows its message.
            if (exception instanceof NetworkError) {
                view.hideContent();
            } else {
                view.showError(MessageUtils.getErrorMessage(exception));
            }
        }

        @Override
        public void onItemsLoaded(ResponseItem[] items, int requestType) {
            view.hideProgress();
            // The cast assumes request 18 answers with ProviderDetail[]. An empty array or a null
            // first item is passed to the view unchanged.
            view.showDetails((ProviderDetail[]) items);
        }

        @Override
        public void onErrorDetailsLoaded(ErrorDetail[] errors, int requestType) {
            view.hideProgress();
            // All server error details are joined into one message for the view.
            view.showError(MessageUtils.joinMessages(errors));
        }
    }
}
