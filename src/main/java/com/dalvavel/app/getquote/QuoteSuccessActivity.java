/*
 * Shows the quote success message and decides where the user goes next. The back key, the toolbar
 * cross and the continue button all call exitToPrevious, which navigates by the comingFrom code
 * from the previous screen and finishes this one. An overlay offering the quote list is shown only
 * while a stored preference flag is still true, and the flag is cleared on its first display. The
 * new quote button reopens the category screen.
 */
package com.dalvavel.app.getquote;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.util.CommonUtils;

/**
 * A success screen after quote is submitted successfully.
 */
public class QuoteSuccessActivity extends BaseActivity {

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_quote_success_screen);
    }

    @Override
    public void onBackPressed() {
        // Back acts the same as continue and does not return to the review screen.
        exitToPrevious();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_success);
        setupToolbar(getString(R.string.title_activity_quote_success));

        TextView successText = findViewById(R.id.textViewSuccessTitle);
        Button continueButton = findViewById(R.id.buttonContinue);
        Button newQuoteButton = findViewById(R.id.buttonNewQuote);
        ImageView backImage = findViewById(R.id.imageViewToolbarBack);
        // The toolbar back icon is shown as a cross and falls to the listener's default branch,
        // just like continue.
        backImage.setImageDrawable(CommonUtils.getDrawable(R.drawable.cross));

        ButtonClickListener clickListener = new ButtonClickListener();
        continueButton.setOnClickListener(clickListener);
        backImage.setOnClickListener(clickListener);
        newQuoteButton.setOnClickListener(clickListener);

        TextView[] texts = {
                successText, continueButton, newQuoteButton
        };

        Typeface typeface = CommonUtils.getRegularTypeface();

        for (TextView t : texts) {
            t.setTypeface(typeface);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
        // The flag defaults to true, so the overlay appears on the first visit; it is set to false
        // right away, so the overlay shows only once, even if neither of its buttons is tapped.
        boolean showOverlay = preferences.getBoolean("overlay_quote_success", true);

        if (showOverlay) {
            View shadowView = findViewById(R.id.viewOverlayShadow);
            View layout = findViewById(R.id.layoutOverlay);

            shadowView.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);

            Button myQuotesButton = layout.findViewById(R.id.buttonMyQuotes);
            Button noThanksButton = layout.findViewById(R.id.buttonNoThanks);
            ButtonClickListener overlayListener = new ButtonClickListener();
            myQuotesButton.setOnClickListener(overlayListener);
            noThanksButton.setOnClickListener(overlayListener);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext).edit();
            editor.putBoolean("overlay_quote_success", false);
            editor.apply();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void hideOverlay() {
        View shadowView = findViewById(R.id.viewOverlayShadow);
        View layout = findViewById(R.id.layoutOverlay);
        shadowView.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
    }

    private void exitToPrevious() {
        // The origin code, 0 when absent, is passed to navigateByCode before this screen finishes.
        int comingFrom = getIntent().getIntExtra("coming_from", 0);
        navigateByCode(comingFrom);
        finish();
    }

    private final class ButtonClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonNewQuote:
                    AnalyticsHelper.sendEvent(getString(R.string.ga_category_quote_success_screen),
                            getString(R.string.ga_action_button_click), getString(R.string.ga_label_quote_success_new_click));
                    Intent newIntent = new Intent(QuoteSuccessActivity.this,QuoteCategoryScreen.class);
                    int comingFrom = getIntent().getIntExtra("coming_from", 0);
                    newIntent.putExtra("coming_from", comingFrom);
                    // With CLEAR_TOP and SINGLE_TOP, an existing category screen in the task is
                    // reused and the screens above it are closed, instead of a new one being
                    // stacked on top.
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(newIntent);
                    break;

                case R.id.buttonNoThanks:
                    hideOverlay();
                    break;

                case R.id.buttonMyQuotes:
                    // The overlay is hidden before the list opens, so it is gone when the user
                    // comes back.
                    hideOverlay();
                    startActivity(new Intent(QuoteSuccessActivity.this, QuoteRequestListScreen.class));
                    break;

                default:
                    // Covers the continue button and the toolbar cross, the only other views given
                    // this listener.
                    AnalyticsHelper.sendEvent(getString(R.string.ga_category_quote_success_screen),
                            getString(R.string.ga_action_button_click), getString(R.string.ga_label_quote_success_continue_click));
                    exitToPrevious();
                    break;
            }
        }
    }

}
