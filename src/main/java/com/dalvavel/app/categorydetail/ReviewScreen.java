/*
 * Lets a user write a vendor review made of a star rating and a comment, with a
 * remaining-character counter that starts at 500. On creation an ExpiryHelper checks the saved
 * entry for this category and vendor, keyed by a hash id, against the limit 1800000L. When the
 * count is 1 the expiry record is deleted and request 41 runs; after it returns items, a loader
 * reads the write-review table. When the count is 2 the table is read at once. Submitting from the
 * toolbar menu sends request 19 and, on a success status, returns result code 1115 and closes.
 * Pressing back passes the current rating and comment to a SaveReviewTask.
 */
package com.dalvavel.app.categorydetail;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.categorydetail.callback.LoadCallback;
import com.dalvavel.app.categorydetail.model.StatusResult;
import com.dalvavel.app.categorydetail.model.VendorReviewEntry;
import com.dalvavel.app.categorydetail.helper.HashIdHelper;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.common.helper.expirydb.callback.ExpiryCountCallback;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.request.BaseRequest;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public class ReviewScreen extends BaseActivity
{
    private int catId;
    /**
     * Shared by the expiry, request and loader callbacks; whichever shows the dialog stores it
     * here so a later step can dismiss it.
     */
    private Dialog progressDialog = null;
    private Typeface typeface = null;
    private TextView charCountView = null;
    private EditText commentEdit = null;
    private CoordinatorLayout coordinatorLayout = null;
    RatingBar ratingBar = null;
    /**
     * Starts from the intent extra but is replaced by the vendor_id of a loaded row, which later
     * saves and submits then use.
     */
    private String vendorId = null;
    /**
     * One callback serves both request 41 and request 19, which onItemsLoaded tells apart by
     * taskId.
     */
    private ReviewTaskCallback callback;

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_write_review_screen);
    }

    @Override
    public void onBackPressed() {
        String SrpDetailUrl = getIntent().getStringExtra("srp_detail_url");
        String HashId = getIntent().getStringExtra("request_hashcode");

        // The arguments are positional and must match what SaveReviewTask reads: hash id, rating,
        // trimmed comment, vendor id, a literal 0, category id, detail URL and request hash. Its
        // outcome is ignored by the no-op callback.
        SaveReviewTask task = new SaveReviewTask(new NoOpReviewCallback());
        task.execute(
                HashIdHelper.createHashId(catId, vendorId),
                ratingBar.getRating(),
                CommonUtils.trimSafe(commentEdit.getText().toString()),
                vendorId, 0,catId,SrpDetailUrl,HashId);

        // The save task is started before the superclass handles back, so it is already queued
        // when the activity finishes.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_screen);
        Toolbar toolbar = setupToolbar(getResources().getString(R.string.title_activity_review_screen));
        toolbar.inflateMenu(R.menu.write_review_menu);
        toolbar.setOnMenuItemClickListener(new MenuClickListener());
        typeface = CommonUtils.getRegularTypeface();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayoutParent);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        TextView writeReviewMessageTextview = (TextView) findViewById(R.id.textViewWriteReviewMessage);
        commentEdit = (EditText) findViewById(R.id.editTextReview);
        charCountView = (TextView) findViewById(R.id.textViewCharLeft);

        TextView badTextview = (TextView) findViewById(R.id.textViewBad);
        TextView sattisfactoryTextview = (TextView) findViewById(R.id.textViewSatisfactory);
        TextView goodTextview = (TextView) findViewById(R.id.textViewGood);
        TextView verygoodTextview = (TextView) findViewById(R.id.textViewVeryGood);
        TextView perfectTextview = (TextView) findViewById(R.id.textViewPerfect);

        TextView[] textViews = new TextView[]{writeReviewMessageTextview,
                commentEdit, charCountView,badTextview, sattisfactoryTextview, goodTextview,verygoodTextview, perfectTextview};

        for (TextView t : textViews) {
            t.setTypeface(typeface);
        }

        // Joins the number 500 with the label text; onTextChanged later replaces it with the live
        // count.
        charCountView.setText(500 + getResources().getString(R.string.label_char_left));

        Intent intent = getIntent();
        vendorId = intent.getStringExtra("vendor_id");
        // catId and vendorId must be set before checkExpiry below, because the hash id is built
        // from them.
        catId = intent.getIntExtra("cat_id",0);
        commentEdit.addTextChangedListener(new CharCountWatcher());

        // Created before the expiry check because ExpiryCheckCallback passes it to request 41 when
        // the count is 1.
        callback = new ReviewTaskCallback();
        ExpiryHelper expiryHelper = new ExpiryHelper();
        expiryHelper.checkExpiry( new ExpiryCheckCallback(), "write_review",
                HashIdHelper.createHashId(catId, vendorId), 1800000L);
    }


    /**
     * Ignores both outcomes, so a failed save on back press is never reported.
     */
    private final class NoOpReviewCallback implements LoadCallback {

        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailure(Exception e) {

        }
    }


    private final class ReviewLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Uses the same hash id as the expiry check, built from vendorId as it stands when the
            // loader is created.
            String hashId = HashIdHelper.createHashId(catId, vendorId);
            return new CursorLoader(RpmApplication.appContext, ProviderUris.writeReviewUri, null,
                    "hash_id = ?", new String[] { hashId }, null );
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Closes any dialog opened for the request 41 path before the form is filled in.
            MessageUtils.dismissDialog(progressDialog);
            if (!CommonUtils.isCursorEmpty(data)) {
                String comment = CommonUtils.trimSafe(data.getString(data.getColumnIndex("comment")));
                commentEdit.setText(comment);
                // Places the cursor after the restored text so typing continues at the end.
                commentEdit.setSelection(comment.length());
                try {
                    // The rating is parsed as an integer: "4" becomes 4.0f, while "3.5" throws and
                    // is ignored.
                    float rating = Integer.parseInt(data.getString(data.getColumnIndex("rating")));
                    ratingBar.setRating(rating);
                } catch (NumberFormatException e) {
                    // a stored rating that is no number leaves the bar unchanged
                }
                // Overwrites vendorId with the stored row's value, which later saves and submits
                // then use.
                vendorId = data.getString(data.getColumnIndex("vendor_id"));
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    private final class ExpiryCheckCallback implements ExpiryCountCallback {

        @Override
        public void onExpiredCount(int count) {
            // 1: the saved review has expired and is fetched again, 2: it is read from the database
            if (count == 1) {
                // Shows the progress dialog before the expiry record is deleted and the request
                // starts.
                progressDialog = MessageUtils.showProgressDialog(ReviewScreen.this);
                ExpiryHelper expiryHelper = new ExpiryHelper();
                expiryHelper.deleteExpiry( null, "write_review",
                        HashIdHelper.createHashId(catId, vendorId) );
                BaseRequest task = RequestFactory.createRequest(41,callback);
                // These values are read from the intent again here rather than taken from the
                // fields set in onCreate.
                int cat_id = getIntent().getIntExtra("cat_id", 0);
                String vendor_id = getIntent().getStringExtra("vendor_id");
                String HashId = getIntent().getStringExtra("request_hashcode");
                String SrpDetailUrl = getIntent().getStringExtra("srp_detail_url");
                task.execute(cat_id,vendor_id,SrpDetailUrl,HashId);
            } else if (count == 2) {
                // initLoader with id 0 reuses an existing loader of that id instead of creating a
                // new query.
                getSupportLoaderManager().initLoader(0, null, new ReviewLoaderCallbacks());
            }
        }
    }

    private final class CharCountWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts the trimmed text, so "  ab " leaves 498 characters and surrounding spaces are
            // not counted.
            String text = s.toString().trim();
            // Integer plus String concatenation: 500 minus the length, followed by the label text.
            charCountView.setText(CommonUtils.trimSafe(500-text.length() + getResources().getString(R.string.label_char_left)));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private final class ReviewTaskCallback implements RequestCallback {

        @Override
        public void onStatusChanged(int taskId) {
            // A new dialog is opened only when none is showing, so repeated status changes do not
            // stack dialogs.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = MessageUtils.showProgressDialog(ReviewScreen.this);
            }
        }

        @Override
        public void onFailure(Exception e, int taskId) {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showError(e, coordinatorLayout);
        }

        @Override
        public void onItemsLoaded(ResponseItem[] items, int taskId) {
            MessageUtils.dismissDialog(progressDialog);
            // After request 41 returns at least one non-null item, the form is filled from the
            // table through the loader; an empty result leaves the form as it is.
            if (taskId == 41) {
                if(items!=null && items.length>0 && items[0]!=null)
                    getSupportLoaderManager().initLoader(0, null, new ReviewLoaderCallbacks());
            } else {
                // For any other task the first item is cast to StatusResult, and the screen closes
                // only when its status equals "success", ignoring case.
                if(items!=null && items.length>0 && items[0]!=null && ((StatusResult)items[0]).status.equalsIgnoreCase("success")) {
                    Intent intent = getIntent();
                    // Returns code 1115 along with the intent that launched the screen.
                    setResult(1115, intent);
                    finish();
                }
            }
        }

        @Override
        public void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int taskId) {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showErrorMessages(errorDetails, coordinatorLayout);
        }
    }

    private final class MenuClickListener implements Toolbar.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.write_review_menu:
                    AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click), getString(R.string.ga_action_review_submit), getString(R.string.ga_label_review_submit));
                    VendorReviewEntry reviewEntry = new VendorReviewEntry();
                    reviewEntry.vendor = vendorId;
                    reviewEntry.comment = CommonUtils.trimSafe(commentEdit.getText().toString());
                    reviewEntry.rating = ratingBar.getRating();
                    // A rating of zero blocks the submit with a snackbar; an empty comment is
                    // still allowed.
                    if (reviewEntry.rating == 0.0f) {
                        MessageUtils.showSnackbar(coordinatorLayout, getString(R.string.error_provide_rating));
                    } else {
                        String SrpDetailUrl = getIntent().getStringExtra("srp_detail_url");
                        String HashId = getIntent().getStringExtra("request_hashcode");
                        // The arguments are positional: review entry, category id, detail URL,
                        // request hash.
                        RequestFactory.createRequest(19,callback).execute(reviewEntry, catId,SrpDetailUrl,HashId);
                    }
                    break;
            }
            // Returns false for every item, including the one it handled.
            return false;
        }
    }

}
