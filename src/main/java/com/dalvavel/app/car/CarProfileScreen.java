/*
 * Lets the user add a new car profile or edit an existing one; which mode applies depends on
 * whether the starting intent carries a car_profile_id. In edit mode the cached car detail is
 * checked for expiry first. On a result of 1 the rows are deleted and fetched again through action
 * 25, after which a CursorLoader reads them from the local db and fills the form; on a result of 2
 * the loader runs at once. Submitting validates the form and sends add (14) or edit (13), and
 * success chains into the photo upload (27), whose result is written into the local db before
 * finishWithResult runs. Photo choice, photo removal (38 or a local file delete), document upload
 * and car selection come back through onActivityResult. All network results arrive in
 * ApiCallbackImpl, which shares progressDialog, carProfileId and photoPath with the activity.
 */
package com.dalvavel.app.car;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.config.ConstantFlags;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.car.model.CarProfile;
import com.dalvavel.app.car.model.CarRequest;
import com.dalvavel.app.car.model.ProfileId;
import com.dalvavel.app.car.model.StatusUpdate;
import com.dalvavel.app.carsearch.CarSearchScreen;
import com.dalvavel.app.common.helper.expirydb.ExpiryHelper;
import com.dalvavel.app.common.helper.expirydb.callback.ExpiryCountCallback;
import com.dalvavel.app.common.model.Attachment;
import com.dalvavel.app.dashboard.RoundedImageView;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.download.FileListResponse;
import com.dalvavel.app.download.image.BitmapListener;
import com.dalvavel.app.download.image.BitmapLoadTask;
import com.dalvavel.app.download.image.FileDeleteListener;
import com.dalvavel.app.download.image.FileDeleteTask;
import com.dalvavel.app.permission.PermissionHelper;
import com.dalvavel.app.permission.PermissionRequest;
import com.dalvavel.app.photoupload.ImageCaptureActivity;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CarProfileScreen extends BaseActivity {
    @Override
    protected final String getScreenName() {
        // Mode 1 reports the edit-screen name; any other mode, including the default 2, reports
        // the add-screen name.
        return mode == 1?getString(R.string.ga_edit_cars_screen) : getString(R.string.ga_add_cars_screen);
    }

    /**
     * Api action codes: 13 edit car, 14 add car, 25 car details, 27 upload car photo,
     * 38 delete car photo.
     */
    private final class ApiCallbackImpl implements RequestCallback {

        /**
         * Called by api manager before api is to be called.
         */
        @Override
        public final void onStatusChanged(int actionFlag) {
            // Every action except the photo upload opens a new progress dialog and stores it in
            // progressDialog. Upload 27 only follows a successful add or edit, so it keeps the
            // dialog those opened, and the later dismiss calls close that one.
            if (actionFlag != 27) {
                progressDialog = MessageUtils.showProgressDialog(CarProfileScreen.this);
            }
        }

        /**
         * Called by api manager when api fails to respond.
         */
        @Override
        public final void onFailure(Exception cause, int actionFlag) {
            MessageUtils.dismissDialog(progressDialog);
            // An upload failure shows a snackbar but leaves the activity open. The car was already
            // saved by 13 or 14, so carProfileId stays set and a resubmit goes out as an edit.
            if(actionFlag == 27) {
                MessageUtils
                        .showSnackbar(coordinatorLayout, RpmApplication.appContext
                                .getString(R.string.error_photo_uploading));
            } else if (actionFlag == 25) {
                MessageUtils.getErrorMessage(cause);
                // A failed detail load (25) replaces the form with the error frame: a volley
                // NetworkError shows the no-connection picture, and any other exception shows the
                // technical-error one.
                if((cause instanceof com.android.volley.NetworkError)){
                    showErrorState(R.drawable.img_no_internet_connection,
                            getString(R.string.text_no_internet_connection));
                }else{
                    showErrorState(R.drawable.img_no_result_found,
                            getString(R.string.error_tech_error));
                }
            }else {
                // Other actions (13, 14, 38) only report the error over the form, leaving the
                // entered values in place for another try.
                MessageUtils.showError(cause, coordinatorLayout);
            }
        }

        /**
         * Called by Api manager to load data received.
         */
        @Override
        public final void onItemsLoaded(ResponseItem[] result, int actionFlag) {
            // A successful detail request does not read result; it starts the db loader, which
            // fills the form from the car_detail rows for carProfileId.
            if(actionFlag == 25){
                startCarDetailLoader();
                MessageUtils.dismissDialog(progressDialog);
                return;
            }else if(actionFlag == 38){
                // Deleting the server photo needs no payload: the task blanks the stored image
                // columns, and onPhotoDeleted then closes the dialog.
                ClearCarPhotoTask clearCarPhotoTask = new ClearCarPhotoTask();
                clearCarPhotoTask.execute();
                return;
            }else if ((result == null) || (result.length <= 0) || (result[0] == null)) {
                MessageUtils.dismissDialog(progressDialog);
                MessageUtils.showSnackbar(coordinatorLayout,
                        getString(R.string.error_tech_error));
                return;
            }
            if ((actionFlag == 14) ||
                    (actionFlag == 13)) {
                if(actionFlag == 14) {
                    ProfileId saveCarAPIResponse = (ProfileId) result[0];
                    // The add response carries the new profile id. It is stored before the upload
                    // because uploadCarPhoto sends it as profileId, and later submits then become
                    // edits.
                    carProfileId = saveCarAPIResponse.profileId;
                    uploadCarPhoto();
                }else{
                    StatusUpdate apiResult =
                            (StatusUpdate) result[0];
                    // An edit succeeds only when status equals exactly "success"; any other value,
                    // such as "Success", ends with the technical-error snackbar.
                    if (apiResult.status.equals("success")) {
                        uploadCarPhoto();
                    } else {
                        MessageUtils.dismissDialog(progressDialog);
                        MessageUtils.showSnackbar(coordinatorLayout,
                                getString(R.string.error_tech_error));
                    }
                }
            } else if (actionFlag == 27) {
                // execute(result) passes the response array as the task's varargs, so params[0] in
                // SaveCarImageTask is result[0], read there as a FileListResponse.
                SaveCarImageTask saveCarImageTask = new SaveCarImageTask();
                saveCarImageTask.execute(result);
            }
        }

        /**
         * Uploads the chosen car photo using api manager, or finishes when no photo was chosen.
         */
        private void uploadCarPhoto() {
            // A blank path means no new photo was picked, or clearPhoto reset it to "", so the
            // save ends here and finishWithResult closes the screen.
            if (CommonUtils.isBlank(photoPath)) {
                MessageUtils.dismissDialog(progressDialog);
                finishWithResult();
            } else {
                Map<String, String> parameterMap = new HashMap<>();
                // The upload sends the form field name in key and the car's profileId, plus the
                // local photo path under that same name in the file map.
                parameterMap.put("key", "file");
                parameterMap.put("profileId", carProfileId);
                Map<String, String> fileMap = new HashMap<>();
                fileMap.put("file", String.valueOf(photoPath));
                RequestFactory
                        .createRequest(27, apiCallback)
                        .execute(parameterMap, fileMap,
                                "http://api.autoservice.example/v1/car/photo/upload");
            }
        }

        @Override
        public final void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int actionFlag) {
            // Field-level errors from the server close the dialog and are shown through
            // MessageUtils, while the form keeps its input.
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showErrorMessages(errorDetails, coordinatorLayout);
        }
    }

    /**
     * Listens to action from onEditorListner. This listener is triggered for device specific
     * keyboard actions. Currently it listens for event: if action is performed and ID is done. in
     * this case the car form is submitted, if it is able to validate the form.
     */
    private final class EditorActionHandler implements TextView.OnEditorActionListener {

        @Override
        public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // Only the Done action submits, yet true is returned for every action, so the VIN
            // field consumes all editor actions; Next, for example, does nothing further.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitCarForm();
            }
            return true;
        }
    }

    /**
     * Last car profile shown in the form, set by the db loader. It is null until a load succeeds
     * and stays null in add mode. Photo removal, launchPhotoCapture and the documents result read
     * and update it.
     */
    private CarProfile carDetails;

    private CoordinatorLayout coordinatorLayout = null;
    private EditText carLabelInput = null;
    private EditText regNumberInput = null;
    private EditText vinInput = null;
    private Dialog progressDialog = null;
    private TextInputLayout carLabelLayout = null;
    private TextInputLayout carSelectLayout = null;
    private TextInputLayout regNumberLayout = null;
    private TextInputLayout vinLayout = null;
    private ApiCallbackImpl apiCallback = null;
    private ImageView carPhotoView = null;
    private Button addCarButton = null;
    private FrameLayout noResultFrame = null;
    private ScrollView scrollView = null;
    private EditText selectCarInput = null;
    private ImageView changeIndicator;

    /**
     * Id of the chosen car model, set from loaded details, from the search screen result or from
     * saved state. submitCarForm sends it when carName is blank.
     */
    String carId = null;
    String carName = null;
    // 1 = edit an existing car, 2 = add a new car
    private int mode = 2;
    /**
     * Server id of this car profile, taken from the intent in edit mode or from the add response
     * in add mode. It keys every db query, detail request and upload here.
     */
    private String carProfileId = null;
    /**
     * Local file of a newly picked photo; null or "" means there is nothing new to upload.
     */
    private String photoPath = null;
    private boolean photoUpdated = false;
    /**
     * Saved and restored across recreation, and set false in edit mode.
     */
    private boolean selectionEnabled = true;

    private final String confirmationDialogTag = "confirmationDialog";

    /**
     * Builds the car request from the data provided by the user and validates each field. If
     * form is validated without errors it calls api manager to add or edit the car. In order
     * to provide user feedback, this method displays error message for the field, which is not
     * validated.
     */
    private void submitCarForm() {
        MessageUtils.hideKeyboard(CarProfileScreen.this);
        String carLabel = CommonUtils.getTrimmedText(carLabelInput);
        String vin = CommonUtils.getTrimmedText(vinInput);
        // Registration numbers are upper-cased before checking and sending, so "ka 01 ab 1234"
        // becomes "KA 01 AB 1234".
        String regNumber = CommonUtils.getTrimmedText(regNumberInput).toUpperCase();
        // carName wins when it is not blank; otherwise the selected carId is sent as the car id.
        String versionId = CommonUtils.isBlank(carName)?carId:carName;
        boolean isValid = true;
        CarRequest carDetail = new CarRequest();
        carDetail.label = carLabel;
        carDetail.vin = vin;
        carDetail.vrn = regNumber;
        carDetail.carId = versionId;
        // profileId is attached in edit mode, and in add mode once an add has returned an id, so a
        // retried save updates the same profile instead of creating another.
        if(mode == 1 || !CommonUtils.isBlank(carProfileId)){
            carDetail.profileId = carProfileId;
        }
        // Every check runs even after an earlier failure, so all bad fields show their errors at
        // once instead of one at a time.
        if (CommonUtils.isBlank(carDetail.label)) {
            isValid = false;
            carLabelLayout.setErrorEnabled(true);
            carLabelLayout.setError(getString(R.string.error_car_label_empty));
        } else {
            // Labels allow letters, digits, underscore, hyphen and space: "My Car-1" passes and
            // "Car#1" fails.
            if(!carDetail.label.matches("[a-zA-Z\\d_\\- ]+")){
                isValid = false;
                carLabelLayout.setErrorEnabled(true);
                carLabelLayout.setError(getString(R.string.error_car_label_invalid));
            }else{
                carLabelLayout.setError(null);
                carLabelLayout.setErrorEnabled(false);
            }

        }
        // Fails when no car model has been chosen, as decided by isUnsetVersionAndBlank over carId
        // and carName.
        if (CommonUtils.isUnsetVersionAndBlank(carId,carName)) {
            isValid = false;
            carSelectLayout.setError(getString(R.string.error_car_not_selected));
            carSelectLayout.setErrorEnabled(true);
        }else{
            carSelectLayout.setError(null);
            carSelectLayout.setErrorEnabled(false);
        }
        boolean regNumberEmpty = CommonUtils.isBlank(carDetail.vrn);
        boolean vinNumberEmpty = CommonUtils.isBlank(carDetail.vin);
        // At least one of registration number and VIN is required; when both are blank, both
        // fields get an error.
        if (regNumberEmpty && vinNumberEmpty) {
            isValid = false;
            regNumberLayout.setErrorEnabled(true);
            vinLayout.setErrorEnabled(true);
            regNumberLayout.setError(getString(R.string.error_car_reg_number_empty));
            vinLayout.setError(getString(R.string.error_car_vin_number_empty));
        }else {
            if(!regNumberEmpty){
                // Registration numbers allow only letters, digits and spaces, so "KA-01" fails
                // because of the hyphen.
                if(!carDetail.vrn.matches("[a-zA-Z\\d ]+")){
                    isValid = false;
                    regNumberLayout.setErrorEnabled(true);
                    regNumberLayout.setError(getString(R.string.error_car_reg_number_invalid));
                }else{
                    regNumberLayout.setErrorEnabled(false);
                    regNumberLayout.setError(null);
                }
            }else{
                regNumberLayout.setErrorEnabled(false);
                regNumberLayout.setError(null);
            }
            if(!vinNumberEmpty){
                // A VIN shorter than 17 characters, such as "ABC123" (6), gets the length error.
                // Values of 17 or more characters are then checked for letters, digits, underscore
                // and hyphen, so a 17-character value containing "." gets the invalid error.
                if(carDetail.vin.length()< 17){
                    isValid = false;
                    vinLayout.setErrorEnabled(true);
                    vinLayout.setError(getString(R.string.error_car_vin_number_min_length));
                }else{
                    if(!carDetail.vin.matches("[a-zA-Z\\d_\\-]+")){
                        isValid = false;
                        vinLayout.setErrorEnabled(true);
                        vinLayout.setError(getString(R.string.error_car_vin_number_invalid));
                    }else{
                        vinLayout.setErrorEnabled(false);
                        vinLayout.setError(null);
                    }
                }
            }else{
                vinLayout.setErrorEnabled(false);
                vinLayout.setError(null);
            }

        }
        if (isValid) {
            // Mode 2 sends add (14) until the car has a profile id, then edit (13) like mode 1.
            // Only edit carries profileId.
            if (mode == 2 && CommonUtils.isBlank(carProfileId)) {
                AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                        getString(R.string.ga_action_add_car),
                        getString(R.string.ga_label_add_car));
                RequestFactory.createRequest(14, apiCallback).execute(new Object[]{carDetail});
            } else {
                AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                        getString(R.string.ga_action_edit_car),
                        getString(R.string.ga_label_edit_car));
                RequestFactory.createRequest(13, apiCallback).execute(new Object[]{carDetail});
            }
        }
    }

    /**
     * Displays error state views if erroneous result or exception is found.
     * @param resId error image res
     * @param message error message
     */
    private void showErrorState(int resId, String message){
        // Hides the scroll view form and shows the no-result frame. onCarDetailsLoaded swaps them
        // back with the enabled flag, and onSaveInstanceState records this frame's visibility.
        toggleViews(ConstantFlags.disabled,noResultFrame,scrollView);
        Typeface typeface = CommonUtils.getRegularTypeface();
        ImageView messageImageView = (ImageView)noResultFrame.findViewById(R.id.imageViewError);
        TextView messageTextView = (TextView)noResultFrame.findViewById(R.id.textViewNoInternet);
        Button retryButton = (Button) noResultFrame.findViewById(R.id.buttonRetry);

        messageTextView.setTypeface(typeface);
        retryButton.setTypeface(typeface);
        messageImageView.setImageResource(resId);
        messageTextView.setText(message);
        // The retry button is made visible here; its click hides the frame and sends the detail
        // request again.
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Displays the loaded car detail in the form.
     * @param result api result
     */
    private void onCarDetailsLoaded(ResponseItem[] result){
        // The form is shown again before any checks, so even an empty result removes an earlier
        // error frame.
        toggleViews(ConstantFlags.enabled,noResultFrame,scrollView);
        CarProfile[] carDetailList = (CarProfile[]) result;
        // An empty array or a null first item leaves the form fields as they were.
        if(CommonUtils.isEmptyArray(carDetailList)){
            return;
        }
        carDetails = carDetailList[0];
        if(carDetails == null){
            return;
        }
        // The photo is set only when an image attachment exists. A blank url shows the default car
        // photo; otherwise the change indicator appears and the url is loaded, with
        // img_default_car as the fallback.
        if(!CommonUtils.isEmptyArray(carDetails.image)&&carDetails.image[0]!= null) {
            Attachment photo = carDetails.image[0];
            if(CommonUtils.isBlank(photo.url)){
                // no image found so we load default image
                carPhotoView.setImageResource(R.drawable.img_default_car_photo);
            }else {
                // image found so we load the image to profile picture ui
                changeIndicator.setVisibility(View.VISIBLE);
                String imagePath = photo.url;
                MessageUtils.loadImage(imagePath,
                        carPhotoView, R.dimen.profile_rounded_imageview_size, R.drawable.img_default_car);
            }

        }
        String label = CommonUtils.trimSafe(carDetails.label);
        String vin = CommonUtils.trimSafe(carDetails.vin);
        String vrn = CommonUtils.trimSafe(carDetails.vrn);
        CommonUtils.trimSafe(carDetails.carId);
        carLabelInput.setText(label);
        regNumberInput.setText(vrn);
        vinInput.setText(vin);
        // carId comes from the details but the field shows a name, so a background query maps the
        // id to a car name and writes it into the select field.
        carId = carDetails.carId;
        // loads car name from db stored data for given car id
        CarNameLoadTask carNameLoadTask = new CarNameLoadTask();
        carNameLoadTask.execute(carDetails.carId);
    }

    /**
     * Opens image selection screen
     */
    private void onChangePhotoClicked(){
        AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                getString(R.string.ga_action_edit_car_pic),
                getString(R.string.ga_label_edit_car_pic));
        // On a true return the capture screen opens at once. Request code 102 matches the case in
        // onRequestPermissionsResult, which opens the screen once storage access is granted.
        if(PermissionHelper.requestPermissionIfNeeded(new PermissionRequest(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                102,
                getString(R.string.msg_permission_storage_media_rationale),
                null),this)){
            launchPhotoCapture();
        }
    }

    /**
     * Opens car document activity for user to upload documents for the currently selected car i.e. car to be edited.
     */
    private void openCarDocuments(){
        AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                getString(R.string.ga_action_upload_doc_link),
                getString(R.string.ga_label_upload_doc_link));
        Intent carDocsIntent = new Intent(CarProfileScreen.this,
                CarDocumentScreen.class);
        // For request 1022 the documents screen returns 1023 or 1024, which onActivityResult
        // handles.
        carDocsIntent.putExtra("car_profile_id",carProfileId);
        startActivityForResult(carDocsIntent, 1022);
    }

    /**
     * Requests car detail for the current car id from the api.
     */
    private void requestCarDetails(){
        // Sent on retry and after an expired cache is deleted. Success only triggers the db
        // loader; the form is not filled from the response.
        RequestFactory
                .createRequest(25, apiCallback)
                .execute(new Object[]{carProfileId});
    }

    /**
     * Sets the default image on the car photo view and forgets the chosen photo.
     */
    private void clearPhoto(){
        // Resets every trace of a photo: default image, hidden indicator, and photoPath set to ""
        // so uploadCarPhoto skips the upload. The image attachment is also dropped from
        // carDetails, so launchPhotoCapture and result 1021 see no server photo.
        carPhotoView.setImageDrawable(CommonUtils.
                getDrawable(R.drawable.img_default_car_photo));
        carPhotoView.setImageResource(R.drawable.img_default_car_photo);
        changeIndicator.setVisibility(View.GONE);
        photoPath = "";
        if(carDetails != null) {
            carDetails.image = null;
        }

    }

    /**
     * Activity overriding method to handle the result of permission request.
     * @param requestCode request code
     * @param permissions required list of permissions
     * @param grantResults permission status
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 102: {
                // An empty grantResults, as when the request is interrupted, is treated like a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchPhotoCapture();

                } else {
                    // When Android no longer shows a rationale after a denial, typically because
                    // the user chose not to be asked again, the snackbar offers a Settings action
                    // instead of asking again.
                    if (!ActivityCompat
                            .shouldShowRequestPermissionRationale(CarProfileScreen.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        MessageUtils.showSnackbarAction(
                                coordinatorLayout,
                                getString(R.string.msg_permission_enable_storage_permission),
                                getString(R.string.action_settings),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // The package URI points the app details settings page at
                                        // this app, where storage access can be enabled.
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                });
                    }
                }
                break;
            }
        }
    }

    /**
     * Starts the loader that reads the car detail from the local db.
     */
    private void startCarDetailLoader() {
        // Uses loader id 0: initLoader creates it on the first call and reuses the existing loader
        // on later calls.
        getSupportLoaderManager().initLoader(0, null, new CarDetailLoaderCallbacks());
    }

    /**
     * Opens the image capture screen for a new car photo, offering removal when a photo is set.
     */
    private void launchPhotoCapture() {
        Intent photoCaptureIntent = new Intent(CarProfileScreen.this, ImageCaptureActivity.class);
        // The capture screen gets a file name, the temp directory to save into and a 1048576-byte
        // size cap; onActivityResult checks the returned file against the same cap.
        photoCaptureIntent.putExtra("imageNameKey", "car.jpeg");
        photoCaptureIntent.putExtra("savedPhotoPath",
                CommonUtils.getTempDirectory());
        photoCaptureIntent.putExtra("maxPhotoSize",
                1048576L);
        String imgPath = "";
        // Remove is offered when a server photo url or a newly picked local file exists. When both
        // are blank, for example url "" and photoPath "", it is hidden.
        if(carDetails != null && !CommonUtils.isEmptyArray(carDetails.image)){
            Attachment photo = carDetails.image[0];
            if(photo != null){
                imgPath = photo.url;
            }
        }
        photoCaptureIntent.putExtra("showRemoveOption",
                !CommonUtils.isBlank(imgPath)|| !CommonUtils.isBlank(photoPath));
        startActivityForResult(photoCaptureIntent, 1007);
    }

    /**
     * Called at the end of save the car operation, so that we can finish the add car activity
     */
    private void finishWithResult(){
        Intent resultIntentAction = new Intent();
        // Edit mode reports 1010 to the caller and closes.
        if(mode == 1){
            setResult(1010, resultIntentAction);
            finish();
        }else if(mode == 2){
            Intent carDocsIntent = new Intent(CarProfileScreen.this,
                    CarDocumentScreen.class);
            carDocsIntent.putExtra("coming_from",5007);
            carDocsIntent.putExtra("car_profile_id",carProfileId);
            startActivityForResult(carDocsIntent,1022);
            finish();
        }
    }

    /**
     * Overriding activity method to handle the result of external activity.
     * Request 1007 is photo capture and 1022 car documents (1023 uploaded, 1024 deleted);
     * result 1021 removes the photo and 1030 returns the selected car.
     * @param requestCode received request code
     * @param resultCode received result code
     * @param data received data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked photo must exist and be smaller than 1048576 bytes; since the check is strict,
        // a file of exactly 1048576 bytes fails.
        if (resultCode == RESULT_OK && requestCode == 1007) {
            if (data != null) {
                String filePath = data.getStringExtra("savedPhotoPath");
                File f = new File(filePath);
                if (!(f.exists() && f.length() < 1048576L)) {
                    MessageUtils
                            .showSnackbar(coordinatorLayout,
                                    getString(R.string.error_photo_crop));
                } else {
                    // Only the path and the preview change here; the upload happens later in
                    // uploadCarPhoto, after a successful save.
                    photoPath = filePath;
                    photoUpdated = true;
                    // Decodes the file at the size of the rounded car image view, in both
                    // dimensions.
                    int carProfileImgSize = (int) getResources().getDimension(
                            R.dimen.profile_rounded_imageview_size);
                    ImageLoadCallback imageLoadCallback = new ImageLoadCallback();
                    BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(imageLoadCallback,
                            carProfileImgSize, carProfileImgSize);
                    bitmapLoadTask.execute(filePath, "");
                }
            }
        }else if(requestCode == 1022 &&
                (resultCode == 1024 ||
                resultCode == 1023)) {
            // With no data or no loaded car detail, the attachments stay as they were, but result
            // 1010 is still set.
            if(data != null && carDetails != null){
                // Each document slot becomes a single-item array when returned and null otherwise,
                // so a slot missing from the result is cleared from carDetails.
                Attachment insuranceCert = data.getParcelableExtra("insurance_url");
                Attachment puc = data.getParcelableExtra("puc_url");
                Attachment rc = data.getParcelableExtra("rc_url");
                if(insuranceCert!= null) {
                    carDetails.insuranceCertificate = new Attachment[1];
                    carDetails.insuranceCertificate[0] = insuranceCert;
                }else {
                    carDetails.insuranceCertificate = null;
                }
                if(rc!= null) {
                    carDetails.rcCertificate = new Attachment[1];
                    carDetails.rcCertificate[0] = rc;
                }else {
                    carDetails.rcCertificate = null;
                }
                if(puc!= null) {
                    carDetails.pucCertificate = new Attachment[1];
                    carDetails.pucCertificate[0] = puc;
                }else {
                    carDetails.pucCertificate = null;
                }
            }
            Intent resultIntentAction = new Intent();
            // Result 1010 tells the caller that data changed, for both the upload and the delete
            // result.
            setResult(1010, resultIntentAction);
            if(resultCode == 1023) {
                MessageUtils.
                        showSnackbar(coordinatorLayout, getString(R.string.success_doc_upload));
            }
        }else if(resultCode == 1021){
            // A server photo with a url is deleted by its name through action 38; the stored image
            // columns are blanked only after that call succeeds.
            if(carDetails != null && !CommonUtils.isEmptyArray(carDetails.image)
                    && carDetails.image[0]!= null
                    && !CommonUtils.isBlank(carDetails.image[0].url)){
                String imageName = carDetails.image[0].name;
                RequestFactory.
                        createRequest(38,
                                apiCallback).execute(imageName, "http://api.autoservice.example/v1/car/image");
            }else{
                // Without a server photo, a picked file inside the temp directory is deleted
                // first, and ImageUploadCallback clears the photo whether the delete succeeds or
                // fails. A file elsewhere stays on disk and only the view is cleared.
                if(!CommonUtils.isBlank(photoPath)){
                    if(photoPath
                            .contains(CommonUtils.getTempDirectory())){
                        FileDeleteTask fileDeleteTask = new FileDeleteTask(new ImageUploadCallback(),
                                38);
                        fileDeleteTask.execute(photoPath,"");
                    }else{
                        clearPhoto();
                    }
                }
            }
        }else if(resultCode == 1030 && data != null){
            String carNameResult = data.getStringExtra("carName");
            carId = data.getStringExtra("carId");
            selectCarInput.setText(carNameResult);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_profile_screen);

        setupToolbar(getResources().getString(R.string.title_activity_car_profile_screen));

        //get all registered views.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayoutParent);
        scrollView = (ScrollView)findViewById(R.id.scrollView);
        carLabelInput = (EditText) findViewById(R.id.editTextCarLabel);
        regNumberInput = (EditText) findViewById(R.id.editTextRegNumber);
        vinInput = (EditText) findViewById(R.id.editTextVIN);
        selectCarInput = (EditText) findViewById(R.id.editTextSelectCar);
        carLabelLayout = (TextInputLayout) findViewById(R.id.textInputLayoutCarLabel);
        carSelectLayout = (TextInputLayout) findViewById(R.id.textInputLayoutCar);
        regNumberLayout = (TextInputLayout) findViewById(R.id.textInputLayoutRegNumber);
        vinLayout = (TextInputLayout) findViewById(R.id.textInputLayoutVIN);
        noResultFrame = (FrameLayout)findViewById(R.id.frameLayoutNoResultFound);
        carPhotoView = (RoundedImageView) findViewById(R.id.roundedImageViewCarPic);
        // The default photo is set before any load, so add mode and cars without a photo show it.
        carPhotoView.setImageResource(R.drawable.img_default_car_photo);

        // Restores the car choice and the selection flag kept by onSaveInstanceState.
        if(savedInstanceState != null){
            carId = savedInstanceState.getString("car_id");
            carName = savedInstanceState.getString("car_name");
            selectionEnabled = savedInstanceState.getBoolean("car_selection");
        }
        final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The select field acts as a button: on ACTION_UP it opens the car search and
                // consumes the event, while other actions return false.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    Intent carListingIntent = new Intent(CarProfileScreen.this,CarSearchScreen.class);
                    carListingIntent.putExtra("isMycarShown",false);
                    startActivityForResult(carListingIntent,1029);
                    return true;
                }
                return false;
            }
        };
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves the photo, save, documents and retry views, dispatched by
                // view id.
                switch (view.getId()){
                    case R.id.roundedImageViewCarPic:
                        onChangePhotoClicked();
                        break;
                    case R.id.buttonAddCar: {
                        submitCarForm();
                        break;
                    }
                    case R.id.textViewUploadedDocs:{
                        openCarDocuments();
                        break;
                    }
                    case R.id.buttonRetry:{
                        // Retry hides the error frame and requests the details from the server
                        // directly, skipping the cache expiry check.
                        noResultFrame.setVisibility(View.GONE);
                        requestCarDetails();
                        break;
                    }

                }
            }
        };

        vinInput.setOnEditorActionListener(new EditorActionHandler());

        //Add car button view
        addCarButton = (Button) findViewById(R.id.buttonAddCar);
        addCarButton.setOnClickListener(onClickListener);
        Button buttonRetry = (Button) findViewById(R.id.buttonRetry);
        buttonRetry.setOnClickListener(onClickListener);
        selectCarInput.setOnTouchListener(onTouchListener);
        carPhotoView.setOnClickListener(onClickListener);
        changeIndicator =(ImageView)findViewById(R.id.imageViewChangeIndicator);
        // The callback is created here so that every later RequestFactory call in this activity
        // can pass it.
        apiCallback = new ApiCallbackImpl();

        // set the font on the views.
        TextView buttonRetryTextView = (TextView)buttonRetry;
        TextView carSelectTextView = (TextView)selectCarInput;
        TextView noInternetMessageTextView = (TextView)findViewById(R.id.textViewNoInternet);
        TextView[] textViews = {buttonRetryTextView, noInternetMessageTextView, carSelectTextView};
        Typeface font = CommonUtils.getRegularTypeface();
        TextInputLayout carLabelLayout = (TextInputLayout)findViewById(R.id.textInputLayoutCarLabel);
        TextInputLayout regNumberLayout = (TextInputLayout)findViewById(R.id.textInputLayoutRegNumber);
        TextInputLayout vinLayout = (TextInputLayout)findViewById(R.id.textInputLayoutVIN);
        TextInputLayout carSelectLayout = (TextInputLayout)findViewById(R.id.textInputLayoutCar);
        carLabelInput.setTypeface(font);
        regNumberInput.setTypeface(font);
        vinInput.setTypeface(font);
        carLabelLayout.setTypeface(font);
        regNumberLayout.setTypeface(font);
        vinLayout.setTypeface(font);
        carSelectLayout.setTypeface(font);
        carLabelLayout.setError(null);
        carLabelLayout.setErrorEnabled(false);
        addCarButton.setTypeface(font);
        for (TextView textView : textViews) {
            textView.setTypeface(font);
        }
        Intent carIntent = getIntent();
        carProfileId = carIntent.getStringExtra("car_profile_id");
        // No profile id means add mode: mode keeps its default 2 and the form is shown at once.
        if(CommonUtils.isBlank(carProfileId)) {
            noResultFrame.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            setupToolbar(getResources().getString(R.string.title_add_car));
        }else{
            // A profile id means edit mode: the button reads update, the documents link appears
            // and car selection is disabled.
            mode = 1;
            setupToolbar(getResources().getString(R.string.title_edit_car));
            addCarButton.setText(getString(R.string.car_profile_label_update));
            TextView uploadedDocs = (TextView)findViewById(R.id.textViewUploadedDocs);
            uploadedDocs.setVisibility(View.VISIBLE);
            uploadedDocs.setOnClickListener(onClickListener);
            uploadedDocs.setTypeface(CommonUtils.getRegularTypeface());
            selectionEnabled = false;
            // Car details are fetched on first creation, or after recreation when the error frame
            // was visible so that a failed load is retried; otherwise the form is just shown
            // again.
            if(savedInstanceState == null) {
                ExpiryHelper expiryHelper = new ExpiryHelper();
                CarDetailExpiryListener carDetailExpiryListener = new CarDetailExpiryListener();
                // checkExpiry looks up the cached "car_detail" entry for this profile with the
                // 1800000 value and answers through CarDetailExpiryListener.
                expiryHelper.
                        checkExpiry(carDetailExpiryListener, "car_detail",
                                carProfileId, 1800000L);
            }else if(savedInstanceState.getBoolean("retry_visible")){
                ExpiryHelper expiryHelper = new ExpiryHelper();
                CarDetailExpiryListener carDetailExpiryListener = new CarDetailExpiryListener();
                expiryHelper.
                        checkExpiry(carDetailExpiryListener, "car_detail",
                                carProfileId, 1800000L);
            }else{
                noResultFrame.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * An asynchronous task to run in background, in order to delete the cached car detail
     * from table when it has expired, and then request it again.
     */
    private final class DeleteCarDocsTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] params) {
            // Removes every cached car_detail row of this profile, so the old rows are gone before
            // the server is asked again.
            String selection = "profile_id = ?";
            String[] selectArgs = new String[]{carProfileId};
            RpmApplication.appContext.getContentResolver()
                    .delete(ProviderUris.carDetailUri,
                            selection, selectArgs);
            return null;
        }

        @Override
        protected final void onPostExecute(Object o) {
            // requestCarDetails runs on the main thread after the delete has finished, which keeps
            // the delete and the refetch in that order.
            super.onPostExecute((Void) o);
            requestCarDetails();
        }
    }
    /**
     * An asynchronous task to run in background, in order to store the uploaded car image
     * details in the local db.
     */
    private final class SaveCarImageTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected final Object doInBackground(Object[] params) {
            // A missing or empty file list skips the db update, but onPostExecute still closes the
            // dialog and finishes.
            if ((params != null) &&
                    (params.length > 0) && (params[0] != null)) {
                FileListResponse result =
                        (FileListResponse) params[0];
                Attachment[] files = result.files;
                if(!CommonUtils.isEmptyArray(files)){
                    Attachment imageUrlsResult = files[0];
                    ContentValues values = new ContentValues();
                    // Only the first returned file is stored, as url and name on this profile's
                    // carSrpUri row.
                    values.put("car_profile_image_url",
                            imageUrlsResult.url);
                    values.put("car_profile_image_name",
                            imageUrlsResult.name);
                    String selection = "profile_id = ? ";
                    String[] selectArgs = new String[]{String.valueOf(carProfileId)};
                    RpmApplication.appContext.getContentResolver()
                            .update(ProviderUris.carSrpUri,
                                    values, selection, selectArgs);
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object o) {
            super.onPostExecute(o);
            MessageUtils.dismissDialog(progressDialog);
            // A picked file inside the temp directory is deleted after the upload;
            // finishWithResult is called right after starting that delete, without waiting for it.
            if (!CommonUtils.isBlank(photoPath)
                    && photoPath
                    .contains(CommonUtils.getTempDirectory())) {
                FileDeleteTask fileDeleteTask = new FileDeleteTask(
                        new ImageUploadCallback(), 38);
                fileDeleteTask.execute(photoPath, "");
            }
            finishWithResult();
        }
    }
    /**
     * car detail loader to load car detail from db.
     */
    private final class CarDetailLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        Bundle loaderBundle = null;
        @Override
        public final Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            loaderBundle = bundle;
            // Selects this profile's rows in the car_detail table; only the first row is used.
            String conditions = "car_detail.profile_id = ? ";
            String[] args = new String[]{carProfileId};
            return new CursorLoader(RpmApplication.appContext, ProviderUris.carDetailUri, null,
                    conditions, args, null);
        }

        @Override
        public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // A null or empty cursor leaves the form unchanged.
                if ((data != null) && data.moveToFirst()) {
                    CarProfile carProfile = new CarProfile();
                    carProfile.label = CommonUtils.trimSafe(data.getString(data
                            .getColumnIndex("car_label")));
                    carProfile.carId =CommonUtils.trimSafe(data.getString(data
                            .getColumnIndex("car_id")));
                    carProfile.vin = CommonUtils.trimSafe(data.getString(data
                            .getColumnIndex("vin")));
                    carProfile.vrn = CommonUtils.trimSafe(data.getString(data
                            .getColumnIndex("vrn")));
                    // One image attachment is always built from the stored columns, so a car
                    // without a photo gets a blank name and url, which onCarDetailsLoaded turns
                    // into the default image.
                    Attachment[] files = new Attachment[1];
                    files[0] = new Attachment();
                    files[0].name = CommonUtils.trimSafe(data.getString(data
                            .getColumnIndex("car_profile_image_name")));
                    files[0].url = CommonUtils.trimSafe(data.getString(data
                            .getColumnIndex("car_profile_image_url")));
                    carProfile.image = files;
                    onCarDetailsLoaded(new CarProfile[]{carProfile});
                }
        }

        @Override
        public final void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * Receives the expiry check of the cached car detail: 1 deletes and requests it again,
     * 2 loads it from the db.
     */
    public final class CarDetailExpiryListener implements ExpiryCountCallback {
        @Override
        public final void onExpiredCount(int expiredCount) {
            // On 1 the cached rows are deleted and requested again; on 2 the cache is read as it
            // is; any other count does nothing, and the form views stay as they are.
            if(expiredCount == 1){
                DeleteCarDocsTask deleteCarDocsTask = new DeleteCarDocsTask();
                deleteCarDocsTask.execute(new Void[0]);
            }else if(expiredCount == 2){
                startCarDetailLoader();
            }
        }
    }
    /**
     * Clears the car photo once deleting the temporary photo file has ended, whatever the outcome.
     */
    private final class ImageUploadCallback implements FileDeleteListener {
        @Override
        public final void onDeleteSuccess(int actionFlag) {
            clearPhoto();
        }

        @Override
        public final void onDeleteFailure(int actionFlag) {
            clearPhoto();
        }
    }
    /**
     * An asynchronous task to run in background, in order to clear the stored car photo
     * details in the local db.
     */
    private final class ClearCarPhotoTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            ContentValues carDetailValues = new ContentValues();
            // Image url and name are set to "" rather than removed, so a later load sees a blank
            // url and shows the default photo.
            carDetailValues.put("car_profile_image_url", "");
            carDetailValues.put("car_profile_image_name", "");
            String carSelection = "profile_id = ? ";
            String carSelectionArgs[] = new String[]{String.valueOf(carProfileId)};
            RpmApplication.appContext.getContentResolver()
                    .update(ProviderUris.carSrpUri, carDetailValues, carSelection
                            , carSelectionArgs);
            return null;
        }

        @Override
        protected final void onPostExecute(Object o) {
            super.onPostExecute((Void)o);
            onPhotoDeleted();
        }
    }
    /**
     * On photo deleted, shows a message, clears the photo and sets the result
     */
    private void onPhotoDeleted(){
        // Closes the dialog that was opened for action 38.
        MessageUtils.dismissDialog(progressDialog);
        MessageUtils.showSnackbar(
                coordinatorLayout, getString(R.string.success_photo_delete));
        clearPhoto();
        Intent resultIntentAction = new Intent();
        setResult(1010, resultIntentAction);
    }
    /**
     * Load car name from local db asynchronously using car id
     */
    private final class CarNameLoadTask extends AsyncTask {
        Exception asyncException = null;

        private String queryCarName(String... carIds) {
            try{
                // Defaults to "" when the cursor is empty; any exception is stored in
                // asyncException and also yields "".
                String carName = "";
                String selection = "car_id = ?";
                String[] selectionArgs = {carIds[0]};
                Cursor carSearchCurs =  RpmApplication
                        .appContext.getContentResolver()
                        .query(ProviderUris.carSearchUri, null, selection
                                , selectionArgs, null);
                try {
                    if(!CommonUtils.isCursorEmpty(carSearchCurs)){
                        carName = carSearchCurs.getString(
                                carSearchCurs.getColumnIndex("car_name"));
                    }
                } finally {
                    // The cursor is closed even if reading the column throws.
                    CommonUtils.closeCursor(carSearchCurs);
                }
                return carName;

            }catch (Exception e){
                asyncException = e;
            }
            return "";
        }
        @Override
        protected final Object doInBackground(Object[] params) {
            // Only the first parameter is used, as the car id.
            return queryCarName((String) params[0]);
        }

        @Override
        protected final void onPostExecute(Object o) {
            super.onPostExecute((String)o);
            // Writes the name, possibly "", into the select field on the main thread.
            selectCarInput.setText((String)o);
        }
    }
    /**
     * Shows the loaded photo bitmap on the car photo view, or an error if it failed to load.
     */
    private final class ImageLoadCallback
            implements BitmapListener {

        @Override
        public final void onBitmapError(int actionFlag) {
            MessageUtils.
                    showSnackbar(
                            coordinatorLayout,
                            getString(R.string.error_image_load_from_storage));
        }

        @Override
        public final void onBitmapLoaded(Object result, int actionFlag) {
            Bitmap imageBitmap = (Bitmap) result;
            // A null bitmap leaves the current image in place.
            if (imageBitmap != null) {
                carPhotoView.setImageBitmap(imageBitmap);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("car_id", carId);
        outState.putString("car_name", carName);
        // Saving whether the error frame is visible lets onCreate retry the detail load after
        // recreation.
        outState.putBoolean("retry_visible",
                noResultFrame.getVisibility() == View.VISIBLE);
        outState.putBoolean("car_selection", selectionEnabled);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }
}
