/*
 * An activity that edits the free-text problem description for a quote request and sends it back
 * to the caller. onCreate reads the request parcel from the launching intent and pre-fills the
 * field with the text stored under the request's category id. It also picks a hint that matches
 * that category. The Done button returns the trimmed text as the activity result.
 */
package com.dalvavel.app.getquote;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.getquote.model.QuoteSearchRequest;
import com.dalvavel.app.util.CommonUtils;

public class DescribeProblemScreen extends BaseActivity {
    private EditText descriptionField = null;

    /**
     * Keeps the parent from intercepting touch events while the description field is touched.
     */
    private final class TouchListener implements View.OnTouchListener {
        @Override
        public final boolean onTouch(final View view, final MotionEvent event) {
            // Disallow the parent to intercept touch events.
            view.getParent().requestDisallowInterceptTouchEvent(true);

            // ACTION_MASK strips the pointer-index bits, so multi-touch up events also match
            // ACTION_UP.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    // Allow the parent to intercept touch events again.
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
            }

            // Returning false leaves the event unconsumed, so the EditText still handles it
            // normally for cursor placement, selection and scrolling.
            return false;
        }
    }

    /**
     * implement the View.OnClickListener interface to create an event listener object
     */
    private final class DoneClickListener implements View.OnClickListener {
        @Override
        public final void onClick(final View view) {
            String describeProblem = descriptionField.getText().toString().trim();
            // The launching intent is sent back as it is, so the caller receives its original
            // extras, including the quote request, together with the new description extra.
            Intent dataIntent = getIntent();
            dataIntent.putExtra("INTENT_DESCRIBE_DATA", describeProblem);
            // The caller tells this result apart by the code 1032.
            setResult(1032, dataIntent);
            finish();
        }
    }

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_quote_describe_problem);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_describe_problem_screen);
        setupToolbar(getString(R.string.title_activity_describe_problem_screen));
        descriptionField = (EditText) findViewById(R.id.editTextDescribeProblem);
        descriptionField.setOnTouchListener(new TouchListener());
        TextView doneView = (TextView) findViewById(R.id.textViewDone);
        TextView[] textViews = new TextView[]{descriptionField};
        Typeface typeface = CommonUtils.getRegularTypeface();
        for (int i = 0; i < textViews.length; i++) {
            textViews[i].setTypeface(typeface);
        }
        final QuoteSearchRequest request = getIntent().getParcelableExtra("quote_request");
        // optionValues is keyed by category id, so the description saved for the current category
        // is shown again when the screen is reopened.
        String probDesc = CommonUtils.trimSafe(request.optionValues.get(request.categoryId));
        descriptionField.setText(probDesc);
        // Places the cursor after the existing text, for example at 9 for a nine-character
        // description. Blank text gets position 0.
        descriptionField.setSelection(CommonUtils.isBlank(probDesc) ? 0 : probDesc.length());
        doneView.setOnClickListener(new DoneClickListener());

        // The ids match those QuoteCategoryScreen assigns: 6 accessories, 1 service and repair, 3
        // battery, 4 wheel. Any other id leaves the hint empty.
        switch (request.categoryId) {
            case 6:
                descriptionField.setHint(CommonUtils.trimSafe(RpmApplication.appContext.getString(R.string.describe_problem_accessory_hint)));
                break;
            case 1:
                  descriptionField.setHint(CommonUtils.trimSafe(RpmApplication.appContext.getString(R.string.describe_problem_service_hint)));
                break;
            case 3:
                descriptionField.setHint(CommonUtils.trimSafe(RpmApplication.appContext.getString(R.string.describe_problem_battery_hint)));
                break;
            case 4:
                descriptionField.setHint(CommonUtils.trimSafe(RpmApplication.appContext.getString(R.string.describe_problem_wheel_hint)));
                break;
            default:
                descriptionField.setHint(CommonUtils.trimSafe(""));
                break;
        }
    }
}
