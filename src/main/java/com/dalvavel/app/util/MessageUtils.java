/*
 * User-facing feedback and environment checks: toasts, snackbars, dialogs, keyboard hiding, image
 * loading, and checks for location and Google Play services. Failed Volley requests enter through
 * handleResponse. It sends a 400 body to the callback's error-detail path and everything else to
 * onFailure, while getErrorMessage and showError map exception types to message strings. One
 * static Toast is shared, so a new toast is suppressed while another is on screen. The progress
 * dialog chains a one-shot start animation into a second animation through
 * ProgressAnimationListener.
 */
package com.dalvavel.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.bribetro.network.VolleyManager;
import com.pitzop.app.R;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.contact.ContactDialogFragment;
import com.dalvavel.app.error.AppException;
import com.dalvavel.app.error.DatabaseException;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.ui.ConfirmDialog;
import com.dalvavel.app.ui.ConfirmDialog.ConfirmListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * All common dialogs, toast and snackbar and services check
 */
public final class MessageUtils {

    /**
     * Last toast created. showToast checks whether its view is still on screen before making
     * another.
     */
    private static Toast toast;

    /**
     * To show toast
     * 
     * @param message
     */
    public static void showToast(String message) {
        // A new toast appears only if none exists yet, or the previous one's view is gone or no
        // longer shown. A message sent while one is visible is dropped, not queued.
        if (toast == null || toast.getView() == null || !toast.getView().isShown()) {
            toast = Toast.makeText(RpmApplication.appContext, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * To hide keyboard box
     * 
     * @param context
     */
    public static void hideKeyboard(Context context) {
        // Check if no view has focus:
        View view = ((Activity) context).getCurrentFocus();
        // The context must be an Activity. With no focused view there is no window token to pass,
        // so nothing happens.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) RpmApplication.appContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(
                    ((Activity) context).getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    /**
     * To show snackbar
     * 
     * @param view
     * @param message
     */
    public static void showSnackbar(View view, String message) {
        // Long-duration snackbar anchored to the given view, with no action.
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Stays until it is dismissed or its action is tapped. It is returned so the caller can
     * dismiss it.
     */
    public static Snackbar showSnackbarAction(View view, String message, String action,
            View.OnClickListener clickListener) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(action, clickListener);
        snackbar.show();
        return snackbar;
    }

    /**
     * Same behavior as CommonUtils.getTrimmedText: an empty string for a null field, otherwise the
     * text with its outer whitespace removed.
     */
    public static String getTrimmedText(EditText editText) {
        return (editText != null) ? editText.getText().toString().trim() : "";
    }

    /**
     * To dismiss dialog
     * 
     * @param dialog
     */
    public static void dismissDialog(Dialog dialog) {
        // Accepts null and skips dialogs that are not showing, so it can be called
        // unconditionally, for example on the dialog from showProgressDialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Passes the error details of a failed request to the callback
     * 
     * @param error
     * @param callback
     * @param requestId
     */
    public static void handleResponse(final VolleyError error, final RequestCallback callback,
            final int requestId) {
        // Only a 400 response is read as a validation error whose body is a JSON array of
        // ErrorDetail. Any other status, a missing response or a null error goes to onFailure when
        // a callback exists.
        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 400) {
            ErrorDetail errorDetail[] = null;
            try {
                // A decoding or JSON failure leaves errorDetail null, and the callback still
                // receives onErrorDetailsLoaded with that null, so callbacks must accept it.
                String errorDetailJson = new String(error.networkResponse.data, "utf-8");
                Gson gson = new Gson();
                errorDetail = gson.fromJson(errorDetailJson, ErrorDetail[].class);
            } catch (Exception e) {
                // Error details stay null when the body can't be read
            }
            if (callback != null) {
                callback.onErrorDetailsLoaded(errorDetail, requestId);
            }
        } else if (callback != null) {
            // Logs the status code and body under the "applog" tag before reporting the failure.
            // UTF-8 is a charset every Java runtime supports, so the ignored encoding exception
            // does not occur.
            if (error != null && error.networkResponse != null) {
                try {
                    Log.e("applog", "Response Code : " + error.networkResponse.statusCode + ", Error Message : "
                            + (new String(error.networkResponse.data, "utf-8")));
                } catch (UnsupportedEncodingException e) {
                }
            }
            // The error is passed on unchanged and may be null.
            callback.onFailure(error, requestId);
        }
    }

    /**
     * To get error message
     * 
     * @param exception
     * @return
     */
    public static String getErrorMessage(Exception exception) {
        String message;
        // The checks run in order: Volley timeout, then Volley network error, then app exceptions
        // that carry their own message field, and finally a generic technical-error string for
        // everything else.
        if (exception instanceof TimeoutError) {
            message = RpmApplication.appContext.getString(R.string.error_time_out_error);
        } else if (exception instanceof NetworkError) {
            message = RpmApplication.appContext.getString(R.string.error_netwrok_error);
        } else if ((exception instanceof DatabaseException) || (exception instanceof AppException)) {
            message = ((AppException) exception).message;
        } else {
            message = RpmApplication.appContext.getString(R.string.error_tech_error);
        }
        return message;
    }

    /**
     * To show error message
     * 
     * @param exception
     * @param view
     */
    public static void showError(Exception exception, View view) {
        // Same mapping as getErrorMessage, shown as a long snackbar on the given view.
        String message;
        if (exception instanceof TimeoutError) {
            message = RpmApplication.appContext.getString(R.string.error_time_out_error);
        } else if (exception instanceof NetworkError) {
            message = RpmApplication.appContext.getString(R.string.error_netwrok_error);
        } else if ((exception instanceof DatabaseException) || (exception instanceof AppException)) {
            message = ((AppException) exception).message;
        } else {
            message = RpmApplication.appContext.getString(R.string.error_tech_error);
        }
        showSnackbar(view, message);
    }

    /**
     * Shows the text from joinMessages as a long snackbar.
     */
    public static void showErrorMessages(final ErrorDetail[] errorObjects, View view) {
        String message = joinMessages(errorObjects);
        showSnackbar(view, message);
    }

    public static String joinMessages(final ErrorDetail[] errorObjects) {
        StringBuilder messages = new StringBuilder();
        if (errorObjects != null && errorObjects.length > 0) {
            // Only the first element's message is used. A null or empty array yields an empty
            // string.
            messages.append(errorObjects[0].message);
        }
        return messages.toString();
    }

    /**
     * To call the contact number, or to show a list for multiple contact numbers
     * 
     * @param contactNumbers
     * @param decorView
     * @param fragmentManager
     * @param context
     */
    public static void showContactOptions(final String contactNumbers, final View decorView,
            final FragmentManager fragmentManager, final Context context) {
        ArrayList<String> contactList = new ArrayList<>();
        // StringTokenizer skips empty tokens, so "" gives zero numbers and "a,,b" gives two.
        // Tokens are not trimmed.
        StringTokenizer tokens = new StringTokenizer(contactNumbers, ",");
        while (tokens.hasMoreTokens()) {
            contactList.add(tokens.nextToken());
        }
        int count = contactList.size();
        // Zero numbers shows a snackbar, and one number opens the dialer directly through
        // CommonUtils.callNumber. Two or more open ContactDialogFragment with the list, under the
        // tag "contact".
        if (count == 0) {
            MessageUtils.showSnackbar(decorView, "No Contact number available");
        } else if (count == 1) {
            CommonUtils.callNumber(contactList.get(0), context);
        } else {
            ContactDialogFragment contactFrag = ContactDialogFragment.newInstance(contactList);
            contactFrag.show(fragmentManager, "contact");
        }
    }

    /**
     * To load image
     * 
     * @param logoUrl
     * @param imageView
     * @param size
     * @param defaultImageResId
     */
    public static void loadImage(final String logoUrl, ImageView imageView, int size,
            int defaultImageResId) {
        // A null or blank URL shows the default image at once, with no request.
        if (CommonUtils.isBlank(logoUrl)) {
            imageView.setImageResource(defaultImageResId);
        } else {
            // Get the ImageLoader through your singleton class.
            ImageLoader imageLoader = VolleyManager.getInstance(RpmApplication.appContext)
                    .getImageLoader();
            // size is a dimension resource id. Its pixel value, truncated to int, is used for both
            // width and height. The default image serves as both the loading image and the error
            // image.
            int w = (int) RpmApplication.appContext.getResources().getDimension(size);
            int h = (int) RpmApplication.appContext.getResources().getDimension(size);
            imageLoader.get(logoUrl,
                    ImageLoader.getImageListener(imageView, defaultImageResId, defaultImageResId), w, h);
        }
    }

    /**
     * To check location is enabled or not
     * 
     * @return
     */
    public static boolean isLocationEnabled() {
        // Either provider being enabled counts as enabled. Each check has its own try block, so an
        // exception from one provider leaves only its own flag false.
        boolean gps_enabled = false;
        boolean network_enabled = false;
        LocationManager lm = (LocationManager) RpmApplication.appContext
                .getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        return gps_enabled || network_enabled;
    }

    /**
     * To check play services are available or not
     * 
     * @return
     */
    public static boolean checkPlayServices(final FragmentActivity activity, final boolean showDialog,
            final String title, final String message, String positiveButtonText,
            String negativeButtontext) {
        // resultCode is final so the dialog listener can later use it to request the resolution
        // intent.
        final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();

        final int resultCode = availability.isGooglePlayServicesAvailable(activity);
        boolean isServicesAvailable = true;
        // SUCCESS returns true at once. The five listed failure codes return false, showing a
        // dialog first when showDialog is set. Any other code leaves isServicesAvailable true.
        switch (resultCode) {
            case ConnectionResult.SUCCESS:
                return true;
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_UPDATING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                isServicesAvailable = false;
                if (showDialog) {
                    // Show message dialog
                    ConfirmListener listener = new ConfirmListener() {

                        @Override
                        public void onResult(HashMap<String, Object> map, boolean result) {
                            if (result) {
                                // When the user confirms, sends Play services' resolution intent
                                // for this result code with request code 101. A cancelled intent
                                // is only printed.
                                final PendingIntent intent = availability.getErrorResolutionPendingIntent(
                                        activity, resultCode, 101);
                                try {
                                    intent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    // ConfirmDialog gets the listener, a null map, the caller's title, message and
                    // button texts, and true as its last flag. It is shown through the activity's
                    // support fragment manager with an empty tag.
                    ConfirmDialog dialog = ConfirmDialog.newInstance(listener, null, title,
                            message, positiveButtonText, negativeButtontext, true);
                    dialog.show(activity.getSupportFragmentManager(), "");
                }
                break;
        }
        return isServicesAvailable;
    }

    /**
     * To show progress dialog
     * 
     * @param context
     * @return
     */
    public static Dialog showProgressDialog(Context context) {
        // The dialog cannot be cancelled, so the caller must close it, for example with
        // dismissDialog.
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.progress_dialog_layout);
        dialog.setCancelable(false);
        // Looks up the platform title divider by name at runtime. If no view is found for it, the
        // divider step is skipped.
        int dividerId = dialog.getContext().getResources()
                .getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null)
            divider.setBackgroundColor(Color.TRANSPARENT);
        // A transparent window background leaves only the layout's content visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView needle = (ImageView) dialog.findViewById(R.id.imageViewNeedle);
        Animation startAnimation = AnimationUtils.loadAnimation(RpmApplication.appContext,
                R.anim.progress_anim_start);
        // The listener starts the second progress animation when this start animation ends, so the
        // two play in sequence on the needle.
        startAnimation.setAnimationListener(new ProgressAnimationListener(needle));
        needle.startAnimation(startAnimation);
        dialog.show();
        return dialog;
    }

    /**
     * Starts the repeating progress animation once the start animation ends
     */
    private static final class ProgressAnimationListener implements Animation.AnimationListener {
        /**
         * Needle view that receives the second animation.
         */
        ImageView imageView = null;

        ProgressAnimationListener(ImageView imageView) {
            this.imageView = imageView;
        }

        int repeatCount = 0;

        @Override
        public void onAnimationEnd(Animation animation) {
            System.out.println("onAnimationEnd");
            // Load second animation here
            Animation repeat = AnimationUtils.loadAnimation(RpmApplication.appContext,
                    R.anim.progress_anim);
            // The second animation gets no listener, so this listener is not called for it and the
            // chain stops after one handoff.
            repeat.setAnimationListener(null);
            imageView.startAnimation(repeat);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Writes to standard output only. How often the animation repeats is set by the
            // animation resource.
            System.out.println("onAnimationRepeat : " + repeatCount);

        }

        @Override
        public void onAnimationStart(Animation animation) {
            System.out.println("onAnimationStart");
        }

    };
}
