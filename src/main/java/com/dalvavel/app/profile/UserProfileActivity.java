/*
 * Shows the user's profile, lets them switch into an edit mode to change and save it, and lets
 * them pick or remove a profile photo. Data arrives through a loader, started either by the expiry
 * check or after a network refresh (request type 6), and onProfileLoaded fills the views and keeps
 * the loaded email, mobile and their verification flags. Saving sends request type 5. On success,
 * a chosen local photo is uploaded as request type 26, and SaveProfileTask writes that response
 * into the profile content provider before exitEditMode refreshes again. Photo removal goes
 * through request type 39 or a local file delete, and both end in resetProfileImage.
 * ProfileRequestCallback is the one callback for every request and owns the shared progress
 * dialog, while imagePath, imageUrl and imageName carry photo state across these steps and across
 * recreation.
 */
package com.dalvavel.app.profile;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.bribetro.network.VolleyManager;
import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.analytics.InputValidator;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.authenticate.MobileNumberScreen;
import com.dalvavel.app.config.ConstantFlags;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.common.helper.expirydb.callback.ExpiryCountCallback;
import com.dalvavel.app.common.helper.sync.ClearUserTask;
import com.dalvavel.app.common.helper.sync.UserUpdater;
import com.dalvavel.app.common.helper.sync.model.UserData;
import com.dalvavel.app.common.model.Attachment;
import com.dalvavel.app.common.ui.RoundNetworkImageView;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.download.FileListResponse;
import com.dalvavel.app.download.image.BitmapListener;
import com.dalvavel.app.download.image.BitmapLoadTask;
import com.dalvavel.app.download.image.FileDeleteListener;
import com.dalvavel.app.download.image.FileDeleteTask;
import com.dalvavel.app.permission.PermissionHelper;
import com.dalvavel.app.permission.PermissionRequest;
import com.dalvavel.app.photoupload.ImageCaptureActivity;
import com.dalvavel.app.profile.model.ProfileUpdateRequest;
import com.dalvavel.app.profile.model.ProfileUpdateResponse;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click, touch, date and profile callback. Edit mode is a flag plus view
 * state, so the flag must be set through enterEditMode or exitEditMode to keep the toolbar and
 * fields in step.
 */
public class UserProfileActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        DatePickerFragment.DateSetCallback, ProfileCallback {

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate. Each value must be written and read
     * under the same key, or the restored value falls back to false or null.
     */
    private final String keyIsEdit = "isEdit";
    private final String keyIsProfileImgAvail = "isProfileImgAvail";
    private final String keyImgPath = "imgPath";
    private final String keyImgUrl = "imgUrl";
    private final String keyImgName = "imgName";
    private RoundNetworkImageView profileImageView;
    private ImageView uploadIndicator;
    /**
     * imagePath is a local file chosen for upload, and is empty after a reset. imageUrl and
     * imageName describe the photo already on the server. Removal and saving branch on which of
     * these is non-blank.
     */
    private String imagePath = null, imageUrl = null, imageName = null;
    /**
     * restoredFromState is set only when a saved Bundle exists, and it suppresses the expiry check
     * in onCreate.
     */
    private boolean isEditMode, hasProfileImage, restoredFromState;
    private TextView changePasswordButton;
    private Dialog progressDialog;
    private CoordinatorLayout rootLayout;
    private EditText nameEditText, emailEditText, mobileEditText, birthDateEditText, aboutEditText;
    private TextView verifyEmailText,verifyMobText;
    private Spinner genderSpinner;
    private GenderSpinnerAdapter genderAdapter;
    private FrameLayout noInternetLayout;
    private NestedScrollView scrollView;
    private ProfileRequestCallback requestCallback;
    /**
     * Snapshot of the loaded email and mobile and their verification flags. Saving compares these
     * against the edited text to decide whether the save may go ahead.
     */
    private String originalEmail = null, originalMobile = null;
    private boolean isEmailVerified = false, isMobileVerified = false;
    /**
     * Reacts to the expiry check started in onCreate. A count of 1 clears the stored user and
     * fetches the profile from the network, a count of 2 loads the stored profile through the
     * loader, and any other count does nothing.
     */
    private final class ExpiryCallback implements ExpiryCountCallback {

