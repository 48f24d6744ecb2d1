/*
 * Non-cancelable dialog that asks the user to update the app. It shows the message cached under
 * "update_app_message", or a built-in string when that is blank. Update opens the app's store page
 * and, unless a force update is set, then records the time and dismisses, the same as Skip. Under
 * a force update, Skip is hidden and the dialog stays open after Update. The layout is inflated in
 * onCreateView and wired in onActivityCreated, which depends on that view.
 */
package com.dalvavel.app.settings.update;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.util.CommonUtils;

public final class UpdateDialogFragment extends DialogFragment {

    /**
     * One listener serves both buttons and picks the action by view id.
     */
    private final class UpdateDialogClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonSkip:
                    skipUpdate();
                    break;
                case R.id.buttonUpdate:
                    final String appPackageName = getActivity().getPackageName();
                    try {
                        // The market: URI needs an installed store app. If no activity handles it,
                        // the store's web page is opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("https://play.google.com/store/apps/details?id="
                                        + appPackageName)));
                    }
                    // Checked after the store is launched, so under a force update the dialog is
                    // still showing when the user returns.
                    if (!UserPreferences.isForceUpdate()) {
                        skipUpdate();
                    }
                    break;
            }
        }
    }

    public static UpdateDialogFragment newInstance() {
        return new UpdateDialogFragment();
    }

    /**
     * Records when the dialog was dismissed under "update_dialog_time", then closes it.
     */
    private void skipUpdate() {
        long currentTime = System.currentTimeMillis();
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(RpmApplication.appContext);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("update_dialog_time", currentTime);
        editor.apply();
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // getView returns the layout from onCreateView, which has already run by this point.
        View view = getView();
        TextView textViewMesage = (TextView) view.findViewById(R.id.textViewMessage);
        Button buttonUpdate = (Button) view.findViewById(R.id.buttonUpdate);
        Button buttonSkip = (Button) view.findViewById(R.id.buttonSkip);

        Typeface typeface = CommonUtils.getRegularTypeface();
        textViewMesage.setTypeface(typeface);
        buttonUpdate.setTypeface(typeface);
        buttonSkip.setTypeface(typeface);

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(RpmApplication.appContext);
        String updateMessage = preferences.getString("update_app_message", "");
        String messageToBeShown;
        if (CommonUtils.isBlank(updateMessage)) {
            messageToBeShown =
                    RpmApplication.appContext.getString(R.string.text_app_update);
        } else {
            messageToBeShown = updateMessage;
        }
        textViewMesage.setText(messageToBeShown);

        UpdateDialogClickListener listener = new UpdateDialogClickListener();
        buttonUpdate.setOnClickListener(listener);
        buttonSkip.setOnClickListener(listener);

        // With Skip gone and the dialog non-cancelable, a forced update leaves Update as the only
        // control.
        if (UserPreferences.isForceUpdate()) {
            buttonSkip.setVisibility(View.GONE);
        } else {
            buttonSkip.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Hide the title of the dialog
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Blocks dismissal by the back key. Together with setCanceledOnTouchOutside(false), this
        // means that within this class only skipUpdate closes the dialog.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_upadate_dialog_fragment_layout, container, false);
    }

}
