/*
 * Supplies the behaviour shared by the app's screens: analytics screen tracking, a toolbar with a
 * title and back button, helpers for form views and input errors, and navigation to a screen
 * chosen by a numeric code. onCreate fetches the analytics tracker. When the launching intent
 * carries a notification id, onCreate also reports that notification as clicked. The lifecycle
 * methods keep the application's session marker in step: pending on resume, locked on pause,
 * normal when a HomeScreen is destroyed. They send screen views and activity start and stop
 * reports only for subclasses whose getScreenName is non-blank. setupToolbar must run after a
 * content view holding the toolbar ids is set, and before setToolbarTitle.
 */
package com.dalvavel.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pitzop.app.R;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.car.MyCarsActivity;
import com.dalvavel.app.categorydetail.VendorDetailActivity;
import com.dalvavel.app.dashboard.HomeScreen;
import com.dalvavel.app.deals.DealsActivity;
import com.dalvavel.app.getquote.LoginSignupFormScreen;
import com.dalvavel.app.getquote.QuoteDetailScreen;
import com.dalvavel.app.getquote.QuoteRequestListScreen;
import com.dalvavel.app.notificationmanager.model.NotificationEntry;
import com.dalvavel.app.notificationmanager.task.MarkClickedTask;
import com.dalvavel.app.splash.LoginSignupScreen;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

public class BaseActivity extends AppCompatActivity
{
    /**
     * Set in onCreate; onResume dereferences it whenever the screen name is non-blank, so
     * subclasses overriding onCreate must call super first.
     */
    public Tracker tracker = null;
    /**
     * Null until setupToolbar runs; setToolbarTitle relies on it.
     */
    public TextView textViewToolbarTittle = null;
    public Toolbar toolbar = null;

    /**
     * Starts target with the code as the coming_from extra plus two launch flags; only for code
     * 502 does it also forward this activity's quote_id extra, which is null when the current
     * intent lacks it.
     */
    private void launchScreen(Class target, int comingFrom)
    {
        Intent i = new Intent(this, target);
        i.putExtra("coming_from", comingFrom);
        i.addFlags(67108864);
        i.addFlags(536870912);

        if (comingFrom == 502)
        {
            i.putExtra("quote_id", getIntent().getStringExtra("quote_id"));
        }
        startActivity(i);
    }