        @Override
        public final void onExpiredCount(int expiredCount) {
            if (expiredCount == 1) {
                new UserUpdater();
                new ClearUserTask().execute();
                refreshProfile();
            } else if (expiredCount == 2) {
                getSupportLoaderManager().initLoader(0, null, new ProfileLoaderCallbacks(UserProfileActivity.this));
            }
        }
    }
    /**
     * Applies one on/off state to every interaction flag of the gender spinner and sets its
     * background. In view mode the spinner therefore can neither be focused nor opened.
     */
    private void setGenderSpinnerState(boolean state, Drawable background) {
        genderSpinner.setFocusable(state);
        genderSpinner.setFocusableInTouchMode(state);
        genderSpinner.setClickable(state);
        CommonUtils.setBackground(genderSpinner, background);
        genderSpinner.setEnabled(state);
    }
    /**
     * Makes an EditText editable or read-only without disabling it. View mode passes a null
     * background.
     */
    private static void setEditTextState(boolean state, EditText editText, Drawable background) {
        editText.setClickable(state);
        editText.setFocusable(state);
        editText.setFocusableInTouchMode(state);
        editText.setCursorVisible(state);
        CommonUtils.setBackground(editText, background);
    }
    /**
     * With available false both actions are hidden, which happens while the offline layout is
     * shown. Otherwise exactly one of edit and save is visible, chosen by isEditMode, so callers
     * must set isEditMode first.
     */
    private void updateMenuItems(boolean available) {
        if (available) {
            if (isEditMode) {
                toolbar.getMenu().findItem(R.id.editProfile).setVisible(false);
                toolbar.getMenu().findItem(R.id.saveProfile).setVisible(true);
            } else {
                toolbar.getMenu().findItem(R.id.editProfile).setVisible(true);
                toolbar.getMenu().findItem(R.id.saveProfile).setVisible(false);
            }
        } else {
            toolbar.getMenu().findItem(R.id.editProfile).setVisible(false);
            toolbar.getMenu().findItem(R.id.saveProfile).setVisible(false);
        }
    }
    /**
     * Email and mobile fill the row while editing and wrap their text in view mode, where the
     * verification icon sits at the end of the text.
     */
    private void setFieldWidths(int width) {
        ViewGroup.LayoutParams emailParams =
                emailEditText.getLayoutParams();
        emailParams.width = width;
        emailEditText.setLayoutParams(emailParams);

        ViewGroup.LayoutParams mobileParams =
                mobileEditText.getLayoutParams();
        mobileParams.width = width;
        mobileEditText.setLayoutParams(mobileParams);
    }
    /**
     * Sets the flag first so that updateMenuItems shows save instead of edit, then gives the text
     * fields edit-style backgrounds and makes them editable.
     */
    private void enterEditMode() {
        isEditMode = true;
        updateMenuItems(true);

        // The name is left-aligned for typing and centred again in exitEditMode.
        nameEditText.setGravity(Gravity.LEFT);
        setEditTextState(true, nameEditText, CommonUtils.getDrawable(R.drawable.selector_material_edit_text_white));
        setEditTextState(true, emailEditText, CommonUtils.getDrawable(R.drawable.selector_material_edit_text));
        setEditTextState(true, mobileEditText, CommonUtils.getDrawable(R.drawable.selector_material_edit_text));
        setEditTextState(true, aboutEditText, CommonUtils.getDrawable(R.drawable.selector_material_edit_text));

        // The upload indicator appears only when a photo exists. Tapping the image opens the
        // capture screen through onClick.
        if (hasProfileImage) {
            uploadIndicator.setVisibility(View.VISIBLE);
        } else {
            uploadIndicator.setVisibility(View.GONE);
        }
        profileImageView.setOnClickListener(this);

        // Birth date is wired to a click listener that opens the date picker, rather than being
        // made typeable through setEditTextState.
        birthDateEditText.setClickable(true);
        birthDateEditText.setOnClickListener(this);
        CommonUtils.setBackground(birthDateEditText, CommonUtils.getDrawable(R.drawable.selector_material_edit_text));

        setFieldWidths(ViewGroup.LayoutParams.MATCH_PARENT);

        setGenderSpinnerState(true, CommonUtils.getDrawable(R.drawable.shape_spinner_gender));
        // Verification icons, the verify/add links and the change-password button are hidden while
        // editing. The icons and links come back only when onProfileLoaded runs after a refresh.
        emailEditText.setCompoundDrawables(null, null, null, null);
        mobileEditText.setCompoundDrawables(null, null, null, null);
        verifyEmailText.setVisibility(View.GONE);
        verifyMobText.setVisibility(View.GONE);
        changePasswordButton.setVisibility(View.GONE);
    }
    /**
     * Runs after a successful save. It returns all fields to read-only, hides the upload indicator
     * and detaches the image and birth date listeners.
     */
    private void exitEditMode() {
        isEditMode = false;
        updateMenuItems(true);
        nameEditText.setGravity(Gravity.CENTER_HORIZONTAL);
        setEditTextState(false, nameEditText,null);
        setEditTextState(false, emailEditText,null);
        setEditTextState(false, mobileEditText,null);
        setEditTextState(false, birthDateEditText,null);
        setEditTextState(false, aboutEditText,null);
        birthDateEditText.setOnClickListener(null);
        uploadIndicator.setVisibility(View.GONE);
        profileImageView.setOnClickListener(null);
        setFieldWidths(ViewGroup.LayoutParams.WRAP_CONTENT);

        setGenderSpinnerState(false, null);

        changePasswordButton.setVisibility(View.VISIBLE);

        // A photo taken through the capture screen is written under the temp directory, which
        // openImageCapture passes as savedPhotoPath. The file is deleted asynchronously, and
        // ProfileImageErrorHandler resets the image state whether or not the delete succeeds.
        if (!CommonUtils.isBlank(imagePath) && imagePath.contains(CommonUtils.getTempDirectory())) {
            new FileDeleteTask(new ProfileImageErrorHandler(), 39).execute(imagePath, "");
        }
        // The refresh reloads the saved profile, replacing the default image set by the reset with
        // the server copy. Its type 6 response dismisses the progress dialog, which this path
        // leaves open.
        MessageUtils.showSnackbar(rootLayout, getString(R.string.success_update_profile));
        refreshProfile();
    }
    /**
     * Falls back to the default picture and clears both the server URL and the local path. After
     * this the capture screen no longer offers removal, and a save will not upload.
     */
    private void resetProfileImage() {
        profileImageView.setImageDrawable(CommonUtils.getDrawable(R.drawable.img_default_user));
        imageUrl = null;
        uploadIndicator.setVisibility(View.GONE);
        imagePath = "";
        hasProfileImage = false;
    }
    /**
     * Launches the capture screen with request code 1007, which onActivityResult handles. The
     * 1048576-byte limit passed here is the same limit checked there, and removal is offered only
     * when a server URL or a local path exists.
     */
    private void openImageCapture() {
        Intent intent = new Intent(this, ImageCaptureActivity.class);
        intent.putExtra("imageNameKey", "profile.jpeg");
        intent.putExtra("savedPhotoPath", CommonUtils.getTempDirectory());
        intent.putExtra("maxPhotoSize", 1048576L);
        intent.putExtra("showRemoveOption", !CommonUtils.isBlank(imageUrl) || !CommonUtils.isBlank(imagePath));
        startActivityForResult(intent, 1007);
    }

