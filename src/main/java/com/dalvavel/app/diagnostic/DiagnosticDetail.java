/*
 * Shows the detail of one diagnostic indicator, cached in a content provider under the key
 * "DIAGNOSTIC_" plus the intent's indicator_id. onCreate binds the views, loads the icon from the
 * intent and asks ExpiryHelper whether the cached entry has expired. An expired entry goes to
 * DeleteCacheTask, which deletes the provider row and then the expiry record, and then issues
 * request 30. Otherwise loader 0 reads the cache straight away. A successful request restarts the
 * same loader, so the text always comes from the provider. A failed or empty request swaps the
 * scroll content for the error frame, whose retry button issues request 30 again.
 */
package com.dalvavel.app.diagnostic;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.common.helper.expirydb.callback.ExpiryCountCallback;
import com.dalvavel.app.config.ConstantFlags;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.diagnostic.model.Indicator;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

/**
 * Diagnostic detail screen activity.
 */
public class DiagnosticDetail extends BaseActivity {

    /**
     * Image view to display indicator image.
     */
    private ImageView indicatorImage;
    /**
     * Text view to display indicator title.
     */
    private TextView indicatorTitle;
    /**
     * Text view to display diagnosis title.
     */
    private TextView diagnosisTitle;
    /**
     * Text view to display diagnosis text.
     */
    private TextView diagnosisText;
    /**
     * ScrollView object.
     */
    private ScrollView mainContent;
    /**
     * Relative layout object.
     */
    private RelativeLayout contentLayout = null;
    /**
     * Frame layout to display error message.
     */
    private FrameLayout noInternetLayout = null;
    /**
     * Holds the progress dialog object.
     */
    private Dialog loadingDialog;

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_diagnostic_details_screen);
    }

    /**
     * Views are bound before the expiry check starts, because every later callback writes to these
     * fields.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_details);
        setupToolbar(getResources().getString(R.string.title_activity_diagnostic_details_screen));

        indicatorImage = (ImageView) findViewById(R.id.imageViewDiagnosticIndicator);
        contentLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        noInternetLayout = (FrameLayout) findViewById(R.id.frameLayoutNoInternet);
        indicatorTitle = (TextView) findViewById(R.id.textViewIndicatorTitle);
        diagnosisTitle = (TextView) findViewById(R.id.textViewDiagnosisTitle);
        diagnosisText = (TextView) findViewById(R.id.textViewDiagnosis);
        mainContent = (ScrollView) findViewById(R.id.scrollViewMainContent);
        TextView noResultText = (TextView) findViewById(R.id.textViewNoInternet);
        Button refreshButton = (Button) findViewById(R.id.buttonRetry);

        // Only the retry button gets a listener; it is the one view RetryClickListener handles.
        refreshButton.setOnClickListener(new RetryClickListener());

        /* Apply regular font family to the views. */
        final TextView[] textViews = {noResultText, refreshButton};
        // The error frame's text and button get the same regular typeface as the three detail text
        // views.
        final Typeface regularFontFamily = CommonUtils.getRegularTypeface();

        indicatorTitle.setTypeface(regularFontFamily);
        diagnosisTitle.setTypeface(regularFontFamily);
        diagnosisText.setTypeface(regularFontFamily);

        for (int textViewCount = 0; textViewCount < textViews.length; textViewCount++) {
            textViews[textViewCount].setTypeface(regularFontFamily);
        }

        // The extra must be present, because String.concat throws on a null argument when the
        // cache key is built; the same extra is read again by the loader, the retry listener and
        // DeleteCacheTask.
        final String categoryId = getIntent().getStringExtra("indicator_id");

        // The icon comes from the intent, not from the cache, so it shows even when the detail
        // text never loads.
        MessageUtils.loadImage(getIntent().getStringExtra("indicator_icon"), indicatorImage, R.dimen.diagnostic_detail_imageview_size, R.drawable.img_default_diagnostic_indicator);

        /* Cached details expire after 30 minutes. */
        new ExpiryHelper().checkExpiry(new CacheExpiryListener(), "diagnostic_detail", "DIAGNOSTIC_".concat(categoryId), 1800000L);

    }

    /**
     * This inner class implements view's click listeners.
     */
    private final class RetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            // The switch is keyed on the view id, so a click from any other view does nothing.
            switch (view.getId()) {
                case R.id.buttonRetry:
                    final String indicatorId = getIntent().getStringExtra("indicator_id");

                    // The error frame is hidden before the new request; onStatusChanged then shows
                    // the progress dialog.
                    noInternetLayout.setVisibility(View.GONE);
                    RequestFactory.createRequest(30, new DiagnosticRequestCallback()).execute(new Object[]{indicatorId});

                    break;
            }
        }

    }

    /**
     * This inner class implements loader callback interface having callbacks to handle data
     * asynchronously.
     */
    private final class DetailLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @Override
        public void onLoadFinished(final Loader loader, final Object data) {
            // The loader built in onCreateLoader is a CursorLoader, so data is a Cursor over the
            // matching rows.
            final Cursor cursor = (Cursor) data;
            String diagnosticDetail = null;

            // An empty cursor leaves every view unchanged.
            if (!CommonUtils.isCursorEmpty(cursor)) {
                noInternetLayout.setVisibility(View.GONE);
                mainContent.setVisibility(View.VISIBLE);
                try {
                    diagnosticDetail = cursor.getString(cursor.getColumnIndex("diagnostic_detail"));

                    // The cached column holds JSON; Gson maps it onto Indicator, and only
                    // indicatorName and meaning are shown.
                    final Indicator indicatorDetail = new com.google.gson.Gson().fromJson(diagnosticDetail,
                            Indicator.class);

                    toggleViews(ConstantFlags.enabled, noInternetLayout, contentLayout);
                    mainContent.setVisibility(View.VISIBLE);
                    // trimSafe is used on both strings because either JSON field may be missing
                    // from the cached entry.
                    indicatorTitle.setText(CommonUtils.trimSafe(indicatorDetail.indicatorName));
                    diagnosisText.setText(CommonUtils.trimSafe(indicatorDetail.meaning));

                } catch (final Exception exception) {
                    /* Unreadable cached detail is left unshown. */
                }
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            final String categoryId = getIntent().getStringExtra("indicator_id");
            // This key must match the one built in onCreate and in DeleteCacheTask. If the formats
            // differ, the expiry check, the read and the delete would each address a different
            // row.
            final String categoryHashKey = "DIAGNOSTIC_".concat(categoryId);
            final String[] selectionArgs = {categoryHashKey};
            final String selection = "hash_id = ?";

            // A null projection returns all columns, which includes diagnostic_detail; the sort
            // order is null because at most one detail per key is expected.
            return new CursorLoader(RpmApplication.appContext,
                    ProviderUris.diagnosticDetailUri, null, selection, selectionArgs, null);
        }

        @Override
        public void onLoaderReset(final Loader loader) {
        }

    }

    /**
     * This inner class implements the callbacks of {@link ExpiryCountCallback}.
     */
    private final class CacheExpiryListener implements ExpiryCountCallback {

        @Override
        public void onExpiredCount(int count) {
            // Only a count of exactly 1 counts as expired. For example, 0 (no expiry record) or 2
            // both fall through to reading the cache.
            if (count == 1) {
                /* Expiry record found, delete data from the cache, provider and expiry db. */
                new DeleteCacheTask().execute();
            } else {
                /* Initialize loader to display contents from the cache. */
                getSupportLoaderManager().restartLoader(0, null, new DetailLoaderCallbacks());
            }
        }

    }

    /**
     * This inner class implements the callbacks of the request interface.
     */
    private final class DiagnosticRequestCallback implements RequestCallback {

        /**
         * Each status change assigns a new dialog to loadingDialog, and onFailure or onItemsLoaded
         * later dismisses whichever dialog is stored there.
         */
        @Override
        public void onStatusChanged(int status) {
            /* Show progress dialog. */
            loadingDialog = MessageUtils.showProgressDialog(DiagnosticDetail.this);
        }

        @Override
        public void onFailure(Exception exception, int id) {
            /* Dismiss progress dialog. */
            MessageUtils.dismissDialog(loadingDialog);

            // The text shown comes from the exception itself. The image depends only on the
            // exception type, so a timeout that is not a NetworkError still shows the no-result
            // image.
            final String errorMessage = MessageUtils.getErrorMessage(exception);
            // NetworkError exceptions get the no-connection image; every other failure gets the
            // no-result image.
            int errorImg = (exception instanceof NetworkError) ? R.drawable.img_no_internet_connection : R.drawable.img_no_result_found;
            // Failures always offer retry, unlike the empty-response branch in onItemsLoaded.
            final boolean showRefreshButton = true;

            mainContent.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);

            final Typeface typeface = CommonUtils.getRegularTypeface();
            final TextView noInternetTitle = (TextView) noInternetLayout.findViewById(R.id.textViewNoInternet);
            final Button refreshButton = (Button) noInternetLayout.findViewById(R.id.buttonRetry);
            final ImageView imageView = (ImageView) noInternetLayout.findViewById(R.id.imageViewError);

            noInternetTitle.setTypeface(typeface);
            refreshButton.setTypeface(typeface);

            noInternetTitle.setText(errorMessage);

            refreshButton.setVisibility(showRefreshButton ? View.VISIBLE : View.GONE);
            // A zero resource id hides the image slot; otherwise the chosen drawable is shown.
            if (errorImg == 0) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(errorImg);
            }

        }

        @Override
        public void onItemsLoaded(ResponseItem[] response, int id) {
            /* Dismiss progress dialog. */
            MessageUtils.dismissDialog(loadingDialog);

            // Only request id 30 is acted on. Any other id just dismisses the dialog.
            if (id == 30) {

                // The response items are not read here. The detail is re-read from the provider
                // through loader 0, which then fills the views.
                if (!CommonUtils.isEmptyArray(response) && response[0] != null) {
                    /* Load data in background. */
                    getSupportLoaderManager().restartLoader(0, null, new DetailLoaderCallbacks());
                } else {
                    // An empty response or a null first item shows a no-data message with no retry
                    // button, because asking again is not expected to help.
                    final String message = getString(R.string.text_no_data_found_category_details_screen);

                    mainContent.setVisibility(View.GONE);

                    noInternetLayout.setVisibility(View.VISIBLE);

                    final Typeface typeface = CommonUtils.getRegularTypeface();
                    final TextView noInternetTitle = (TextView) noInternetLayout.findViewById(R.id.textViewNoInternet);
                    final Button refreshButton = (Button) noInternetLayout.findViewById(R.id.buttonRetry);
                    final boolean showRefreshButton = false;
                    final ImageView imageView = (ImageView) noInternetLayout.findViewById(R.id.imageViewError);

                    noInternetTitle.setTypeface(typeface);
                    refreshButton.setTypeface(typeface);

                    noInternetTitle.setText(message);

                    refreshButton.setVisibility(showRefreshButton ? View.VISIBLE : View.GONE);

                    final int errorDrawable = R.drawable.img_no_result_found;

                    // The drawable is a resource id from R, so the visible-image branch is the one
                    // normally taken.
                    if (errorDrawable == 0) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(errorDrawable);
                    }

                }
            }
        }

        /**
         * The error details are not read. A bare Exception is passed, so the error frame uses
         * MessageUtils' message for a plain exception, shows the no-result image and offers retry.
         */
        @Override
        public void onErrorDetailsLoaded(ErrorDetail[] errorDetail, int id) {
            /* Dismiss progress dialog and show the error layout with retry. */
            onFailure(new Exception(), id);

        }

    }

    /**
     * This inner class responsible to delete the cached content.
     */
    private final class DeleteCacheTask extends AsyncTask<Void, Void, Void> {

        /**
         * Exception object.
         */
        private Exception loadError = null;

        /**
         * Cache key.
         */
        private String cacheKey = null;

        /**
         * Indicator id.
         */
        private String indicatorId = null;

        /**
         * This runs on a background thread, so the content-resolver delete does not block the UI.
         */
        @Override
        protected Void doInBackground(final Void... params) {
            try {
                indicatorId = getIntent().getStringExtra("indicator_id");
                cacheKey = "DIAGNOSTIC_".concat(indicatorId);
                final String[] selectionArgs = {cacheKey};
                final String selection = "hash_id = ?";

                RpmApplication.appContext.getContentResolver().delete(ProviderUris.diagnosticDetailUri, selection, selectionArgs);

            } catch (final Exception error) {
                // The error is stored so that onPostExecute, which runs on the main thread, can
                // decide whether to continue.
                loadError = error;

            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            // The expiry record is removed and a fresh request is made only after the provider row
            // has been deleted. If the delete threw, neither step runs and the screen keeps only
            // the icon.
            if (loadError == null) {
                /* Remove expiry record from expiry database */
                new ExpiryHelper().deleteExpiry(null, "diagnostic_detail", cacheKey);

                // The re-fetch goes through the same request id and callback as the retry button,
                // so success or failure takes the same path.
                RequestFactory.createRequest(30, new DiagnosticRequestCallback()).execute(new Object[]{indicatorId});
            }
        }

    }
}
