/*
 * Shows the final summary of a quote request received in the 'quote_request' extra, lets the user
 * remove selected items or the custom text, and submits the request. The summary list is always
 * rebuilt from quoteRequest by buildSummaryItems, and after each change canSubmit and
 * updateSubtitle refresh the submit button and the greeting text. Submitting runs request 45, and
 * on success UploadCallback chains uploads 49, 50 and 51 for the non-blank address, city and state
 * fields in that order. navigateAfterUpload then opens login, mobile verification or the success
 * screen. On back press the edited request goes back to the caller with result 1035, and a result
 * with code 1034 replaces the request held here.
 */
package com.dalvavel.app.getquote;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.authenticate.LoginScreen;
import com.dalvavel.app.authenticate.MobileNumberScreen;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.getquote.adapter.QuoteSummaryAdapter;
import com.dalvavel.app.getquote.model.QuoteCategoryItem;
import com.dalvavel.app.getquote.model.QuoteIdResponse;
import com.dalvavel.app.getquote.model.QuoteSearchRequest;
import com.dalvavel.app.getquote.util.QuoteLabels;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A screen with selected quote request details, where the user can
 * have final review of the request and submit.
 */
public class QuoteReviewScreen extends QuoteProgressActivity {

    /**
     * Replaced rather than updated each time the summary changes: onCreate, onActivityResult and
     * onSummaryClick all build a fresh adapter from buildSummaryItems.
     */
    private QuoteSummaryAdapter quoteAdapter = null;
    /**
     * The request under review; removals in onSummaryClick edit it in place, and buildSummaryItems
     * rewrites its quantity field.
     */
    private QuoteSearchRequest quoteRequest = null;
    private RecyclerView summaryList = null;
    private ItemRemoveListener itemRemoveListener = null;
    private TextView submitButton = null;
    private LinearLayout rootLayout = null;
    private UploadCallback uploadCallback = null;
    /**
     * Set when request 45 returns; its quoteId goes into every upload and into the next screen's
     * intent, so it must be set before any upload result or navigateAfterUpload is handled.
     */
    private QuoteIdResponse uploadResult = null;
    /**
     * Opened only by the status of request 45, and dismissed on failure, on an error response or
     * when navigating.
     */
    private Dialog progressDialog = null;
    private TextView subtitleView = null;
    /**
     * Origin code read from the launching intent and forwarded unchanged to whichever screen
     * follows this one.
     */
    private int comingFrom = 0;

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_quote_review_screen);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1034 is handled; data must then carry an updated request, which
        // replaces the current one before the list, submit button and subtitle are rebuilt from
        // it.
        switch (resultCode) {
            case 1034:
                quoteRequest = data.getParcelableExtra("quote_request");
                ArrayList<QuoteCategoryItem> items = buildSummaryItems();
                quoteAdapter = new QuoteSummaryAdapter(items, itemRemoveListener, quoteRequest);
                summaryList.setAdapter(quoteAdapter);

                if (canSubmit()) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }

                updateSubtitle();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The launching intent is reused, so the caller gets the request back under the same key,
        // including any removals made here.
        Intent backIntent = getIntent();
        backIntent.putExtra("quote_request", quoteRequest);
        setResult(1035, backIntent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_review_screen);
        setupToolbar(getString(R.string.title_activity_quote_category_screen));

        // Must be read before buildSummaryItems and updateSubtitle below, because both dereference
        // it.
        quoteRequest = getIntent().getParcelableExtra("quote_request");
        rootLayout = findViewById(R.id.linearLayoutRoot);
        animateProgress(0.66f);
        itemRemoveListener = new ItemRemoveListener();
        uploadCallback = new UploadCallback();
        summaryList = findViewById(R.id.recyclerViewQuoteSummary);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        summaryList.setLayoutManager(llm);

        ArrayList<QuoteCategoryItem> summaryItems = buildSummaryItems();
        quoteAdapter = new QuoteSummaryAdapter(summaryItems, itemRemoveListener, quoteRequest);
        summaryList.setAdapter(quoteAdapter);

        comingFrom = getIntent().getIntExtra("coming_from", 0);
        submitButton = findViewById(R.id.textViewSubmit);
        submitButton.setOnClickListener(new SubmitClickListener());
        TextView summaryTitle = findViewById(R.id.textViewSummary);
        subtitleView = findViewById(R.id.textViewsubTittle);
        updateSubtitle();
        // The button starts grey and disabled when the category has neither selected items nor
        // custom text.
        setSubmitEnabled(canSubmit());

        TextView[] texts = {
                submitButton, summaryTitle, subtitleView
        };

        Typeface boldTypeface = CommonUtils.getRegularTypeface();

        for (TextView t : texts) {
            t.setTypeface(boldTypeface);
        }
    }

    /**
     * Colour and enabled state change together, so a disabled button also looks inactive.
     */
    private void setSubmitEnabled(boolean enabled) {
        if (enabled) {
            submitButton.setBackgroundColor(CommonUtils.getColor(R.color.app_color));
        } else {
            submitButton.setBackgroundColor(CommonUtils.getColor(R.color.quote_deselection_color));
        }

        submitButton.setEnabled(enabled);
    }

    /**
     * With selected items the text counts them; with none it either mentions the custom
     * requirement or asks for at least one item of the category.
     */
    private void updateSubtitle() {
        ArrayList<QuoteCategoryItem> items = quoteRequest.filterChildren.get(quoteRequest.categoryId);
        String itemsString;

        if (CommonUtils.isEmptyCollection(items)) {
            String customText = quoteRequest.optionValues.get(quoteRequest.categoryId);

            if (CommonUtils.isBlank(customText)) {
                itemsString = "You have not selected any " + QuoteLabels.getCategoryLabel(quoteRequest.categoryId) +
                        ". Please add at least one " + QuoteLabels.getCategoryLabel(quoteRequest.categoryId) + " to submit the quote.";
                itemsString = "Hi,\n" + itemsString;
            } else {
                itemsString = "You have requested quote for a custom requirement";
                itemsString = "Hi,\n" + itemsString;
            }
        } else {
            // Example: category 3 with two items gives "2" followed by the plural battery string;
            // a category other than 1, 3, 4 or 6 gets only the bare number.
            int count = items.size();
            String itemsText = Integer.toString(count);

            if (count > 1) {
                switch (quoteRequest.categoryId) {
                    case 1:
                        itemsText += RpmApplication.appContext.getString(R.string.quote_category_review_services);
                        break;

                    case 6:
                        itemsText += RpmApplication.appContext.getString(R.string.quote_category_review_accessorys);
                        break;

                    case 3:
                        itemsText += RpmApplication.appContext.getString(R.string.quote_category_review_batterys);
                        break;

                    case 4:
                        itemsText += RpmApplication.appContext.getString(R.string.quote_category_review_wheels);
                        break;
                }
            } else {
                switch (quoteRequest.categoryId) {
                    case 1:
                        itemsText += RpmApplication.appContext.getString(R.string.quote_category_review_service);
                        break;

                    case 6:
                        itemsText += RpmApplication.appContext.getString(R.string.quote_category_review_accessory);
                        break;

                    case 3:
                        itemsText += RpmApplication.appContext.getString(R.string.quote_category_review_battery);
                        break;

                    case 4:
                        itemsText += RpmApplication.appContext.getString(R.string.quote_category_review_wheel);
                        break;
                }
            }

            itemsString = "You have requested quote for " + itemsText;
            itemsString = "Hi,\n" + itemsString;
        }

        subtitleView.setText(itemsString);
    }

    /**
     * Rows come out in an order that the click handler relies on: 0 is the vehicle line, 1 is the
     * category header with the edit icon, then the selected items, then the custom text row with
     * the delete icon, and for category 1 a final photo count row.
     */
    private ArrayList<QuoteCategoryItem> buildSummaryItems() {
        ArrayList<QuoteCategoryItem> items = new ArrayList<>();
        QuoteCategoryItem categoryItem = new QuoteCategoryItem();

        // The items are copied into a new list, so the header and extra rows added below never
        // enter the request's own list.
        if (quoteRequest != null && !CommonUtils.isEmptyCollection(quoteRequest.filterChildren.get(quoteRequest.categoryId))) {
            items.addAll(quoteRequest.filterChildren.get(quoteRequest.categoryId));
            categoryItem.label = QuoteLabels.getCategoryLabel(quoteRequest.categoryId);
        } else {
            String customText = quoteRequest.optionValues.get(quoteRequest.categoryId);

            if (!CommonUtils.isBlank(customText)) {
                categoryItem.label = getString(R.string.quote_custom_requirements);
            } else {
                categoryItem.label = QuoteLabels.getCategoryLabel(quoteRequest.categoryId);
            }
        }

        categoryItem.iconRes = R.drawable.edit_cat;
        // Inserting the header at 0 and later the vehicle row at 0 leaves the vehicle row first
        // and the header second.
        items.add(0, categoryItem);

        QuoteCategoryItem vehicleItem = new QuoteCategoryItem();
        StringBuilder builder = new StringBuilder();
        // The vehicle line starts with the pincode; the fuel type and mileage labels are appended
        // after a comma only when they are non-blank, giving for example "pincode, fuel".
        builder.append(quoteRequest.pincode);

        if (!CommonUtils.isBlank(QuoteLabels.getFuelTypeText(quoteRequest.fuelType))) {
            builder.append(", ").append(QuoteLabels.getFuelTypeText(quoteRequest.fuelType));
        }

        if (!CommonUtils.isBlank(QuoteLabels.getMileageText(quoteRequest.mileage))) {
            builder.append(", ").append(QuoteLabels.getMileageText(quoteRequest.mileage));
        }


        vehicleItem.label = builder.toString();
        vehicleItem.iconRes = -1;
        items.add(0, vehicleItem);

        String customText = quoteRequest.optionValues.get(quoteRequest.categoryId);

        if (!CommonUtils.isBlank(customText)) {
            QuoteCategoryItem visibleItem = new QuoteCategoryItem();
            visibleItem.label = CommonUtils.trimSafe(customText);
            visibleItem.iconRes = R.drawable.delete_cat;
            items.add(visibleItem);
        }

        if (quoteRequest.categoryId == 1) {
            QuoteCategoryItem photoItem = new QuoteCategoryItem();
            builder = new StringBuilder();
            // Recounted from scratch on every rebuild as the number of non-blank address, city and
            // state fields, the same fields later sent as uploads; a count of zero shows the
            // no-text string instead of 0.
            quoteRequest.quantity = 0;

            if (!CommonUtils.isBlank(quoteRequest.address)) {
                quoteRequest.quantity++;
            }

            if (!CommonUtils.isBlank(quoteRequest.city)) {
                quoteRequest.quantity++;
            }

            if (!CommonUtils.isBlank(quoteRequest.state)) {
                quoteRequest.quantity++;
            }

            if (quoteRequest.quantity == 0) {
                builder.append(getString(R.string.no_text));
            } else {
                builder.append(quoteRequest.quantity);
            }

            builder.append(" ").append(getString(R.string.photos_uploaded_text));
            photoItem.label = builder.toString();
            photoItem.iconRes = -1;
            items.add(photoItem);
        }

        return items;
    }

    /**
     * Submitting is allowed when the category has at least one selected item or a non-blank custom
     * text.
     */
    private boolean canSubmit() {
        String customText = quoteRequest.optionValues.get(quoteRequest.categoryId);
        return (!CommonUtils.isEmptyCollection(quoteRequest.filterChildren.get(quoteRequest.categoryId)) || !CommonUtils.isBlank(customText));
    }

    private final class SubmitClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            // Only the submit view starts request 45 with the current request, and its results
            // arrive in uploadCallback.
            switch (v.getId()) {
                case R.id.textViewSubmit:
                    AnalyticsHelper.sendEvent(getString(R.string.ga_category_quote_review_screen),
                            getString(R.string.ga_action_button_click),getString(R.string.ga_label_quote_review_submit_click));
                    RequestFactory.createRequest(45, uploadCallback).execute(new Object[]{quoteRequest});
                    break;
            }
        }
    }


    private final class ItemRemoveListener implements QuoteSummaryAdapter.SummaryClickListener {

        @Override
        public final void onSummaryClick(int position, String value) {
            // size is the number of selected items, zero when the list is null or empty, and it
            // locates the custom text row that comes right after them.
            ArrayList<QuoteCategoryItem> currentItems = quoteRequest.filterChildren.get(quoteRequest.categoryId);
            int size = CommonUtils.isEmptyCollection(currentItems) ? 0 : currentItems.size();

            // Position 1 is the category header, so tapping it returns to the previous screen with
            // the current request.
            if (position == 1) {
                onBackPressed();
            } else {
                // Without custom text each remaining tapped row maps to the selected item at index
                // position minus 2, and its value is also removed from the category's selected
                // filters.
                if (CommonUtils.isBlank(quoteRequest.optionValues.get(quoteRequest.categoryId))) {
                    currentItems.remove(position - 2);
                    quoteRequest.selectedFilters.get(quoteRequest.categoryId).remove(value);
                } else {
                    // The custom text follows the selected items in the list.
                    if (position == (size + 2)) {
                        // Example: two selected items occupy positions 2 and 3, so the custom text
                        // row is at 4, which is size + 2; storing an empty string makes it blank
                        // for every later check.
                        quoteRequest.optionValues.put(quoteRequest.categoryId, "");
                    } else {
                        currentItems.remove(position - 2);
                        quoteRequest.selectedFilters.get(quoteRequest.categoryId).remove(value);
                    }
                }

                // The list, the button state and the subtitle are all rebuilt after a removal, so
                // each matches the edited request.
                ArrayList<QuoteCategoryItem> summaryItems = buildSummaryItems();
                quoteAdapter = new QuoteSummaryAdapter(summaryItems, itemRemoveListener, quoteRequest);
                summaryList.setAdapter(quoteAdapter);

                if (CommonUtils.isEmptyCollection(quoteRequest.filterChildren.get(quoteRequest.categoryId)) &&
                        CommonUtils.isBlank(quoteRequest.optionValues.get(quoteRequest.categoryId))) {
                    setSubmitEnabled(false);
                } else {
                    setSubmitEnabled(true);
                }

                updateSubtitle();
            }
        }
    }


    /**
     * Handles results for the submit request 45 and for the uploads 49, 50 and 51. Each upload
     * success starts the next non-blank field in the order address, city, state; the last upload,
     * or any upload failure, leads to navigateAfterUpload.
     */
    private final class UploadCallback implements RequestCallback {

        @Override
        public final void onStatusChanged(int status) {
            // Only the submit request opens the progress dialog, and it stays up through the
            // uploads until navigation or an error.
            if (status == 45) {
                progressDialog = MessageUtils.showProgressDialog(QuoteReviewScreen.this);
            }
        }

        @Override
        public final void onFailure(Exception ex, int requestCode) {
            MessageUtils.dismissDialog(progressDialog);

            // A failed submit keeps the user on this screen with the error. A failed upload shows
            // a snackbar, skips any later uploads and still moves on with the quote id already
            // received.
            if (requestCode == 45) {
                MessageUtils.showError(ex, rootLayout);
            } else {
                MessageUtils.showSnackbar(rootLayout, "Photo uploading error");
                navigateAfterUpload(uploadResult);
            }
        }

        @Override
        public final void onItemsLoaded(ResponseItem[] items, int requestCode) {
            if (!CommonUtils.isEmptyArray(items)) {
                if (requestCode == 45) {
                    // The first result item is taken as the response for the created quote.
                    uploadResult = (QuoteIdResponse) items[0];

                    // Example: if only city is non-blank, the snackbar shows, request 50 uploads
                    // city, and its success then finds state blank and navigates.
                    if (!CommonUtils.isBlank(quoteRequest.address) || !CommonUtils.isBlank(quoteRequest.city)
                            || !CommonUtils.isBlank(quoteRequest.state)) {
                        MessageUtils.showSnackbar(rootLayout, "Photo uploading in progress");
                    }

                    if (!CommonUtils.isBlank(quoteRequest.address)) {
                        HashMap<String, String> stringMap = new HashMap<>();
                        stringMap.put("key", "file");
                        stringMap.put("quoteId", uploadResult.quoteId);
                        HashMap<String, String> fileMap = new HashMap<>();
                        // Each upload sends key and quoteId as string fields and the field's value
                        // under "file" in the file map.
                        fileMap.put("file", String.valueOf(quoteRequest.address));
                        RequestFactory.createRequest(49,
                                uploadCallback).execute(stringMap, fileMap, "https://api.quotes.example/v1/quote/addPhoto");
                    } else if (!CommonUtils.isBlank(quoteRequest.city)) {
                        HashMap<String, String> stringMap = new HashMap<>();
                        stringMap.put("key", "file");
                        stringMap.put("quoteId", uploadResult.quoteId);
                        HashMap<String, String> fileMap = new HashMap<>();
                        fileMap.put("file", String.valueOf(quoteRequest.city));
                        RequestFactory.createRequest(50,
                                uploadCallback).execute(stringMap, fileMap, "https://api.quotes.example/v1/quote/addPhoto");
                    } else if (!CommonUtils.isBlank(quoteRequest.state)) {
                        HashMap<String, String> stringMap = new HashMap<>();
                        stringMap.put("key", "file");
                        stringMap.put("quoteId", uploadResult.quoteId);
                        HashMap<String, String> fileMap = new HashMap<>();
                        fileMap.put("file", String.valueOf(quoteRequest.state));
                        RequestFactory.createRequest(51,
                                uploadCallback).execute(stringMap, fileMap, "https://api.quotes.example/v1/quote/addPhoto");
                    } else {
                        navigateAfterUpload(uploadResult);
                    }
                } else if (requestCode == 49) {
                    if (!CommonUtils.isBlank(quoteRequest.city)) {
                        HashMap<String, String> stringMap = new HashMap<>();
                        stringMap.put("key", "file");
                        stringMap.put("quoteId", uploadResult.quoteId);
                        HashMap<String, String> fileMap = new HashMap<>();
                        fileMap.put("file", String.valueOf(quoteRequest.city));
                        RequestFactory.createRequest(50,
                                uploadCallback).execute(stringMap, fileMap, "https://api.quotes.example/v1/quote/addPhoto");
                    } else if (!CommonUtils.isBlank(quoteRequest.state)) {
                        HashMap<String, String> stringMap = new HashMap<>();
                        stringMap.put("key", "file");
                        stringMap.put("quoteId", uploadResult.quoteId);
                        HashMap<String, String> fileMap = new HashMap<>();
                        fileMap.put("file", String.valueOf(quoteRequest.state));
                        RequestFactory.createRequest(51,
                                uploadCallback).execute(stringMap, fileMap, "https://api.quotes.example/v1/quote/addPhoto");
                    } else {
                        navigateAfterUpload(uploadResult);
                    }
                } else if (requestCode == 50) {
                    if (!CommonUtils.isBlank(quoteRequest.state)) {
                        HashMap<String, String> stringMap = new HashMap<>();
                        stringMap.put("key", "file");
                        stringMap.put("quoteId", uploadResult.quoteId);
                        HashMap<String, String> fileMap = new HashMap<>();
                        fileMap.put("file", String.valueOf(quoteRequest.state));
                        RequestFactory.createRequest(51,
                                uploadCallback).execute(stringMap, fileMap, "https://api.quotes.example/v1/quote/addPhoto");
                    } else {
                        navigateAfterUpload(uploadResult);
                    }
                } else if (requestCode == 51) {
                    navigateAfterUpload(uploadResult);
                }
            }
        }

        @Override
        public final void onErrorDetailsLoaded(ErrorDetail[] details, int requestCode) {
            MessageUtils.dismissDialog(progressDialog);

            // Same split as onFailure, here for errors that the response itself reports.
            if (requestCode == 45) {
                MessageUtils.showErrorMessages(details, rootLayout);
            } else {
                MessageUtils.showSnackbar(rootLayout, "Photo uploading error");
                navigateAfterUpload(uploadResult);
            }
        }

        private void navigateAfterUpload(QuoteIdResponse response) {
            // The dialog is dismissed first, then the next screen is chosen from the stored login
            // and verification state, each receiving the quote id and comingFrom.
            MessageUtils.dismissDialog(progressDialog);

            // A user who is not verified goes to the login screen with extras that mark the quote
            // review as its origin.
            if (UserPreferences.isUserVerified()) {
                // If mobile verification isn't done, continue to mobile number verification
                // screen.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
                boolean mobileVerified = preferences.getBoolean("is_mobile_verfied", false);

                if (!mobileVerified) {
                    // Mobile number has to be verified. Continue to navigation.
                    Intent registerIntent = new Intent(QuoteReviewScreen.this, MobileNumberScreen.class);
                    registerIntent.putExtra("quote_id", response.quoteId);
                    registerIntent.putExtra("is_email", 1);
                    registerIntent.putExtra("coming_from", comingFrom);
                    startActivity(registerIntent);
                } else {
                    // Mobile number verified. So no need to verify.
                    Intent registerIntent = new Intent(QuoteReviewScreen.this, QuoteSuccessActivity.class);
                    registerIntent.putExtra("quote_id", response.quoteId);
                    registerIntent.putExtra("coming_from", comingFrom);
                    startActivity(registerIntent);
                }
            } else {
                // Opens the login screen
                Intent loginIntent = new Intent(QuoteReviewScreen.this, LoginScreen.class);
                loginIntent.putExtra("quote_id", response.quoteId);
                loginIntent.putExtra("coming_from", comingFrom);
                loginIntent.putExtra("coming_from_quote_review", true);
                loginIntent.putExtra("isTextTitleShown", true);
                loginIntent.putExtra("is_email", 1);
                startActivity(loginIntent);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent delivered to this screen opens the success screen with the stored
        // comingFrom; the new intent's own extras are not read.
        Intent completionIntent = new Intent(this, QuoteSuccessActivity.class);
        completionIntent.putExtra("coming_from", comingFrom);
        startActivity(completionIntent);
    }

}