    /**
     * With showForm true every target becomes visible and the progress container gone, with false
     * the reverse; an empty targets array only toggles the progress container.
     */
    public static void toggleViews(boolean showForm, FrameLayout progressBar, View... targets)
    {
        if (showForm)
        {
            for (View target : targets)
            {
                target.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        } else
        {
            progressBar.setVisibility(View.VISIBLE);
            for (View target : targets)
            {
                target.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the shared regular typeface to each layout given; a null element throws.
     */
    public static void setTypefaceForInputs(TextInputLayout... labels)
    {
        Typeface typeface = CommonUtils.getRegularTypeface();
        for (TextInputLayout tf : labels)
        {
            tf.setTypeface(typeface);
        }
    }

    public static void setTypefaceForViews(TextView... views)
    {
        Typeface typeface = CommonUtils.getRegularTypeface();
        for (int i = 0; i < views.length; i++)
        {
            views[i].setTypeface(typeface);
        }
    }

    /**
     * A null view or layout is ignored; otherwise every edit of view clears the layout's error.
     */
    public final void attachErrorClearer(EditText view, TextInputLayout inputLayout)
    {
        if (view != null && inputLayout != null)
        {
            view.addTextChangedListener(new TextInputErrorClearer(inputLayout));
        }
    }

    private final class TextInputErrorClearer implements TextWatcher
    {
        private TextInputLayout inputLayout = null;

        public TextInputErrorClearer(TextInputLayout inputLayout)
        {
            this.inputLayout = inputLayout;
        }

        public final void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        /**
         * Runs on each change, so the error disappears as soon as the user types or deletes
         * anything.
         */
        public final void onTextChanged(CharSequence s, int start, int before, int count)
        {
            inputLayout.setErrorEnabled(false);
            inputLayout.setError(null);
        }

        public final void afterTextChanged(Editable s)
        {
        }
    }

    private final class BackClickListener implements View.OnClickListener
    {
        private BackClickListener()
        {
        }

        /**
         * Reacts only to the toolbar back image and forwards to onBackPressed, so subclasses that
         * override it, such as WebviewActivity, keep their own back handling.
         */
        public final void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.imageViewToolbarBack:
                    onBackPressed();
                    break;
            }
        }
    }

    /**
     * Looks up the toolbar, title and back views in the current layout, so a layout without these
     * ids leaves a null view and the next call on it throws; returns the toolbar it found.
     */
    public final Toolbar setupToolbar(String title)
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(CommonUtils.getColor(R.color.app_color));
        textViewToolbarTittle = (TextView) findViewById(R.id.textViewToolbarTittle);
        textViewToolbarTittle.setTypeface(CommonUtils.getRegularTypeface());
        textViewToolbarTittle.setText(title);
        ImageView imageViewToolbarBack = (ImageView) findViewById(R.id.imageViewToolbarBack);
        imageViewToolbarBack.setVisibility(View.VISIBLE);
        imageViewToolbarBack.setOnClickListener(new BackClickListener());
        return toolbar;
    }

    public final void setToolbarTitle(String title)
    {
        textViewToolbarTittle.setText(title);
    }

    /**
     * Unlike launchScreen, adds no launch flags and passes only coming_from.
     */
    public void openLoginScreen(int comingFrom)
    {
        Intent i = new Intent(this, LoginSignupScreen.class);
        i.putExtra("coming_from", comingFrom);
        startActivity(i);
    }

    /**
     * Codes without a case do nothing. Several codes open the same screen, but the code still
     * travels in coming_from: 5008 and 5011 both open VendorDetailActivity with different
     * coming_from values.
     */
    public final void navigateByCode(int type)
    {
        switch (type)
        {
            case 5001:
                launchScreen(HomeScreen.class, type);
                break;
            case 5004:
                launchScreen(MyCarsActivity.class, type);
                break;
            case 5003:
                launchScreen(HomeScreen.class, type);
                break;
            case 5002:
                launchScreen(HomeScreen.class, type);
                break;
            case 501:
                launchScreen(QuoteRequestListScreen.class, type);
                break;
            case 502:
                launchScreen(QuoteDetailScreen.class, type);
                break;
            case 5008:
                launchScreen(VendorDetailActivity.class, type);
                break;
            case 5011:
                launchScreen(VendorDetailActivity.class, type);
                break;
            case 5015:
                launchScreen(VendorDetailActivity.class, type);
                break;
            case 5010:
                launchScreen(DealsActivity.class, type);
                break;
            case 5013:
                launchScreen(LoginSignupFormScreen.class, type);
                break;
            case 5012:
                launchScreen(HomeScreen.class, type);
                break;
            case 5016:
                launchScreen(HomeScreen.class, type);
                break;
        }
    }

    // Screen name for analytics; an empty name disables tracking for the screen
    protected String getScreenName()
    {
        return "";
    }

    /**
     * A blank or absent notificationId does nothing; otherwise the entry is stamped with the
     * current time in milliseconds and handed to MarkClickedTask.
     */
    public final void handleNotificationIntent()
    {
        String notificationId = getIntent().getStringExtra("notificationId");

        if (!CommonUtils.isBlank(notificationId))
        {
            NotificationEntry entry = new NotificationEntry();
            entry.notificationId = notificationId;
            entry.lastUpdated = System.currentTimeMillis();

            MarkClickedTask task = new MarkClickedTask(entry);
            task.execute();
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // onResume sends screen views through this tracker, so it is set before any resume.
        tracker = AnalyticsHelper.getTracker();

        handleNotificationIntent();
    }

    protected void onDestroy()
    {
        super.onDestroy();
        MessageUtils.hideKeyboard(this);
        // Only destroying a HomeScreen resets the session marker to normal; other screens leave
        // whatever onPause set.
        if (this instanceof HomeScreen)
        {
            RpmApplication.markSessionNormal();
        }
    }

    protected void onPause()
    {
        super.onPause();
        // Every pause marks the session locked, and the next resume sets it pending again.
        RpmApplication.markSessionLocked();
    }

    protected void onResume()
    {
        super.onResume();
        // getScreenName is called twice, so a subclass must return a stable value for the check
        // and the name sent to agree.
        if (!CommonUtils.isBlank(getScreenName()))
        {
            tracker.setScreenName(getScreenName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        RpmApplication.markSessionPending();
    }

    protected void onStart()
    {
        super.onStart();
        // Uses the same non-blank check as onStop, so start and stop reports stay paired as long
        // as the screen name does not change between them.
        if (!CommonUtils.isBlank(getScreenName()))
        {
            GoogleAnalytics.getInstance((Context) this).reportActivityStart(this);
        }
    }

    protected void onStop()
    {
        super.onStop();
        if (!CommonUtils.isBlank(getScreenName())) GoogleAnalytics.getInstance((Context) this).reportActivityStop(this);
    }
}
