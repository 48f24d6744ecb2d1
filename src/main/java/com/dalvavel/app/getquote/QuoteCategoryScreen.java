/*
 * The first step of the quote flow, where the user picks one of four categories (service and
 * repair, accessories, battery, wheel) for a QuoteSearchRequest. Each category tap stores the
 * category id in the shared request and restyles the four options. After every click, the Next
 * button is enabled or disabled depending on whether a category is set. Next starts
 * VehicalInformationScreen for result with the request, and a result code of 1035 brings back an
 * updated request whose category is re-selected. The request survives recreation through saved
 * state and is given the user's location each time initQuoteRequest runs.
 */
package com.dalvavel.app.getquote;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.getquote.model.QuoteSearchRequest;
import com.dalvavel.app.util.CommonUtils;

public class QuoteCategoryScreen extends QuoteProgressActivity {
    private TextView serviceAndRepairView = null;
    private TextView accessoriesView = null;
    private TextView wheelView = null;
    private TextView batteryView = null;
    private TextView nextView = null;
    /**
     * The origin marker from the launching intent, passed on to the next screen. It is replaced
     * when a new intent arrives.
     */
    private int comingFrom = 0;
    /**
     * The request shared by every selection method and sent to the next screen. It is null only
     * between creation and the restore or default assignment in onCreate.
     */
    private QuoteSearchRequest quoteRequest = null;

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_quote_category_screen);
    }

    /**
     * implement the View.OnClickListener interface to create an event listener object
     */
    private final class CategoryClickListener implements View.OnClickListener {
        @Override
        public final void onClick(final View view) {
            switch (view.getId()) {
                case R.id.textViewServiceAndRepair:
                    selectServiceAndRepair();
                    break;
                case R.id.textViewAccessories:
                    selectAccessories();
                    break;
                case R.id.textViewWheel:
                    selectWheel();
                    break;
                case R.id.textViewBattery:
                    selectBattery();
                    break;
                case R.id.textViewNext:
                    AnalyticsHelper.sendEvent(getString(R.string.ga_category_quote_cat_screen), getString(R.string.ga_action_button_click), getString(R.string.ga_label_quote_cat_next_click));
                    Intent intent = new Intent(QuoteCategoryScreen.this, VehicalInformationScreen.class);
                    intent.putExtra("quote_request", quoteRequest);
                    intent.putExtra("coming_from", comingFrom);
                    startActivityForResult(intent, 1035);
                    break;
            }
            // Runs after every click, including Next, so the button always reflects the current
            // category id.
            updateNextButton();
        }
    }

    /**
     * The first view gets the selected look, and every view in others gets the unselected look.
     * Called with a single view, it only styles that one view. For example, selectWheel turns the
     * wheel option green and the other three white.
     */
    private static void highlightSelection(TextView view, TextView... others) {
        view.setBackgroundResource(R.drawable.green_round_corner_drawable);
        view.setTextColor(CommonUtils.getColor(R.color.quote_category_category_selection_text_color));

        for (TextView textView : others) {
            textView.setBackgroundResource(R.drawable.white_round_corner_drawable);
            textView.setTextColor(CommonUtils.getColor(R.color.quote_category_category_unselection_text_color));
        }
    }

    private void selectWheel() {
        quoteRequest.categoryId = 4;
        highlightSelection(wheelView, batteryView, accessoriesView, serviceAndRepairView);
    }

    private void selectBattery() {
        quoteRequest.categoryId = 3;
        highlightSelection(batteryView, accessoriesView, serviceAndRepairView, wheelView);
    }

    private void selectServiceAndRepair() {
        quoteRequest.categoryId = 1;
        highlightSelection(serviceAndRepairView, accessoriesView, batteryView, wheelView);
    }

    private void selectAccessories() {
        quoteRequest.categoryId = 6;
        highlightSelection(accessoriesView, serviceAndRepairView, batteryView, wheelView);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The request is stored so that onCreate can restore the chosen category and the vendor id
        // after recreation.
        outState.putParcelable("quote_request", quoteRequest);
        super.onSaveInstanceState(outState);
    }

    private void updateNextButton() {
        // Next is enabled only for a non-zero category id. Because new requests default to 1, it
        // is normally enabled once initQuoteRequest has run.
        if (quoteRequest != null && quoteRequest.categoryId != 0) {
            nextView.setEnabled(true);
            nextView.setBackgroundColor(CommonUtils.getColor(R.color.app_color));
        } else {
            nextView.setBackgroundColor(CommonUtils.getColor(R.color.quote_deselection_color));
            nextView.setEnabled(false);
        }
    }

    /**
     * Restores the selected category from the quote request returned with result code 1035.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1035: {
                if (data != null) {
                    quoteRequest = data.getParcelableExtra("quote_request");
                    // An id other than 1, 3, 4 or 6 leaves the highlighting as it was. When data
                    // is null, the current request is kept.
                    switch (quoteRequest.categoryId) {
                        case 6:
                            selectAccessories();
                            break;
                        case 1:
                            selectServiceAndRepair();
                            break;
                        case 3:
                            selectBattery();
                            break;
                        case 4:
                            selectWheel();
                            break;
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_category_screen);
        setupToolbar(getString(R.string.title_quote_category));

        TextView subTitleView = (TextView) findViewById(R.id.textViewQuoteSubTittle);
        serviceAndRepairView = (TextView) findViewById(R.id.textViewServiceAndRepair);
        accessoriesView = (TextView) findViewById(R.id.textViewAccessories);
        batteryView = (TextView) findViewById(R.id.textViewBattery);
        wheelView = (TextView) findViewById(R.id.textViewWheel);
        nextView = (TextView) findViewById(R.id.textViewNext);

        TextView[] regularTextViews = new TextView[]{subTitleView, nextView};
        Typeface regularTypeface = CommonUtils.getRegularTypeface();
        for (int i = 0; i < regularTextViews.length; i++) {
            regularTextViews[i].setTypeface(regularTypeface);
        }
        TextView boldTextViews[] = new TextView[]{serviceAndRepairView, accessoriesView, batteryView, wheelView};
        Typeface boldTypeface = CommonUtils.getBoldTypeface();
        for (int i = 0; i < boldTextViews.length; i++) {
            boldTextViews[i].setTypeface(boldTypeface);
        }

        CategoryClickListener clickListener = new CategoryClickListener();
        serviceAndRepairView.setOnClickListener(clickListener);
        accessoriesView.setOnClickListener(clickListener);
        wheelView.setOnClickListener(clickListener);
        batteryView.setOnClickListener(clickListener);
        nextView.setOnClickListener(clickListener);
        // On a fresh launch quoteRequest is still null here, so Next starts disabled until
        // initQuoteRequest runs.
        updateNextButton();

        if (savedInstanceState != null) {
            serviceAndRepairView.setTag(savedInstanceState.getBoolean("SAVED_PRESS_SERVICE_STATE"));
            accessoriesView.setTag(savedInstanceState.getBoolean("SAVED_PRESS_SERVICE_STATE"));
        } else {
            serviceAndRepairView.setTag(false);
            accessoriesView.setTag(false);
        }

        highlightSelection(serviceAndRepairView);
        highlightSelection(accessoriesView);

        // A restored request takes priority. A new one is created only when nothing was saved.
        if (savedInstanceState != null) {
            quoteRequest = savedInstanceState.getParcelable("quote_request");
        }
        comingFrom = getIntent().getIntExtra("coming_from", 0);
        if (quoteRequest == null) {
            quoteRequest = new QuoteSearchRequest();
            // Defaults to service and repair and takes the vendor id from the launching intent.
            quoteRequest.categoryId = 1;
            quoteRequest.vendorId = getIntent().getStringExtra("vendor_id");
        }
        initQuoteRequest();
    }

    /**
     * Location comes from the in-memory preferences object when it exists, and otherwise from
     * stored user preferences. Both paths produce coordinates as strings. The category switch then
     * reapplies the highlighting to match the request's id.
     */
    private void initQuoteRequest() {
        if (RpmApplication.appPreferences == null) {
            quoteRequest.lon = UserPreferences.getSelectedLocationLon();
            quoteRequest.lat = UserPreferences.getSelectedLocationLat();
        } else {
            quoteRequest.lon = String.valueOf(RpmApplication.appPreferences.longitude);
            quoteRequest.lat = String.valueOf(RpmApplication.appPreferences.latitude);
        }
        // Calls the progress animation inherited from QuoteProgressActivity with a fixed value.
        animateProgress(-.330f);
        switch (quoteRequest.categoryId) {
            case 4:
                selectWheel();
                break;
            case 6:
                selectAccessories();
                break;
            case 1:
                selectServiceAndRepair();
                break;
            case 3:
                selectBattery();
                break;
        }
        updateNextButton();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        comingFrom = intent.getIntExtra("coming_from", 0);
        // A new intent starts a fresh request that defaults to category 1 and discards the
        // previous selection.
        quoteRequest = new QuoteSearchRequest();
        quoteRequest.categoryId = 1;
        initQuoteRequest();
    }
}