    /**
     * Fills every view from the loaded user record and switches the screen back from the offline
     * layout.
     */
    @Override
    public final void onProfileLoaded(UserData user) {
        updateMenuItems(true);
		toggleViews(ConstantFlags.enabled, noInternetLayout, scrollView );
        // These snapshots feed the save check in MenuItemClickListener. A verified flag is true
        // only for the value 1.
        originalEmail = CommonUtils.trimSafe(user.email);
        originalMobile = CommonUtils.trimSafe(user.mobileNumber);
        isEmailVerified = user.emailVerified == 1 ? true : false;
        isMobileVerified = user.mobileVerified == 1 ? true : false;
        nameEditText.setText(CommonUtils.trimSafe(user.firstName));
        emailEditText.setText(originalEmail);
        mobileEditText.setText(originalMobile);
		imageName = user.image != null ? CommonUtils.trimSafe(user.image.name) : "";
		imageUrl = user.image != null ? CommonUtils.trimSafe(user.image.url) : "" ;
		// hasProfileImage follows whether a non-blank URL came back, and it controls the upload
		// indicator in edit mode.
		if(CommonUtils.isBlank(imageUrl)){
			hasProfileImage =  false;
		}else{
			hasProfileImage = true;
		}
        String imgUrl = "dummy";

        if (user.image != null && !CommonUtils.isBlank(user.image.url)) {
            imageUrl = CommonUtils.trimSafe(user.image.url);
			imageName = CommonUtils.trimSafe(user.image.name);
            imgUrl = imageUrl;
        }
        // The image is fetched through the shared Volley image loader. The default and error
        // images set in onCreate stand in when nothing loads.
        profileImageView.setImageUrl(imgUrl, VolleyManager.getInstance(this).getImageLoader());

        // Each contact field has three looks. A blank value shows the add-now link with no icon,
        // an unverified value shows the not-verified icon and the verify-now link, and a verified
        // value shows only the verified icon.
        if (!CommonUtils.isBlank(user.email)) {
            if ( user.emailVerified == 1) {
                emailEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, CommonUtils.getDrawable(R.drawable.img_verified), null);
                verifyEmailText.setVisibility(View.GONE);
            } else {
                emailEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, CommonUtils.getDrawable(R.drawable.img_not_verified), null);
                verifyEmailText.setText(getString(R.string.label_verify_now));
                verifyEmailText.setVisibility(View.VISIBLE);
            }
        } else {
            verifyEmailText.setText(getString(R.string.label_add_now));
            verifyEmailText.setVisibility(View.VISIBLE);
            emailEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        if (!CommonUtils.isBlank(user.mobileNumber)) {
            if ( user.mobileVerified == 1) {
                mobileEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, CommonUtils.getDrawable(R.drawable.img_verified), null);
                verifyMobText.setVisibility(View.GONE);
            } else {
                mobileEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, CommonUtils.getDrawable(R.drawable.img_not_verified), null);
                verifyMobText.setText(getString(R.string.label_verify_now));
                verifyMobText.setVisibility(View.VISIBLE);
            }
        } else {
            verifyMobText.setText(getString(R.string.label_add_now));
            verifyMobText.setVisibility(View.VISIBLE);
            mobileEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Once the user has a gender, the hint entry at position 0 is removed, but only while all
        // three entries are listed, so repeated loads never drop a real option. Afterwards
        // position 0 is male and 1 is female; for example, gender 1 selects position 1, the female
        // entry. Gender 0 selects position 0, which is the hint while it is still listed.
        if (user.gender != 0) {
            if (genderAdapter.items.size() == 3) {
                genderAdapter.items.remove(0);
                genderAdapter.notifyDataSetChanged();
            }
            switch(user.gender){
                case 2:
                    genderSpinner.setSelection(0);
                    break;
                case 1:
                    genderSpinner.setSelection(1);
                    break;
            }
        } else {
            genderSpinner.setSelection(0);
        }

        // The server sends dates as yyyy-MM-dd and the field shows dd MMM yyyy. For example,
        // 1990-04-07 becomes 07 Apr 1990 in an English locale, and saving converts it back.
        String date = CommonUtils.reformatDate("yyyy-MM-dd", "dd MMM yyyy", user.birthDate);
        birthDateEditText.setText(date);
        aboutEditText.setText(CommonUtils.trimSafe(user.about));
    }
    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_my_pofile_screen);
    }
    /**
     * Request type 6 reports to ProfileRequestCallback. Success starts the profile loader and a
     * network failure switches to the offline layout. It runs after an expiry, on retry, after
     * saving and when a verify screen returns.
     */
    public final void refreshProfile() {
        RequestFactory.createRequest(6, requestCallback).execute();
    }

    /**
     * Handles three outcomes: the change-password screen (request 1005) returning 1004, a photo
     * captured by request 1007, and result code 1021 from any request, which clears the photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1005 && resultCode == 1004) {
                MessageUtils.showSnackbar(rootLayout, getString(R.string.success_change_password));
        }else {
            if (resultCode == RESULT_OK && requestCode == 1007) {
                if (data != null) {
                    String fileName = data.getStringExtra("savedPhotoPath");
                    File photo = new File(fileName);
                    // The file must exist and be strictly under 1048576 bytes. A file of exactly
                    // 1048576 bytes is rejected with the crop error.
                    boolean sizeAllowed = photo.exists() && photo.length() < 1048576L;

                    if (sizeAllowed) {
                        // The path is kept for upload on a later save. The bitmap is decoded off
                        // the main thread at the rounded view's pixel size and only displayed, so
                        // nothing is sent yet.
                        imagePath = fileName;

                        int imageSize = (int) getResources().getDimension(R.dimen.profile_rounded_imageview_size);
                        (new BitmapLoadTask(new ProfileImageCallback(), imageSize, imageSize)).execute(fileName, "");
                    } else {
                        MessageUtils.showSnackbar(rootLayout, getString(R.string.error_photo_crop));
                    }
                }
            } else if (resultCode == 1021) {
                // A server photo is removed with request type 39, which needs both its name and
                // its URL; with a URL but no name nothing happens. A local temp file is deleted
                // and the handler then resets the view, and any other local path is simply reset.
                if (!CommonUtils.isBlank(imageUrl)) {
                    String fileName = "";

                    if ( !CommonUtils.isBlank(imageName) && !CommonUtils.isBlank(imageUrl)) {
                        fileName = imageName ;
						RequestFactory.createRequest(39, requestCallback).execute(fileName , "http://api.app.example/v1/user/image");
                    }
                } else if (!CommonUtils.isBlank(imagePath)) {
                    if (imagePath.contains(CommonUtils.getTempDirectory())) {
                        new FileDeleteTask(new ProfileImageErrorHandler(), 39).execute(imagePath, "");
                    } else {
                        resetProfileImage();
                    }
                }
            }
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Request code 1005 pairs with the result check in onActivityResult.
            case R.id.buttonChangePassword:
                AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click), getString(R.string.ga_action_change_password), getString(R.string.ga_label_change_password));
                Intent intent = new Intent( this,ChangePasswordScreen.class);
                startActivityForResult(intent , 1005);
                break;
            case R.id.roundedImageView:
                AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click), getString(R.string.ga_action_edit_profile_pic), getString(R.string.ga_label_edit_profile_pic));
                // When the helper returns true, the capture screen opens at once. Otherwise the
                // outcome arrives in onRequestPermissionsResult under code 102, which opens the
                // capture screen on grant.
                if (PermissionHelper.requestPermissionIfNeeded(new PermissionRequest(Manifest.permission.READ_EXTERNAL_STORAGE,
                        102, getString(R.string.msg_permission_storage_media_rationale), null), this)) {

                    openImageCapture();

                }
                break;

            // Both verify links open the same screen, with is_email set to 2 for email and 1 for
            // mobile. In both cases the value travels in the mobile extra, and coming_from 504
            // matches the check in onNewIntent.
            case R.id.textViewVerifyEmail:
                Intent in = new Intent(this, MobileNumberScreen.class);
                in.putExtra("coming_from", 504);
                in.putExtra("is_email", 2);
                in.putExtra("mobile", emailEditText.getText().toString().trim());
                startActivity(in);

                break;

            case R.id.textViewVerifyMob:
                Intent mobIntent = new Intent(this, MobileNumberScreen.class);
                mobIntent.putExtra("coming_from", 504);
                mobIntent.putExtra("is_email", 1);
                mobIntent.putExtra("mobile", mobileEditText.getText().toString().trim());
                startActivity(mobIntent);

                break;

            // The picker is seeded with the current text and returns its choice through
            // onDateChosen.
            case R.id.editTextBirthDate:
                MessageUtils.hideKeyboard(this);
                DatePickerFragment.newInstance(this, birthDateEditText.getText().toString().trim()).show(getSupportFragmentManager(), "");
                break;

            case R.id.buttonRetry:
                refreshProfile();
				break;
        }
    }
    /**
     * Saving parses this field as dd MMM yyyy, so the picker's text has to use that format.
     */
    @Override
    public final void onDateChosen(String date) {
        birthDateEditText.setText(date);
    }

    /**
     * Builds the views, restores photo and edit state after recreation, and starts the data load
     * only on first creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // These values are restored before the views exist. enterEditMode further down then
        // reapplies edit mode to the views.
        if (savedInstanceState != null) {
            restoredFromState = true;
            isEditMode = savedInstanceState.getBoolean(keyIsEdit);
            hasProfileImage = savedInstanceState.getBoolean(keyIsProfileImgAvail);
            imagePath = savedInstanceState.getString(keyImgPath);
            imageName = savedInstanceState.getString(keyImgName);
            imageUrl  = savedInstanceState.getString(keyImgUrl);
        }
        toolbar = setupToolbar(getResources().getString(R.string.tittle_my_profile));
        toolbar.inflateMenu(R.menu.user_pofile_menu);
        toolbar.setOnMenuItemClickListener(new MenuItemClickListener());
        toolbar.getBackground().setAlpha(0);

        profileImageView = (RoundNetworkImageView) findViewById(R.id.roundedImageView);
        profileImageView.setDefaultImageResId(R.drawable.img_default_user);
        profileImageView.setErrorImageResId(R.drawable.img_default_user);

        uploadIndicator = (ImageView) findViewById(R.id.uploadIndicator);
        rootLayout = (CoordinatorLayout) findViewById(R.id.activity_user_profile);
        scrollView = (NestedScrollView) findViewById(R.id.scrollViewUserProfile);
        nameEditText = (EditText) findViewById(R.id.editTextName);
        emailEditText = (EditText) findViewById(R.id.editTextEmailId);
        mobileEditText = (EditText) findViewById(R.id.editTextMobile);
        birthDateEditText = (EditText) findViewById(R.id.editTextBirthDate);
        aboutEditText = (EditText) findViewById(R.id.editTextAbout);
        verifyEmailText = (TextView) findViewById(R.id.textViewVerifyEmail);
        verifyMobText = (TextView) findViewById(R.id.textViewVerifyMob);
        genderSpinner = (Spinner) findViewById(R.id.spinnerGender);
        changePasswordButton = (TextView) findViewById(R.id.buttonChangePassword);
        changePasswordButton.setOnClickListener(this);
        TextView tv_label_email = (TextView) findViewById(R.id.tvLabelEmail);
        TextView tv_label_mob = (TextView) findViewById(R.id.tvLabelMob);
        TextView tv_label_gender = (TextView) findViewById(R.id.tvLabelGender);
        TextView tv_label_BirthDate = (TextView) findViewById(R.id.tvLabelBirthDate);
        TextView tv_label_about= (TextView) findViewById(R.id.tvLabelAbout);

        verifyEmailText.setOnClickListener(this);
        verifyMobText.setOnClickListener(this);
        noInternetLayout = (FrameLayout) findViewById(R.id.frameLayoutNoInternet);
        Button retryButton = (Button) findViewById(R.id.buttonRetry);
        retryButton.setOnClickListener(this);
        genderSpinner.setOnTouchListener(this);

        TextView no_internet_textView = (TextView) findViewById(R.id.textViewNoInternet);
        // All these views share the regular typeface. The two verify links are switched to bold
        // afterwards, so that step must come after the loop.
        TextView[] textViews = {nameEditText, emailEditText, mobileEditText, changePasswordButton, birthDateEditText, aboutEditText,
                verifyEmailText , verifyMobText, retryButton, no_internet_textView, tv_label_email, tv_label_gender, tv_label_mob , tv_label_BirthDate , tv_label_about};
		Typeface regularTypeface = CommonUtils.getRegularTypeface();
        final int textViewLength = textViews.length;
        for (int count = 0; count < textViewLength; count++) {
            textViews[count].setTypeface(regularTypeface);
        }
        verifyEmailText.setTypeface(CommonUtils.getBoldTypeface());
        verifyMobText.setTypeface(CommonUtils.getBoldTypeface());
        requestCallback = new ProfileRequestCallback();
        updateMenuItems(true);

        // The spinner stays disabled until enterEditMode enables it.
        genderAdapter = new GenderSpinnerAdapter();
        genderSpinner.setAdapter(genderAdapter);
        genderSpinner.setEnabled(false);
        // Edit mode is restored only once the views and the toolbar exist
        if (isEditMode) {
            enterEditMode();
        }
        // Skipped after recreation, so a restored screen does not rerun the expiry check or its
        // load.
        if ( !restoredFromState) {
            ExpiryHelper expiryHelper = new ExpiryHelper();
            expiryHelper.checkExpiry(new ExpiryCallback(), "profile", "" , 0L);
        }
    }

    /**
     * An incoming intent with coming_from 504, the value the verify launches set, triggers a
     * refetch so the new verification state shows.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int coming_from = intent.getIntExtra("coming_from", 0);
        if ( coming_from == 504) {
            refreshProfile();
        }
    }

    /**
     * Handles only code 102, the storage permission requested before photo capture.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImageCapture();
                } else {
                    // After a denial, false here means the system will no longer show the prompt.
                    // The snackbar therefore offers a shortcut to this app's details page in
                    // system settings.
                    boolean showRationale = android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (!showRationale) {
                        MessageUtils.showSnackbarAction(rootLayout, getString(R.string.msg_permission_enable_storage_permission), getString(R.string.action_settings), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Saves the edit flag and the three photo fields. The form text itself is not written here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(keyIsEdit, isEditMode);
        outState.putBoolean(keyIsProfileImgAvail, hasProfileImage);
        outState.putString(keyImgUrl, imageUrl);
        outState.putString(keyImgPath, imagePath);
        outState.putString(keyImgName, imageName);
    }
    /**
     * Hides the keyboard when a finger lifts from the spinner. It returns false so the spinner
     * still handles the touch and opens.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            MessageUtils.hideKeyboard(this);
        }
        return false;
    }
    /**
     * Shows the decoded local photo. A null bitmap or a decode error leaves the current image in
     * place.
     */
    private final class ProfileImageCallback implements BitmapListener {

        @Override
        public final void onBitmapLoaded(Object object, int identifier) {
            Bitmap bitmap = (Bitmap) object;
            if (bitmap != null) {
                profileImageView.setImageBitmap(bitmap);
            }
        }

        @Override
        public final void onBitmapError(int identifier) {
        }
    }
    /**
     * Both outcomes reset the photo, so even a failed delete of the temp file clears the screen's
     * photo state.
     */
    private final class ProfileImageErrorHandler implements FileDeleteListener {

        @Override
        public final void onDeleteSuccess(int identifier) {
            resetProfileImage();
        }

        @Override
        public final void onDeleteFailure(int identifier) {
            resetProfileImage();
        }
    }
    /**
     * Writes the photo name and URL into the local profile record off the main thread. After an
     * upload, a FileListResponse is the first argument and its first file's name and URL are
     * stored. After a removal there is no argument and empty strings are stored. result records
     * which case ran, and error keeps any exception for onPostExecute.
     */
    private final class SaveProfileTask extends AsyncTask<Object, Void, Object> {
        ResponseItem result = null;
        Exception error = null;

        @Override
        protected final Object doInBackground(Object... args) {
            try {
                String profileImageName = "";
                String profileImageUrl = "";
                ContentValues values = new ContentValues();
                if (args != null && args.length > 0 && args[0] != null) {
                    FileListResponse fileListResponse = (FileListResponse) args[0];
                    result = fileListResponse;

                    // Only the first attachment is used. A null or empty list keeps both values
                    // empty.
                    Attachment[] file = fileListResponse.files;
                    if( file != null && file.length > 0){

                    profileImageName = CommonUtils.trimSafe(file[0].name) ;
                    profileImageUrl = CommonUtils.trimSafe(file[0].url) ;

                    }

                }
                values.put("profile_image_url", profileImageUrl);
                values.put("profile_image_name", profileImageName);
                RpmApplication.appContext.getContentResolver().update(ProviderUris.profileUri, values, null, null);

            } catch (Exception error) {
                this.error = error;
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (error == null) {
                // A non-null result means an upload: status success finishes editing, and any
                // other status reports failure. A null result means a removal: the dialog closes,
                // the image resets and the stored image preference is cleared.
                if (this.result != null){

					FileListResponse fileListResponse = (FileListResponse) this.result;

                if (fileListResponse != null && fileListResponse.status.equalsIgnoreCase("success")) {
					exitEditMode();
				}else{
						MessageUtils.showSnackbar(rootLayout, getString(R.string.profile_not_updated));
						MessageUtils.dismissDialog(progressDialog);
					}
				}else{
					MessageUtils.dismissDialog(progressDialog);
					MessageUtils.showSnackbar(rootLayout, getString(R.string.success_photo_delete));
					resetProfileImage( );

					SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(RpmApplication.appContext);
					SharedPreferences.Editor edit = sharedpreferences.edit();
					// Putting null for a key removes it from SharedPreferences, and commit writes
					// synchronously.
					edit.putString("profile_image", null);
					edit.commit();
				}
            }
        }
    }
    /**
     * Starts with a hint entry followed by male and female. onProfileLoaded drops the hint once a
     * gender is known, so code that maps positions must check whether three or two entries remain.
     */
    private final class GenderSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        ArrayList<String> items = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();

        public GenderSpinnerAdapter() {
            items.add(getString(R.string.text_gender_default));
            items.add(getString(R.string.text_gender_male));
            items.add(getString(R.string.text_gender_female));
        }

        @Override
        public final View getDropDownView(int position, View view, ViewGroup viewGroup) {
            TextView textView = (TextView) inflater.inflate(R.layout.spinner_gender_drop_down_item, viewGroup, false);
            textView.setTypeface(CommonUtils.getRegularTypeface());

            // While the hint is still listed, position 0 is set as hint text rather than real
            // text, so it reads as a placeholder.
            if (items.size() == 3 && position == 0) {
                textView.setHint(items.get(position));
            } else {
                textView.setText(items.get(position));
            }
            return textView;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Every row reports id 0.
         */
        @Override
        public final long getItemId(int i) {
            return 0L;
        }

        /**
         * A new view is inflated on each call, and the recycled view argument is not reused.
         */
        @Override
        public final View getView(int position, View view, ViewGroup viewGroup) {
            TextView textView = (TextView) inflater.inflate(R.layout.spinner_gender_item, viewGroup, false);
            textView.setTypeface(CommonUtils.getRegularTypeface());
            if (items.size() == 3 && position == 0) {
                textView.setHint(items.get(position));
            } else {
                textView.setText(items.get(position));
            }
            return textView;
        }
    }
    /**
     * Single callback for requests 6, 5, 39 and 26. The progress dialog it creates is shared
     * across them and closed by whichever step ends the flow.
     */
    private final class ProfileRequestCallback implements RequestCallback {
        @Override
        public final void onStatusChanged(int status) {
            // Only one dialog is kept: a new one is created only when none is showing, so status
            // changes across chained requests reuse the same dialog.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = MessageUtils.showProgressDialog(UserProfileActivity.this);
            }
        }

        @Override
        public final void onFailure(Exception e, int requestType) {
            MessageUtils.dismissDialog(progressDialog);
            // Only the profile fetch treats a network error specially. Both menu actions are
            // hidden, and the offline layout with its retry button replaces the form.
            if(requestType == 6){
                if (e instanceof NetworkError) {
                    updateMenuItems(false);
                    toggleViews(ConstantFlags.disabled, noInternetLayout, scrollView );
                } else {
                    MessageUtils.showError(e, rootLayout);
                }
            } else {
                MessageUtils.showError(e, rootLayout);
            }
        }

        @Override
        public final void onItemsLoaded(ResponseItem[] items, int requestType) {
            switch (requestType) {
                // The fetch succeeded. The loader reads the stored profile and reaches
                // onProfileLoaded through ProfileLoaderCallbacks.
                case 6:
                    MessageUtils.dismissDialog(progressDialog);
                    getSupportLoaderManager().initLoader(0, null, new ProfileLoaderCallbacks(UserProfileActivity.this));
                    break;
                // Response to the profile update. On success the email and mobile are stored in
                // preferences. A pending local photo is then uploaded as request 26 with the
                // dialog kept open; otherwise editing ends at once.
                case 5:
                    if( !CommonUtils.isEmptyArray(items) && items[0] != null) {
                        ProfileUpdateResponse response = (ProfileUpdateResponse) items[0];

                        if (response.status.equalsIgnoreCase("success")) {
                            if( !CommonUtils.isBlank(imagePath)){
								UserPreferences.setMobile(CommonUtils.getTrimmedText(mobileEditText));
								UserPreferences.setEmailId(CommonUtils.getTrimmedText(emailEditText));
                                // The upload sends one text part, key=file, and one file part
                                // named file that points at the local path.
                                Map<String, String> textParams = new HashMap<>();
                                String profilePath = imagePath;
                                String url = "https://api.app.example/v1/user/photo/upload";
                                if (!CommonUtils.isBlank(profilePath)) {
                                    textParams.put("key", "file");
                                    Map<String, String> fileParams = new HashMap<>();
                                    fileParams.put("file", String.valueOf(profilePath));
                                    RequestFactory.createRequest(26, requestCallback).execute(textParams, fileParams, url);

                                }
                            } else {
                                UserPreferences.setMobile(CommonUtils.getTrimmedText(mobileEditText));
                                UserPreferences.setEmailId(CommonUtils.getTrimmedText(emailEditText));
                                exitEditMode();
                            }
                        } else {
                            MessageUtils.dismissDialog(progressDialog);
                            MessageUtils.showSnackbar(rootLayout, getString(R.string.profile_not_updated));
                        }
                    } else {
                        MessageUtils.dismissDialog(progressDialog);
                        MessageUtils.showSnackbar(rootLayout, getString(R.string.error_tech_error));

                    }
                    break;
				// Server photo removal: any non-empty reply runs SaveProfileTask with no
				// arguments, which clears the stored photo fields and then resets the view.
				case 39:
					MessageUtils.dismissDialog(progressDialog);

					if (!CommonUtils.isEmptyArray(items) && items[0] != null) {
						new SaveProfileTask().execute();
					}else{
						MessageUtils.showSnackbar(rootLayout, getString(R.string.profile_not_updated));
					}
					break;

                // Photo upload: the whole items array is passed, so SaveProfileTask receives
                // items[0] as its first argument and casts it to FileListResponse.
                case 26:
                    if (!CommonUtils.isEmptyArray(items) && items[0] != null) {
                        new SaveProfileTask().execute(items);
                    }else{
                        MessageUtils.showSnackbar(rootLayout, getString(R.string.profile_not_updated));
                        MessageUtils.dismissDialog(progressDialog);
                    }
                    break;

                default:
                    break;
            }
        }
        /**
         * Field-level errors from the server close the dialog and are shown in the root layout.
         */
        @Override
        public final void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int requestType) {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showErrorMessages(errorDetails, rootLayout);
        }
    }
    /**
     * Handles the toolbar's edit and save actions. It returns false for any other item, so the
     * toolbar treats that item as unhandled.
     */
    private final class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            boolean actionPerformed = true;
            switch (menuItem.getItemId()) {
                case R.id.editProfile:
                    AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click), getString(R.string.ga_action_edit_profile), getString(R.string.ga_label_edit_profile));
                    enterEditMode();
                    break;
                case R.id.saveProfile:
                    // A save needs at least one contact that is unchanged and still verified. For
                    // example, with a verified email and an unverified mobile, editing only the
                    // mobile passes, but editing the email is refused with the snackbar below.
                    String tempEmail = CommonUtils.trimSafe(emailEditText.getText().toString());
                    String tempMobile = CommonUtils.trimSafe(mobileEditText.getText().toString());

                    boolean isAnyEmailMobileUnVerified = true;

                    if ( (tempEmail.equals(originalEmail) && isEmailVerified) || (tempMobile.equals(originalMobile) && isMobileVerified)) {
                        isAnyEmailMobileUnVerified = false;
                    }
                    if ( !isAnyEmailMobileUnVerified) {
                        // The stored verified flags are set per field. Each is true only when its
                        // value is unchanged from the loaded one and was verified.
                        String tempmobile = CommonUtils.trimSafe(mobileEditText.getText().toString());
                        if (originalMobile.equals(tempmobile) && isMobileVerified) {
                            UserPreferences.setMobileVerified(true);
                        } else {
                            UserPreferences.setMobileVerified(false);
                        }

                        String tempEId = CommonUtils.trimSafe(emailEditText.getText().toString());

                        if (originalEmail.equals(tempEId) && isEmailVerified) {
                            UserPreferences.setEmailVerified(true);
                        } else {
                            UserPreferences.setEmailVerified(false);
                        }

                        AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click), getString(R.string.ga_action_save_profile), getString(R.string.ga_label_save_profile));

                        ProfileUpdateRequest request = new ProfileUpdateRequest();
                        request.firstName = CommonUtils.getTrimmedText(nameEditText);
                        request.email = CommonUtils.getTrimmedText(emailEditText);
                        // What a position means depends on whether the hint entry is still listed.
                        int gender = genderSpinner.getSelectedItemPosition();

                        // Male is sent as 2 and female as 1; position 0 is the hint while it is still listed
                        if (genderAdapter.items.size() == 3) {
                            if (gender == 1) {
                                request.gender = 2;
                            } else if (gender == 2) {
                                request.gender = 1;
                            } else {
                                request.gender = null;
                            }
                        } else {
                            if (gender == 0) {
                                request.gender = 2;
                            } else if (gender == 1) {
                                request.gender = 1;
                            }
                        }

                        // Converts the shown date back to the server format, for example 07 Apr
                        // 1990 to 1990-04-07.
                        request.dateOfBirth = CommonUtils.reformatDate("dd MMM yyyy", "yyyy-MM-dd", CommonUtils.getTrimmedText(birthDateEditText));
                        request.about = CommonUtils.getTrimmedText(aboutEditText);
                        String mobile = CommonUtils.getTrimmedText(mobileEditText);
                        // A blank mobile is sent as null.
                        request.mobile = CommonUtils.isBlank(mobile) ? null : mobile;

                        boolean isValid = true;
                        // With both contacts blank, only this message shows and the field checks
                        // are skipped. Otherwise every field is checked, so all the errors appear
                        // together.
                        if (CommonUtils.isBlank(request.mobile) && CommonUtils.isBlank(request.email)) {
                            MessageUtils.showSnackbar( rootLayout, "Please enter either email-id or mobile number");
                            isValid = false;
                        } else {
                            if (request.firstName.isEmpty()) {
                                nameEditText.setError(getString(R.string.first_name_empty));
                                isValid = false;
                            } else if (!request.firstName.matches("^[a-zA-Z\\s]*$")) {
                                nameEditText.setError(getString(R.string.first_name_invalid));
                                isValid = false;
                            } else {
                                nameEditText.setError(null);
                            }
                            // A mobile, when present, must be exactly 10 characters long. Nothing
                            // beyond its length is checked here.
                            if (!CommonUtils.isBlank(request.mobile) && request.mobile.length() != 10) {
                                mobileEditText.setError(getString(R.string.error_mobile_invalid));
                                isValid = false;
                            } else {
                                mobileEditText.setError(null);
                            }
                            if (!CommonUtils.isBlank(request.email) && !InputValidator.isValidEmail(request.email)) {
                                emailEditText.setError(getString(R.string.email_verfication));
                                isValid = false;
                            }
                        }
                        // Only a fully valid form sends request type 5, and its results arrive in
                        // ProfileRequestCallback.
                        if (isValid ) {
                            RequestFactory.createRequest(5, requestCallback).execute(request);
                        }
                    } else {
                        MessageUtils.showSnackbar( rootLayout, getString(R.string.error_email_mobile_one_should_be_verified));
                    }
                    break;
                default:
                    actionPerformed = false;
                    break;
            }
            return actionPerformed;
        }
    }
}
