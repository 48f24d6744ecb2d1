/*
 * Runs the network and cache work for one deals page and reports the results back to its view.
 * scheduleExpiry stores the request and calls ExpiryHelper.checkExpiry with the "deals" name, the
 * request's hash and a span of 300000 ms (five minutes). The answer reaches the view as
 * onCacheValid or onCacheExpired. fetchPage sends the request with PresenterCallback, and
 * clearCache deletes the cached rows in the background before calling onCacheCleared. All three
 * paths share the request field: its hash picks the rows and the expiry entry, and its page
 * decides whether the loading indicator is shown.
 */
package com.dalvavel.app.deals;

import android.os.AsyncTask;

import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.common.helper.expirydb.callback.ExpiryCountCallback;
import com.dalvavel.app.deals.contract.DealsListContract;
import com.dalvavel.app.deals.query.DealsRequest;
import com.dalvavel.app.deals.query.DealsResponse;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public final class DealsPresenter implements DealsListContract.DealsListPresenter {
    protected DealsListContract.DealsListView view;
    protected DealsRequest request;
    protected PresenterCallback clearCacheTask = null;
    /**
     * true means no request is in flight, so fetchPage may send one. PresenterCallback sets it to
     * false once a request reports status, and back to true on any result.
     */
    protected boolean loading = true;

    public DealsPresenter(DealsListContract.DealsListView view) {
        this.view = view;
        clearCacheTask = new PresenterCallback();
    }

    @Override
    public void scheduleExpiry(DealsRequest request) {
        this.request = request;
        new ExpiryHelper();
        ExpiryCheckListener listener = new ExpiryCheckListener();
        // Uses the same key as the loaders and ClearCacheTask, so the expiry entry, the cached
        // rows and the query all match.
        String id = String.valueOf(DealsUtils.hashPage(request));
        ExpiryHelper.checkExpiry(
                listener, "deals", id, 300000L);
    }

    @Override
    public void fetchPage(DealsRequest request) {
        // A call made while a request is running is dropped and does not update the request field.
        if (this.loading) {
            this.request = request;
            RequestFactory.createRequest(53, clearCacheTask).execute(new Object[]{request});
        }
    }

    @Override
    public void clearCache() {
        new ClearCacheTask().execute(new Object[0]);
    }

    private class PresenterCallback implements RequestCallback {
        @Override
        public void onStatusChanged(int code) {
            DealsPresenter.this.loading = false;
            // Only page 1 shows the view's loading indicator; later pages do not.
            if (DealsPresenter.this.request.page == 1 && DealsPresenter.this.view != null) {
                DealsPresenter.this.view.showLoading();
            }
        }

        @Override
        public void onFailure(Exception e, int code) {
            DealsListContract.DealsListView view;
            String errorMsg;
            DealsPresenter.this.loading = true;

            if (DealsPresenter.this.request.page == 1 && DealsPresenter.this.view != null) {
                DealsPresenter.this.view.hideLoading();
            }

            // Exceptions of com.android.volley.NetworkError are reported with isNetworkError true, everything
            // else with false.
            if (e instanceof com.android.volley.NetworkError) {
                view = DealsPresenter.this.view;

                if (view != null) {
                    errorMsg = MessageUtils.getErrorMessage(e);
                    DealsPresenter.this.view.showResult(errorMsg, true, true);
                }
            } else {
                view = DealsPresenter.this.view;
                if (view != null) {
                    errorMsg = MessageUtils.getErrorMessage(e);
                    DealsPresenter.this.view.showResult(errorMsg, true, false);
                }
            }
        }

        @Override
        public void onItemsLoaded(ResponseItem[] items, int code) {
            DealsPresenter.this.loading = true;

            if (DealsPresenter.this.request.page == 1 && DealsPresenter.this.view != null) {
                DealsPresenter.this.view.hideLoading();
            }

            // The cast assumes the response items are DealsResponse.
            DealsResponse[] response = (DealsResponse[]) items;

            // Only an empty result, meaning no response or no deals in the first response, is
            // reported, as showResult("", false, false). A non-empty result calls no view method
            // here.
            if ((CommonUtils.isEmptyArray(response) || CommonUtils.isEmptyArray(response[0].deals))
                    && DealsPresenter.this.view != null) {
                DealsPresenter.this.view.showResult("", false, false);
            }
        }

        @Override
        public void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int code) {
            DealsPresenter.this.loading = true;

            if (DealsPresenter.this.request.page == 1 && DealsPresenter.this.view != null) {
                DealsPresenter.this.view.hideLoading();
            }
            if (DealsPresenter.this.view != null) {
                // All error details are joined into one message for showResult.
                String msg = MessageUtils.joinMessages(errorDetails);
                DealsPresenter.this.view.showResult(msg, true, false);
            }
        }
    }

    private class ExpiryCheckListener implements ExpiryCountCallback {
        @Override
        public void onExpiredCount(int i) {
            // 2 means the cached entry is still valid and 1 means it has expired; any other value
            // calls nothing.
            if (i == 2) {
                if (DealsPresenter.this.view != null) {
                    DealsPresenter.this.view.onCacheValid();
                }
            } else if (i == 1) {
                if (DealsPresenter.this.view != null) {
                    DealsPresenter.this.view.onCacheExpired();
                }
            }
        }
    }

    private class ClearCacheTask extends AsyncTask<Object, Void, Object> {
        @Override
        protected Object doInBackground(Object... ignore) {
            // Uses the request from the last scheduleExpiry or fetchPage, so the deleted rows
            // match the key the loaders query.
            String[] selectionArguments = new String[]{String.valueOf(DealsUtils.hashPage(DealsPresenter.this.request))};

            // Both the deal rows and the page row for that key are removed, off the main thread.
            RpmApplication.appContext.getContentResolver().delete(
                    ProviderUris.dealsUri, "hash_id = ?", selectionArguments);

            RpmApplication.appContext.getContentResolver().delete(
                    ProviderUris.dbHelperUri, "hash_id = ?", selectionArguments);

            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Object arg) {
            new ExpiryHelper();
            // deleteExpiry is called for the same key after the rows are gone, with no callback,
            // and only then is the view told to reload.
            ExpiryHelper.deleteExpiry(
                    null, "deals", String.valueOf(DealsUtils.hashPage(DealsPresenter.this.request)));

            if (DealsPresenter.this.view != null) {
                DealsPresenter.this.view.onCacheCleared();
            }
        }
    }
}
