/*
 * Shows an about screen with styled text, links to the privacy policy and the terms pages, and the
 * installed app's version name. The activity registers itself as the click listener for the two
 * link views. onClick picks a local HTML asset by the clicked view's id and opens it in
 * WebviewActivity through the "webview_url" extra. The version text is read from the package
 * manager once, when the activity is created.
 */
package com.dalvavel.app.dashboard;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.activity.WebviewActivity;
import com.dalvavel.app.util.CommonUtils;

public class AboutUs extends BaseActivity implements View.OnClickListener {

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_about_us_screen);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacypolicy:
                Intent privacyPolicyIntent = new Intent(this, WebviewActivity.class);
                // Both links open the same WebviewActivity and differ only in the asset path, so
                // another page needs its own case with its own path.
                privacyPolicyIntent.putExtra("webview_url", "file:///android_asset/html/PrivacyPolicy.html");
                startActivity(privacyPolicyIntent);
                break;
            case R.id.terms:
                Intent termsAndConditionsIntent = new Intent(this, WebviewActivity.class);
                termsAndConditionsIntent.putExtra("webview_url", "file:///android_asset/html/TermsAndConditions.html");
                startActivity(termsAndConditionsIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setupToolbar(getResources().getString(R.string.title_about_us));

        // The casts have no null checks, so the layout must contain all four ids.
        TextView aboutUs = (TextView) findViewById(R.id.textViewAboutUs);
        TextView privacy = (TextView) findViewById(R.id.privacypolicy);
        TextView terms = (TextView) findViewById(R.id.terms);
        TextView version = (TextView) findViewById(R.id.textViewVersion);

        Typeface typeFace = CommonUtils.getRegularTypeface();
        aboutUs.setTypeface(typeFace);
        privacy.setTypeface(typeFace);
        terms.setTypeface(typeFace);
        version.setTypeface(typeFace);

        privacy.setOnClickListener(this);
        terms.setOnClickListener(this);

        // If the package lookup fails, the exception is only printed and the version view keeps
        // whatever text the layout gives it.
        try {
            version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
