/*
 * Shows the user's quote requests as a paged list drawn from a local quote list provider, and
 * fetches pages with request 48 when needed. An expiry check either clears the cache or starts
 * loader 1, which reads a bookkeeping row. If that row is missing, page 1 is requested; otherwise
 * the cached page and total are restored and loader 2 loads the cached rows into QuoteListAdapter.
 * The loaders, the adapter's refresh callback, the retry button and the response listener all
 * share currentPage: it is raised before each request and lowered again on failure.
 */
package com.dalvavel.app.getquote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.TimeoutError;
import com.android.volley.NetworkError;
import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.common.callback.SuccessCallback;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.common.helper.expirydb.callback.ExpiryCountCallback;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.getquote.adapter.QuoteListAdapter;
import com.dalvavel.app.getquote.model.QuoteListResponse;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public class QuoteRequestListScreen extends BaseActivity {

    private QuoteListAdapter requestAdapter = null;
    private RequestResponseListener responseListener = null;
    private Dialog progressDialog = null;
    /**
     * Loader ids: 1 reads the bookkeeping row and 2 reads all cached quote rows.
     */
    private final int firstPageAction = 1;
    private final int secondPageAction = 2;
    /**
     * Starts at 0, and each request sends currentPage after incrementing it, so the first request
     * asks for page 1.
     */
    private int currentPage = 0;
    /**
     * Set only from the bookkeeping row's total_record and passed to the adapter as
     * progressThreshold, so it stays 0 when page 1 came from the network.
     */
    private int totalRecords = 0;

    private ImageView errorImage = null;
    private TextView noInternetText = null;
    private Button retryButton = null;
    private RecyclerView requestList = null;
    private FrameLayout noResultFrame = null;
    private LinearLayout contentRoot = null;

    /**
     * Button tags read by RetryClickListener: retryTag re-sends the request and errorTag opens
     * QuoteCategoryScreen.
     */
    private int retryTag = 100;
    private int errorTag = 101;

    public QuoteRequestListScreen() {
    }

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_quote_my_quote_list_screen);
    }

    private void showState(int imageResourceId, String message, boolean show, int buttonTag) {
        // Every element of the state frame is set on show. Any tag other than retryTag gets the
        // "Get A Quote" label: errorTag 101 shows that label, and a click then opens
        // QuoteCategoryScreen.
        if (show) {
            requestList.setVisibility(View.GONE);
            noResultFrame.setVisibility(View.VISIBLE);
            errorImage.setImageDrawable(CommonUtils.getDrawable(imageResourceId));
            noInternetText.setText(message);
            if (buttonTag == retryTag) {
                retryButton.setTag(buttonTag);
                retryButton.setText(getString(R.string.button_label_retry));
            } else {
                retryButton.setText("Get A Quote");
                retryButton.setTag(buttonTag);
            }
        } else {
            requestList.setVisibility(View.VISIBLE);
            noResultFrame.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_request_list_screen);
        setupToolbar(getString(R.string.title_activity_quote_request_list_screen));

        // Set layout
        noResultFrame = (FrameLayout) findViewById(R.id.frameLayoutNoResultFound);
        requestList = (RecyclerView) findViewById(R.id.recyclerView);
        errorImage = (ImageView) findViewById(R.id.imageViewError);
        noInternetText = (TextView) findViewById(R.id.textViewNoInternet);
        retryButton = (Button) findViewById(R.id.buttonRetry);
        contentRoot = (LinearLayout) findViewById(R.id.linearLayoutRoot);

        responseListener = new RequestResponseListener();

        noInternetText.setTypeface(CommonUtils.getRegularTypeface());
        new ExpiryHelper();
        // The check runs under the "quote_list" key with an empty id, and the count reaches
        // RequestExpiryCallback.
        ExpiryHelper.checkExpiry(new RequestExpiryCallback(), "quote_list", "", 0L);

        retryButton.setOnClickListener(new RetryClickListener());
    }

    private final class RequestItemClickHandler implements QuoteListAdapter.QuoteItemClickListener {

        @Override
        public final void onQuoteClick(String quoteId, int status, String message) {
            // Statuses 1 and 5 open the detail screen for the quote. Any other status shows its
            // message in a dialog, or a no-quote snackbar when the message is blank.
            switch (status) {
                case 1:
                case 5:
                    Intent intent = new Intent(QuoteRequestListScreen.this, QuoteDetailScreen.class);
                    intent.putExtra("quote_id", quoteId);
                    startActivity(intent);
                    break;
                default:
                    if (CommonUtils.isBlank(message)) {
                        MessageUtils.showSnackbar(contentRoot, getString(R.string.text_no_quote_received));
                    } else {
                        QuoteRequestListScreen screen = QuoteRequestListScreen.this;
                        if (screen != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(screen).setCancelable(true)
                                    .setMessage(CommonUtils.formatMessage(message))
                                    .setPositiveButton(RpmApplication.appContext.getString(R.string.button_ok), null);
                            if (!CommonUtils.isBlank("")) {
                                builder.setTitle("");
                            }
                            builder.create().show();
                        }
                    }
            }
        }
    }

    private final class RequestCursorCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public final Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // Id 1 selects the bookkeeping row whose hash_id is "quote_hashcode". Any other id,
            // here 2, loads every row of the quote list provider, unfiltered and unsorted.
            Context context = RpmApplication.appContext;
            CursorLoader loader;
            if (i == 1) {
                loader = new CursorLoader(context, ProviderUris.dbHelperUri, null,
                        "hash_id = ?", new String[]{"quote_hashcode"}, null);
            } else {
                loader = new CursorLoader(context, ProviderUris.quoteListUri, null, null, null, null);
            }
            return loader;
        }

        @Override
        public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            Cursor resultCursor = cursor;
            int localLoaderId = loader.getId();
            // For loader 1, an empty cursor means no cached page, so page 1 is fetched
            // (currentPage 0 becomes 1). Otherwise cache_page and total_record are restored and
            // loader 2 is started to read the cached rows.
            if (localLoaderId == firstPageAction) {
                if (CommonUtils.isCursorEmpty(resultCursor)) {
                    currentPage++;
                    RequestFactory.createRequest(48, responseListener).execute(new Object[]{currentPage});
                } else {
                    currentPage = resultCursor.getInt(resultCursor.getColumnIndex("cache_page"));
                    totalRecords = resultCursor.getInt(resultCursor.getColumnIndex("total_record"));
                    getSupportLoaderManager().initLoader(secondPageAction, null, new RequestCursorCallbacks());
                }

            } else {
                // The adapter and layout manager are built on the first loader 2 result; later
                // results only swap in the new cursor and threshold. The old cursor is not closed
                // here because cursors delivered by a CursorLoader belong to the loader.
                if (requestAdapter == null) {
                    LinearLayoutManager llm = new LinearLayoutManager(QuoteRequestListScreen.this);
                    // CategoryRefreshHandler lets the adapter ask for the next page, and
                    // RequestItemClickHandler handles taps on rows.
                    requestAdapter = new QuoteListAdapter(resultCursor, new CategoryRefreshHandler(), new RequestItemClickHandler());
                    requestList.setLayoutManager(llm);
                    requestAdapter.progressThreshold = totalRecords;
                    requestList.setAdapter(requestAdapter);
                } else {
                    requestAdapter.progressThreshold = totalRecords;
                    requestAdapter.cursor = resultCursor;
                    requestAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public final void onLoaderReset(Loader<Cursor> loader) {
        }
    }


    private final class RequestExpiryCallback implements ExpiryCountCallback {

        @Override
        public final void onExpiredCount(int count) {
            // A count of 1 clears the cached list and bookkeeping row first, so loader 1 then
            // finds nothing and page 1 is fetched. A count of 2 starts loader 1 directly on the
            // existing cache.
            if (count == 1) {
                ClearCacheTask cacheTask = new ClearCacheTask();
                cacheTask.execute();
            } else if (count == 2) {
                getSupportLoaderManager().initLoader(firstPageAction, null, new RequestCursorCallbacks());
            }
        }

    }

    private final class CategoryRefreshHandler implements SuccessCallback {

        @Override
        public final void onSuccess() {
            // Asks for the page after the current one. For example, with currentPage restored as 3
            // from the cache, the request is sent for page 4.
            currentPage++;
            RequestFactory.createRequest(48, responseListener).execute(new Object[]{currentPage});
        }
    }

    private final class RequestResponseListener implements RequestCallback {

        @Override
        public final void onStatusChanged(int requestId) {
            // Only the first page hides the list behind a progress dialog; later pages load while
            // the list stays visible.
            if (currentPage == 1) {
                requestList.setVisibility(View.GONE);
                noResultFrame.setVisibility(View.GONE);
                progressDialog = MessageUtils.showProgressDialog(QuoteRequestListScreen.this);
            }
        }


        @Override
        public final void onFailure(Exception ex, int requestId) {
            // Each failure shows a state with retryTag. currentPage is then stepped back so a
            // retry asks for the same page: if page 2 fails, currentPage returns to 1 and Retry
            // raises it to 2 again. The check stops it going below 0.
            MessageUtils.dismissDialog(progressDialog);
            if (ex instanceof TimeoutError) {
                showState(R.drawable.img_no_result_found, getString(R.string.error_time_out_error), true, retryTag);
            } else if (ex instanceof NetworkError) {
                showState(R.drawable.img_no_internet_connection, getString(R.string.text_no_internet_connection), true, retryTag);
            } else if (ex instanceof NoQuoteException) {
                showState(R.drawable.no_quote_icon, getString(R.string.quote_no_quote_msg), true, retryTag);
            } else {
                showState(R.drawable.img_no_result_found, getString(R.string.error_tech_error), true, retryTag);
            }
            if (currentPage > 0) {
                currentPage--;
            }
        }

        @Override
        public final void onItemsLoaded(ResponseItem[] responseItems, int requestId) {
            MessageUtils.dismissDialog(progressDialog);
            // Only the page 1 response can show the empty state; responses for later pages only
            // dismiss the dialog.
            if (currentPage == 1) {
                QuoteListResponse[] quoteListResponses = (QuoteListResponse[]) responseItems;
                // No response, or a total of "0" ignoring case, shows the no-quote state with
                // errorTag, so the button offers to get a quote instead of retrying. The exception
                // built here is a NoQuoteException, so that branch is the one taken.
                if (CommonUtils.isEmptyArray(quoteListResponses) || quoteListResponses[0].total.equalsIgnoreCase("0")) {
                    Exception exception = new NoQuoteException();
                    if (exception instanceof TimeoutError) {
                        showState(R.drawable.img_no_result_found, getString(R.string.error_time_out_error), true, errorTag);
                    } else if (exception instanceof NetworkError) {
                        showState(R.drawable.img_no_internet_connection, getString(R.string.text_no_internet_connection), true, errorTag);
                    } else if (exception instanceof NoQuoteException) {
                        showState(R.drawable.no_quote_icon, getString(R.string.quote_no_quote_msg), true, errorTag);
                    } else {
                        showState(R.drawable.img_no_result_found, getString(R.string.error_tech_error), true, errorTag);
                    }
                } else {
                    // A non-empty first page only reveals the list; the adapter gets its rows
                    // through loader 2, not from responseItems.
                    showState(0, "", false, 0);
                }
            }
        }

        @Override
        public final void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int requestId) {
            MessageUtils.dismissDialog(progressDialog);
            // Error details are shown as messages on contentRoot, and the list and state frame
            // keep their current visibility.
            MessageUtils.showErrorMessages(errorDetails, contentRoot);
        }
    }

    /**
     * Deletes every cached quote row and the bookkeeping row on a background thread, ignoring
     * failures. It then starts loader 1 on the main thread, which finds no bookkeeping row and
     * fetches page 1.
     */
    private final class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        private Void clearCache() {
            try {
                ContentResolver cr = RpmApplication.appContext.getContentResolver();
                String args[] = {"quote_hashcode"};
                cr.delete(ProviderUris.quoteListUri, null, null);
                cr.delete(ProviderUris.dbHelperUri, "hash_id = ?", args);
            } catch (Exception ex) {
                // Do nothing
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return clearCache();
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getSupportLoaderManager().initLoader(firstPageAction, null, new RequestCursorCallbacks());
        }
    }

    private final class RetryClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            // retryTag re-sends request 48 for the next page, which after a failure is the page
            // that failed. errorTag opens QuoteCategoryScreen with coming_from 501.
            if ((Integer) v.getTag() == retryTag) {
                currentPage++;
                RequestFactory.createRequest(48, responseListener).execute(new Object[]{currentPage});
            } else {
                Intent intent = new Intent(QuoteRequestListScreen.this, QuoteCategoryScreen.class);
                intent.putExtra("coming_from", 501);
                startActivity(intent);
            }
        }
    }

    /**
     * Built in onItemsLoaded and tested in onFailure to pick the no-quote image and message.
     */
    private final class NoQuoteException extends Exception {

    }

}
