/*
 * Shows the quotes received for one quote request, picked by the "quote_id" intent extra, in a
 * RecyclerView whose adapter reads a Cursor from the quote detail content provider. For verified
 * users an expiry check chooses the path: either this quote's cached rows are deleted and request
 * 55 is sent, or the cached rows are queried directly. DetailResponseListener receives request
 * results and either shows an empty or error state through showState or starts LoadQuoteTask to
 * read the rows into the adapter. The retry button's tag picks its action: 0 re-sends the request,
 * any other value opens LoginScreen.
 */
package com.dalvavel.app.getquote;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.dalvavel.app.authenticate.LoginScreen;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.categorydetail.VendorDetailActivity;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.common.helper.expirydb.callback.ExpiryCountCallback;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.getquote.adapter.QuoteDetailAdapter;
import com.dalvavel.app.getquote.model.QuotesResponse;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public class QuoteDetailScreen extends BaseActivity {

    /**
     * Its cursor field is read and replaced directly from this class: LoadQuoteTask swaps a new
     * cursor in and onDestroy closes the last one.
     */
    private QuoteDetailAdapter quoteAdapter = null;
    private Dialog progressDialog = null;

    /**
     * One listener serves every request 55; it is created in onCreate before any request can be
     * sent.
     */
    private DetailResponseListener responseListener = null;
    private LinearLayout rootLayout = null;
    private ImageView errorImage = null;
    private TextView noInternetText = null;
    private Button retryButton = null;
    private FrameLayout noResultFrame = null;
    private RecyclerView quoteList = null;
    /**
     * Used as the selection argument for the provider query and delete and as the argument of
     * request 55; onNewIntent replaces it.
     */
    private String quoteId = null;

    /**
     * Show/Hide error or No result found state and set its item in that
     * state.
     *
     * @param imageResourceId
     * the imageResourceId is error image resource id or 0
     * @param message
     * message to display on screen
     * @param show
     * if <code>true</code> then show error state or else hide.
     * @param buttonLabelResourceId
     * string resource id of the button label, or 0 to hide the
     * button.
     */
    private void showState(int imageResourceId, String message, boolean show, int buttonLabelResourceId) {
        // With show false only the list and frame visibilities flip; the image, text and button
        // keep whatever the last show call set them to.
        if (show) {
            quoteList.setVisibility(View.GONE);
            noResultFrame.setVisibility(View.VISIBLE);
            if (imageResourceId == 0) {
                errorImage.setVisibility(View.GONE);
            } else {
                errorImage.setVisibility(View.VISIBLE);
                errorImage.setImageDrawable(CommonUtils.getDrawable(imageResourceId));
            }
            if (CommonUtils.isBlank(message)) {
                noInternetText.setVisibility(View.GONE);
            } else {
                noInternetText.setVisibility(View.VISIBLE);
                noInternetText.setText(message);
            }

            if (buttonLabelResourceId == 0) {
                retryButton.setVisibility(View.GONE);
            } else {
                retryButton.setText(getString(buttonLabelResourceId));
                retryButton.setVisibility(View.VISIBLE);
            }
        } else {
            quoteList.setVisibility(View.VISIBLE);
            noResultFrame.setVisibility(View.GONE);
        }
    }


    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_quote_detail_screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_detail_screen);
        responseListener = new DetailResponseListener();
        setupToolbar(getString(R.string.title_quote_detail));

        rootLayout = (LinearLayout) findViewById(R.id.linearLayoutRoot);

        quoteList = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // QuoteItemListener receives the adapter's contact and service-label actions.
        quoteAdapter = new QuoteDetailAdapter(new QuoteItemListener());
        quoteList.setLayoutManager(llm);
        quoteList.setAdapter(quoteAdapter);

        noResultFrame = (FrameLayout) findViewById(R.id.frameLayoutNoResultFound);
        errorImage = (ImageView) findViewById(R.id.imageViewError);
        noInternetText = (TextView) findViewById(R.id.textViewNoInternet);
        retryButton = (Button) findViewById(R.id.buttonRetry);

        quoteId = getIntent().getStringExtra("quote_id");

        retryButton.setTypeface(CommonUtils.getRegularTypeface());
        noInternetText.setTypeface(CommonUtils.getRegularTypeface());

        quoteId = getIntent().getStringExtra("quote_id");
        retryButton.setOnClickListener(new RetryClickListener());

        // Verified users get tag 0 and the expiry check. Other users see a login prompt with no
        // image and get tag 1, so the button opens LoginScreen.
        if (UserPreferences.isUserVerified()) {
            retryButton.setTag(0);
            new ExpiryHelper();
            // The result for the "quote_detail" key and this quoteId arrives in
            // DetailExpiryCallback.
            ExpiryHelper.checkExpiry(new DetailExpiryCallback(), "quote_detail", quoteId, 0L);
        } else {
            showState(0, getString(R.string.anonymous_user_login_required), true, R.string.button_label_login_signup);
            retryButton.setTag(1);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused instance gets a new quote id. The tag is reset to 0 and the same expiry check
        // runs for the new id, without the verified-user test made in onCreate.
        super.onNewIntent(intent);
        retryButton.setTag(0);
        quoteId = intent.getStringExtra("quote_id");
        new ExpiryHelper();
        ExpiryHelper.checkExpiry(new DetailExpiryCallback(), "quote_detail", quoteId, 0L);
    }

    @Override
    protected void onDestroy() {
        // The cursor comes from a direct ContentResolver query and no other code here closes it.
        // Setting the field to null stops the adapter from reading the closed cursor.
        if (quoteAdapter != null && quoteAdapter.cursor != null) {
            quoteAdapter.cursor.close();
            quoteAdapter.cursor = null;
        }
        super.onDestroy();
    }

    private final class RetryClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            // A null tag makes the click do nothing. Tag 0 re-sends request 55 for quoteId. Any
            // other value opens LoginScreen with coming_from 502 and the quote id.
            Integer integer = (Integer) v.getTag();
            if (integer != null) {
                if (integer == 0) {
                    RequestFactory.createRequest(55, responseListener).execute(new Object[]{quoteId});
                } else {
                    Intent intent = new Intent(QuoteDetailScreen.this, LoginScreen.class);
                    intent.putExtra("coming_from", 502);
                    intent.putExtra("quote_id", quoteId);
                    startActivity(intent);
                }
            }

        }
    }

    /**
     * Each result path first dismisses the progress dialog shown in onStatusChanged, then decides
     * what the screen shows.
     */
    private final class DetailResponseListener implements RequestCallback {

        @Override
        public final void onStatusChanged(int requestId) {
            // The list and the state frame are both hidden while the request runs, so only the
            // progress dialog is visible.
            quoteList.setVisibility(View.GONE);
            noResultFrame.setVisibility(View.GONE);
            progressDialog = MessageUtils.showProgressDialog(QuoteDetailScreen.this);
        }

        @Override
        public final void onFailure(Exception ex, int requestId) {
            MessageUtils.dismissDialog(progressDialog);
            // A timeout is tested first, so it gets its own message. Every failure offers a Retry
            // button, and request 55 is only sent after the tag was set to 0, so Retry sends it
            // again.
            if (ex instanceof TimeoutError) {
                showState(R.drawable.img_no_result_found, getString(R.string.error_time_out_error), true, R.string.button_label_retry);
            } else if (ex instanceof NetworkError) {
                showState(R.drawable.img_no_internet_connection, getString(R.string.text_no_internet_connection), true, R.string.button_label_retry);
            } else {
                showState(R.drawable.img_no_result_found, getString(R.string.error_tech_error), true, R.string.button_label_retry);
            }
        }

        @Override
        public final void onItemsLoaded(ResponseItem[] responseItems, int requestId) {
            MessageUtils.dismissDialog(progressDialog);
            QuotesResponse[] quotesResponse = (QuotesResponse[]) responseItems;
            // The result counts as empty when no response object came back or the first one's
            // responses array is empty. The no-quote image and text are then shown with no button.
            // Otherwise the rows are read from the quote detail provider by LoadQuoteTask rather
            // than taken from responseItems.
            if (CommonUtils.isEmptyArray(quotesResponse) || CommonUtils.isEmptyArray(quotesResponse[0].responses)) {
                showState(R.drawable.no_quote_icon, getString(R.string.text_no_quote_received), true, 0);
            } else {
                showState(0, "", false, 0);
                LoadQuoteTask quoteTask = new LoadQuoteTask();
                quoteTask.execute();
            }
        }

        @Override
        public final void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int requestId) {
            MessageUtils.dismissDialog(progressDialog);
            // Any error detail is reported as a quote not requested by this user. The details
            // themselves are not shown.
            showState(R.drawable.no_quote_icon, getString(R.string.text_quote_not_requested_by_you), true, 0);
        }
    }

    private final class QuoteItemListener implements QuoteDetailAdapter.ActionListener {

        @Override
        public final void onCall(String url) {
            // A blank contact value shows a toast instead of the contact options anchored on
            // rootLayout.
            if (!CommonUtils.isBlank(url)) {
                MessageUtils.showContactOptions(url, rootLayout, getFragmentManager(), QuoteDetailScreen.this);
            } else {
                MessageUtils.showToast("No Contact detail");
            }
        }

        @Override
        public final void onServiceLabelClick(String url) {
            Intent intent = new Intent(QuoteDetailScreen.this, VendorDetailActivity.class);
            intent.putExtra("srp_detail_url", url);
            startActivity(intent);
        }
    }

    /**
     * Queries the quote detail provider for quoteId on a background thread, then hands the cursor
     * to the adapter on the main thread in onPostExecute.
     */
    private final class LoadQuoteTask extends AsyncTask<Void, Void, Void> {

        private Exception exception = null;
        private Cursor cursor = null;

        private Void loadQuote() {
            try {
                String[] args = new String[]{quoteId};
                cursor = RpmApplication.appContext.getContentResolver().query(ProviderUris.quoteDetailUri, null,
                        "quote_id = ?", args, null);
            } catch (Exception ex) {
                // A failed query is stored instead of thrown, so onPostExecute leaves the
                // adapter's current cursor in place.
                exception = ex;
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadQuote();
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (exception == null) {
                // The previous cursor is closed before it is replaced. The exception is when the
                // query returned the same object, since closing it would close the cursor now in
                // use.
                if (quoteAdapter.cursor != null && quoteAdapter.cursor != cursor) {
                    quoteAdapter.cursor.close();
                }
                quoteAdapter.cursor = cursor;
                quoteAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Removes the cached rows for quoteId and then sends request 55. A failed delete is swallowed,
     * so the request is sent in either case.
     */
    private final class DeleteQuoteTask extends AsyncTask<Void, Void, Void> {

        private Void deleteQuote() {
            try {
                ContentResolver contentResolver = RpmApplication.appContext.getContentResolver();
                String ry = "quote_id = ?";
                String[] args = new String[]{quoteId};
                contentResolver.delete(ProviderUris.quoteDetailUri, ry, args);
            } catch (Exception ex) {
                //Do nothing
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return deleteQuote();
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            RequestFactory.createRequest(55, responseListener).execute(new Object[]{quoteId});
        }
    }

    private final class DetailExpiryCallback implements ExpiryCountCallback {

        @Override
        public void onExpiredCount(int count) {
            // A count of 1 deletes this quote's cache and fetches it again. A count of 2 shows the
            // cached rows without a request. Other counts leave the screen as onCreate or
            // onNewIntent left it.
            if (count == 1) {
                DeleteQuoteTask deleteQuoteTask = new DeleteQuoteTask();
                deleteQuoteTask.execute();
            } else if (count == 2) {
                LoadQuoteTask task = new LoadQuoteTask();
                task.execute();
            }
        }
    }

}
