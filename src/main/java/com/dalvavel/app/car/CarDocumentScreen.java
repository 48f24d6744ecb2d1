/*
 * Lets the user attach, view, replace and remove photos of a car's insurance, registration (rc)
 * and pollution documents for one car profile, uploads new ones, and records the outcome in the
 * local content provider. On create, a CursorLoader reads the profile's row to fill three
 * Attachment fields and thumbnails. Taps go through a storage-permission check to
 * ImageCaptureActivity, whose result either stores a local path and shows a bitmap or triggers
 * removal. Three request-code families tie the flows together: 101-103 for capture and permission,
 * 31-33 for uploads and 35-37 for removals, and their slot order differs (102 is pollution but 32
 * is rc). Uploads run as a chain through UploadCallback, and SaveDocumentsTask writes the result
 * to the provider and sets result 1023 or 1024 with documentsResult.
 */
package com.dalvavel.app.car;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.common.model.Attachment;
import com.dalvavel.app.dashboard.RoundedImageView;
import com.dalvavel.app.dbmanager.ProviderUris;
import com.dalvavel.app.download.FileListResponse;
import com.dalvavel.app.download.image.BitmapListener;
import com.dalvavel.app.download.image.BitmapLoadTask;
import com.dalvavel.app.download.image.FileDeleteListener;
import com.dalvavel.app.download.image.FileDeleteTask;
import com.dalvavel.app.permission.PermissionHelper;
import com.dalvavel.app.permission.PermissionRequest;
import com.dalvavel.app.photogallery.PhotoGalleryScreen;
import com.dalvavel.app.photoupload.ImageCaptureActivity;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CarDocumentScreen extends BaseActivity {

    /**
     * Names handed to ImageCaptureActivity for each slot's saved photo.
     */
    private final String insuranceFileName = "insurance_image.jpeg";
    private final String pollutionFileName = "pollution_image.jpeg";
    private final String rcFileName = "rc_image.jpeg";
    /**
     * Request codes shared by capture results, permission requests, BitmapLoadTask and
     * ImageLoadCallback: 101 insurance, 102 pollution, 103 rc.
     */
    private final int insuranceRequestCode = 101;
    private final int pollutionRequestCode = 102;
    private final int rcRequestCode = 103;
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes, sent to the capture screen and checked again in
     * handlePickedPhoto.
     */
    private final long maxPhotoSize = 4 * 1024 * 1024;
    private RelativeLayout rootLayout;
    /**
     * Local paths of newly picked photos not yet uploaded. A non-blank value means a pending
     * upload; onBitmapError sets it to "" and clearDocument to null, and both read as blank.
     */
    private String insurancePhotoPath;
    private String pollutionPhotoPath;
    private String rcPhotoPath;
    private RoundedImageView insuranceImage;
    private ImageView insuranceIndicator;
    private ImageView rcIndicator;
    private RoundedImageView rcImage;
    private RoundedImageView pollutionImage;
    private ImageView pollutionIndicator;
    /**
     * One dialog shared by UploadCallback and SaveDocumentsTask across a whole upload chain.
     */
    private Dialog progressDialog = null;
    /**
     * Read from the car_profile_id extra and used as the loader's selection argument, as the
     * profileId upload field and in the provider update's where clause.
     */
    private String profileId = null;
    /**
     * Server-side documents: filled from the provider row, replaced by upload responses and nulled
     * when a slot is cleared; documentsResult returns these.
     */
    private Attachment insuranceDoc;
    private Attachment rcDoc;
    private Attachment pollutionDoc;
    /**
     * A single instance receives every upload and removal response, so its dialog handling spans
     * chained requests.
     */
    private UploadCallback uploadCallback = null;

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_car_document_screen);
    }

    /**
     * Routes ImageCaptureActivity results by request code 101-103. RESULT_OK with an intent
     * carries a picked photo, while result code 1021 is handled as removal of that slot, mapped to
     * removal code 35, 37 or 36 and its endpoint. RESULT_OK without data, any other result code,
     * or an unknown request code does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case 101: {
                        handlePickedPhoto(data, insuranceRequestCode);
                        break;
                    }
                    case 102: {
                        handlePickedPhoto(data, pollutionRequestCode);
                        break;
                    }
                    case 103: {
                        handlePickedPhoto(data, rcRequestCode);
                        break;
                    }
                }
            }
        } else if (resultCode == 1021) {
            switch (requestCode) {
                case 101: {
                    uploadDocument(insuranceDoc, insurancePhotoPath, 35, "https://api.autodocs.example/v1/insurance/image");
                    break;
                }
                case 102: {
                    uploadDocument(pollutionDoc, pollutionPhotoPath, 37, "https://api.autodocs.example/v1/puc/image");
                    break;
                }
                case 103: {
                    uploadDocument(rcDoc, rcPhotoPath, 36, "https://api.autodocs.example/v1/rc/image");
                    break;
                }
            }
        }
    }

    /**
     * Accepts a photo only if the file named by the savedPhotoPath extra exists and is strictly
     * smaller than maxPhotoSize, so a file of exactly 4,194,304 bytes is rejected. On rejection
     * the slot keeps its earlier path and picture. On acceptance the path is stored before
     * decoding starts, so Done can upload it even while the thumbnail is still loading.
     */
    private void handlePickedPhoto(Intent data, int requestCode) {
        String path = data.getStringExtra("savedPhotoPath");
        File file = new File(path);
        boolean shouldLoadImage = file.exists() && file.length() < maxPhotoSize;
        if (!shouldLoadImage) {
            MessageUtils.showSnackbar(rootLayout, getString(R.string.error_image_size_large));
            return;
        } else {
            switch (requestCode) {
                case insuranceRequestCode: {
                    insurancePhotoPath = path;
                    break;
                }
                case pollutionRequestCode: {
                    pollutionPhotoPath = path;
                    break;
                }
                case rcRequestCode: {
                    rcPhotoPath = path;
                    break;
                }
            }
        }
        // The thumbnail is decoded to the square size from the layout dimension, and requestCode
        // travels with the task so ImageLoadCallback knows which slot to fill.
        int size = (int) getResources().getDimension(R.dimen.car_document_image_size);
        BitmapLoadTask task = new BitmapLoadTask(new ImageLoadCallback(), requestCode, size, size);
        task.execute(path, "");
    }

    /**
     * Wires views and listeners, reads the intent extras and starts loader 0. profileId must be
     * set before initLoader because onCreateLoader reads it for the selection argument. The
     * default images set here stay until the loader or a picked photo replaces them.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_document_screen);
        setupToolbar(getResources().getString(R.string.title_car_documents));
        toolbar.inflateMenu(R.menu.car_documents_menu);
        toolbar.setOnMenuItemClickListener(new ToolbarMenuHandler());

        rootLayout = (RelativeLayout) findViewById(R.id.relativeLayoutRoot);
        insuranceImage = (RoundedImageView) findViewById(R.id.imageInsurance);
        pollutionImage = (RoundedImageView) findViewById(R.id.imagePollution);
        rcImage = (RoundedImageView) findViewById(R.id.imageRegisteration);
        insuranceIndicator = (ImageView) findViewById(R.id.uploadIndicatorInsurance);
        rcIndicator = (ImageView) findViewById(R.id.uploadIndicatorRegisteration);
        pollutionIndicator = (ImageView) findViewById(R.id.uploadIndicatorPollution);
        Button buttonDone = (Button) findViewById(R.id.buttonDone);
        ImageClickHandler clickHandler = new ImageClickHandler();

        insuranceImage.setOnClickListener(clickHandler);
        rcImage.setOnClickListener(clickHandler);
        pollutionImage.setOnClickListener(clickHandler);
        insuranceIndicator.setOnClickListener(clickHandler);
        rcIndicator.setOnClickListener(clickHandler);
        pollutionIndicator.setOnClickListener(clickHandler);
        buttonDone.setOnClickListener(clickHandler);

        MenuItem skipMenuItem = toolbar.getMenu().findItem(R.id.skip);
        int comingFrom = getIntent().getIntExtra("coming_from", 0);

        // coming_from 5007 is the only case that offers Skip, together with the car-added message.
        if (comingFrom == 5007) {
            skipMenuItem.setVisible(true);
            MessageUtils.showSnackbar(rootLayout, getString(R.string.text_car_added));
        } else {
            skipMenuItem.setVisible(false);
        }
        // Adding default images
        insuranceImage.setImageResource(R.drawable.img_default_insurance);
        pollutionImage.setImageResource(R.drawable.img_default_pollution);
        rcImage.setImageResource(R.drawable.img_default_rc);

        profileId = getIntent().getStringExtra("car_profile_id");

        // Created before any request can be sent, since every upload and removal passes this
        // instance to RequestFactory.
        uploadCallback = new UploadCallback();

        final LoaderManager lm = getSupportLoaderManager();
        lm.initLoader(0, null, new DocumentLoaderCallbacks());
    }

    /**
     * Removes one document, given removal code 35-37. With a stored server file name it sends that
     * name to the endpoint, and UploadCallback then runs SaveDocumentsTask to blank the columns.
     * Otherwise a non-blank local path inside the temp directory is deleted first and
     * ImageResetCallback clears the slot, while a local path elsewhere is cleared at once. If the
     * name and the path are both blank, nothing happens.
     */
    private void uploadDocument(Attachment doc, String localPathUrl, int requestCode, String URL) {
        String tempDirectory = CommonUtils.getTempDirectory();
        if (doc != null && !CommonUtils.isBlank(doc.name)) { // Document exists
            RequestFactory.createRequest(requestCode, uploadCallback).execute(doc.name, URL);
        } else if (!CommonUtils.isBlank(localPathUrl)) {
            // contains is a substring test, so any path that holds the temp directory string is
            // treated as a capture-owned file and deleted.
            if (localPathUrl.contains(tempDirectory)) {
                FileDeleteTask deleteTask = new FileDeleteTask(
                        new ImageResetCallback(), requestCode);
                deleteTask.execute(localPathUrl, "");
            } else {
                clearDocument(requestCode);
            }
        }
    }

    /**
     * Opens ImageCaptureActivity with the slot's file name, the temp directory as save location
     * and the size limit, without cropping. The remove option is offered only when hasDocument
     * finds a server URL or local path for the slot, and the request code 101-103 comes back in
     * onActivityResult.
     */
    private void startImageCapture(String imageName, int requestCode) {
        Intent photoCaptureIntent = new Intent(this, ImageCaptureActivity.class);
        photoCaptureIntent.putExtra("imageNameKey", imageName);
        photoCaptureIntent.putExtra("savedPhotoPath",
                CommonUtils.getTempDirectory());
        photoCaptureIntent.putExtra("maxPhotoSize", maxPhotoSize);
        photoCaptureIntent.putExtra("isToCropPhoto", false);
        boolean toShowRemoveOption = false;
        switch (requestCode) {
            case 101: {
                toShowRemoveOption = hasDocument(insuranceDoc, insurancePhotoPath);
                break;
            }
            case 102: {
                toShowRemoveOption = hasDocument(pollutionDoc, pollutionPhotoPath);
                break;
            }
            case 103: {
                toShowRemoveOption = hasDocument(rcDoc, rcPhotoPath);
                break;
            }
        }
        photoCaptureIntent.putExtra("showRemoveOption", toShowRemoveOption);
        startActivityForResult(photoCaptureIntent, requestCode);
    }

    /**
     * Tests the server URL, not the file name, so an Attachment holding only a name counts as
     * absent unless a local path is set.
     */
    private static boolean hasDocument(Attachment doc, String localPathUrl) {
        return !CommonUtils.isBlank(doc != null ? doc.url : "") ||
                !CommonUtils.isBlank(localPathUrl);
    }

    /**
     * fileMap carries the field key and profileId, and filePathmap points the file field at the
     * local path. All three callers check that the path is non-blank before calling.
     */
    private void uploadPhoto(String pathUrl, int requestCode, String URL) {
        Map<String, String> fileMap = new HashMap<>();
        fileMap.put("key", "file");
        fileMap.put("profileId", profileId);

        Map<String, String> filePathmap = new HashMap<>();
        filePathmap.put("file", String.valueOf(pathUrl));

        RequestFactory.createRequest(requestCode, uploadCallback).execute(fileMap, filePathmap, URL);
    }


    /**
     * Goes on to capture only when PermissionHelper returns true for READ_EXTERNAL_STORAGE.
     * Otherwise the request code 101-103 rides on the permission request and the flow resumes in
     * onRequestPermissionsResult. Each slot sends its own edit analytics event before opening
     * capture.
     */
    private void checkPermissionAndCapture(int requestCode) {
        if (PermissionHelper.requestPermissionIfNeeded(
                new PermissionRequest(Manifest.permission.READ_EXTERNAL_STORAGE, requestCode,
                        getString(R.string.msg_permission_storage_media_rationale), null), this)) {
            switch (requestCode) {
                case 101: {
                    AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                            getString(R.string.ga_action_doc_edit),
                            getString(R.string.ga_label_doc_insurance));
                    startImageCapture(insuranceFileName, 101);
                    break;
                }
                case 102: {
                    AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                            getString(R.string.ga_action_doc_edit),
                            getString(R.string.ga_label_doc_pollution));
                    startImageCapture(pollutionFileName, 102);
                    break;
                }
                case 103: {
                    AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                            getString(R.string.ga_action_doc_edit),
                            getString(R.string.ga_label_doc_registration));
                    startImageCapture(rcFileName, 103);
                    break;
                }
            }
        }
    }

    /**
     * Shows a single image in PhotoGalleryScreen. isLocalImageShown says whether url is a local
     * path or a server URL, and resourceId is the slot's large placeholder.
     */
    private void openPhotoGallery(String url, int resourceId, boolean isLocalImageShown, int titleId) {
        String[] imageUrls = new String[1];
        imageUrls[0] = url;
        Intent photoGalleryIntent = new Intent(this, PhotoGalleryScreen.class);
        photoGalleryIntent.putExtra("photo_url", imageUrls);
        photoGalleryIntent.putExtra("photo_url_index", 0);
        photoGalleryIntent.putExtra("tittle_name", getString(titleId));
        photoGalleryIntent.putExtra("is_local_image_shown", isLocalImageShown);
        photoGalleryIntent.putExtra("resource_id", resourceId);
        startActivity(photoGalleryIntent);
    }

    /**
     * On a grant, re-enters checkPermissionAndCapture with the same code, which now passes the
     * check and opens capture. An empty grantResults counts as a denial. After a denial for which
     * the platform would not show a rationale, a snackbar action opens this app's details page in
     * system settings; a denial that still allows a rationale shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 101: {
                    checkPermissionAndCapture(insuranceRequestCode);
                    break;
                }
                case 102: {
                    checkPermissionAndCapture(pollutionRequestCode);
                    break;
                }
                case 103: {
                    checkPermissionAndCapture(rcRequestCode);
                    break;
                }
            }
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            MessageUtils.showSnackbarAction(rootLayout, getString(
                    R.string.msg_permission_enable_storage_permission),
                    getString(R.string.action_settings),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
        }
    }

    /**
     * Resets a slot, keyed by removal code 35-37, to its default image with its indicator hidden,
     * and drops both the local path and the Attachment. It runs after a confirmed removal and
     * after temp-file deletion, whether that deletion succeeded or failed.
     */
    private void clearDocument(int requestCode) {
        switch (requestCode) {
            case 35: {
                insuranceImage
                        .setImageDrawable(CommonUtils.getDrawable(R.drawable.img_default_pollution));
                insuranceImage.setImageResource(R.drawable.img_default_insurance);
                insuranceIndicator.setVisibility(View.GONE);
                insurancePhotoPath = null;
                insuranceDoc = null;
                break;
            }
            case 37: {
                pollutionImage
                        .setImageDrawable(CommonUtils.getDrawable(R.drawable.img_default_pollution));
                pollutionImage.setImageResource(R.drawable.img_default_pollution);
                pollutionIndicator.setVisibility(View.GONE);
                pollutionPhotoPath = null;
                pollutionDoc = null;
                break;
            }
            case 36: {
                rcImage
                        .setImageDrawable(CommonUtils.getDrawable(R.drawable.img_default_pollution));
                rcImage.setImageResource(R.drawable.img_default_rc);
                rcIndicator.setVisibility(View.GONE);
                rcPhotoPath = null;
                rcDoc = null;
                break;
            }
        }
    }

    /**
     * On a successful decode, fills the slot's thumbnail and shows its indicator, which makes the
     * re-capture shortcut tappable. A null bitmap leaves the slot unchanged. On error the path
     * becomes "", so blank checks in Done and in the image tap treat the slot as having no new
     * photo.
     */
    private class ImageLoadCallback implements BitmapListener {
        @Override
        public void onBitmapLoaded(Object object, int requestCode) {
            Bitmap bitmap = (Bitmap) object;
            if (bitmap != null) {
                switch (requestCode) {
                    case 101: {
                        insuranceImage.setImageBitmap(bitmap);
                        insuranceIndicator.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 102: {
                        pollutionImage.setImageBitmap(bitmap);
                        pollutionIndicator.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 103: {
                        rcImage.setImageBitmap(bitmap);
                        rcIndicator.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        }

        @Override
        public void onBitmapError(int requestCode) {
            MessageUtils.showSnackbar(rootLayout,
                    getString(R.string.error_image_load_from_storage));
            switch (requestCode) {
                case insuranceRequestCode: {
                    insurancePhotoPath = "";
                    break;
                }
                case pollutionRequestCode: {
                    pollutionPhotoPath = "";
                    break;
                }
                case rcRequestCode: {
                    rcPhotoPath = "";
                    break;
                }
            }
        }
    }

    /**
     * Both outcomes clear the slot, so a failed temp-file deletion still removes the photo from
     * the screen.
     */
    private class ImageResetCallback implements FileDeleteListener {
        @Override
        public void onDeleteSuccess(int requestCode) {
            clearDocument(requestCode);
        }

        @Override
        public void onDeleteFailure(int requestCode) {
            clearDocument(requestCode);
        }
    }

    /**
     * Tapping a document image views it when there is something to view and otherwise starts
     * capture. Tapping an indicator always goes to capture, where the remove option may be
     * offered. Done starts the upload chain with the first slot that has a new photo, in the order
     * insurance, rc, pollution.
     */
    private class ImageClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imageRegisteration: {
                    // A new local photo takes precedence over the server image. Because && binds
                    // tighter than ||, isImageShown means a server URL is present or a local photo
                    // is present.
                    boolean isNewImageShown = !CommonUtils.isBlank(rcPhotoPath);
                    boolean isImageShown = rcDoc != null && !CommonUtils.isBlank(rcDoc.url) ||
                            isNewImageShown;
                    if (isImageShown) {
                        AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                                getString(R.string.ga_action_doc_view),
                                getString(R.string.ga_label_doc_registration));
                        if (isNewImageShown) {
                            openPhotoGallery(rcPhotoPath, R.drawable.img_default_rc_large,
                                    isNewImageShown, R.string.title_rc);
                        } else {
                            // Reached only when rcDoc is non-null with a non-blank URL, since
                            // isImageShown was true without a local path.
                            openPhotoGallery(rcDoc.url, R.drawable.img_default_rc_large,
                                    isNewImageShown, R.string.title_rc);
                        }
                    } else {
                        checkPermissionAndCapture(103);
                    }
                    return;
                }

                case R.id.uploadIndicatorRegisteration: {
                    checkPermissionAndCapture(103);
                    break;
                }
                case R.id.imageInsurance: {
                    boolean isNewImageShown = !CommonUtils.isBlank(insurancePhotoPath);
                    boolean isImageShown = insuranceDoc != null &&
                            !CommonUtils.isBlank(insuranceDoc.url) ||
                            isNewImageShown;
                    if (isImageShown) {
                        AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                                getString(R.string.ga_action_doc_view),
                                getString(R.string.ga_label_doc_insurance));
                        if (isNewImageShown) {
                            openPhotoGallery(insurancePhotoPath, R.drawable.img_default_insur_large,
                                    isNewImageShown, R.string.title_insurance);
                        } else {
                            // As with rc, this branch runs only when insuranceDoc has a non-blank
                            // URL.
                            openPhotoGallery(insuranceDoc.url, R.drawable.img_default_insur_large,
                                    isNewImageShown, R.string.title_insurance);
                        }
                    } else {
                        checkPermissionAndCapture(101);
                    }
                    return;
                }
                case R.id.uploadIndicatorInsurance: {
                    checkPermissionAndCapture(101);
                    break;
                }
                case R.id.imagePollution: {
                    boolean isNewImageShown = !CommonUtils.isBlank(pollutionPhotoPath);
                    boolean isImageShown = pollutionDoc != null &&
                            !CommonUtils.isBlank(pollutionDoc.url) ||
                            isNewImageShown;
                    if (isImageShown) {
                        AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                                getString(R.string.ga_action_doc_view),
                                getString(R.string.ga_label_doc_pollution));
                        if (isNewImageShown) {
                            openPhotoGallery(pollutionPhotoPath, R.drawable.img_default_pollution_large,
                                    isNewImageShown, R.string.title_pollution);
                        } else {
                            openPhotoGallery(pollutionDoc.url, R.drawable.img_default_pollution_large,
                                    isNewImageShown, R.string.title_pollution);
                        }
                    } else {
                        checkPermissionAndCapture(102);
                    }
                    return;
                }

                case R.id.uploadIndicatorPollution: {
                    checkPermissionAndCapture(102);
                    break;
                }
                case R.id.buttonDone: {
                    AnalyticsHelper.sendEvent(getString(R.string.ga_category_button_click),
                            getString(R.string.ga_action_upload_doc_submit),
                            getString(R.string.ga_label_upload_doc_submit));
                    // Only the first selected slot is sent here, and UploadCallback.onItemsLoaded
                    // continues with the rest. Example: insurance and pollution picked, rc not.
                    // Code 31 is sent; its response falls through case 31 (rc blank) into case 32,
                    // which sends 33; that response reaches case 33 and runs SaveDocumentsTask
                    // with 0.
                    if (!CommonUtils.isBlank(insurancePhotoPath)) { // If insurance photo is selected
                        uploadPhoto(insurancePhotoPath, 31,
                                "https://api.autodocs.example/v1/insurance/photo/upload");
                    } else if (!CommonUtils.isBlank(rcPhotoPath)) { // Else if rc photo is selected
                        uploadPhoto(rcPhotoPath, 32,
                                "https://api.autodocs.example/v1/rc/photo/upload");
                    } else if (!CommonUtils.isBlank(pollutionPhotoPath)) { // Else if pollution photo is selected
                        uploadPhoto(pollutionPhotoPath,
                                33, "https://api.autodocs.example/v1/puc/photo/upload");
                    } else { // If no documents are selected
                        // With no new photo the screen closes without calling setResult.
                        finish();
                    }
                    break;
                }
            }
        }
    }

    /**
     * The documents now on file, under the extras CarProfileScreen reads on 1023 and 1024.
     */
    private Intent documentsResult() {
        // putExtra accepts Attachment here as a Parcelable or Serializable value, and a slot
        // cleared by clearDocument is sent as a null extra.
        return new Intent().putExtra("insurance_url", insuranceDoc).putExtra("puc_url", pollutionDoc)
                .putExtra("rc_url", rcDoc);
    }

    /**
     * Handles responses for upload codes 31-33 and removal codes 35-37. The progress dialog opens
     * on any status change and is dismissed on failure, on error details, on an unusable response,
     * and by SaveDocumentsTask when the work ends.
     */
    private class UploadCallback implements RequestCallback {
        @Override
        public void onStatusChanged(int status) {
            // The status value is not read. A new dialog opens only if none is showing, so status
            // updates across a chained upload reuse one dialog.
            if ((progressDialog == null) || (!progressDialog.isShowing())) {
                progressDialog = MessageUtils.showProgressDialog(CarDocumentScreen.this);
            }
        }

        @Override
        public void onFailure(Exception error, int requestCode) {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showError(error, rootLayout);
        }

        @Override
        public void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int requestCode) {
            MessageUtils.dismissDialog(progressDialog);
            MessageUtils.showErrorMessages(errorDetails, rootLayout);
        }

        @Override
        public void onItemsLoaded(ResponseItem[] items, int requestCode) {
            // A null or empty array or a null first item counts as a failure. For upload codes the
            // first item is cast to FileListResponse.
            if (items != null && items.length > 0 && items[0] != null) {
                switch (requestCode) {
                    case 31: {
                        // The first returned file becomes the slot's Attachment. An empty file
                        // list keeps the earlier Attachment, but the chain still moves on.
                        if (!CommonUtils.isEmptyArray(((FileListResponse) items[0]).files)) {
                            insuranceDoc = ((FileListResponse) items[0]).files[0];
                        }
                        break;
                    }
                    case 32: {
                        if (!CommonUtils.isEmptyArray(((FileListResponse) items[0]).files)) {
                            rcDoc = ((FileListResponse) items[0]).files[0];
                        }
                        break;
                    }
                    case 33: {
                        if (!CommonUtils.isEmptyArray(((FileListResponse) items[0]).files)) {
                            pollutionDoc = ((FileListResponse) items[0]).files[0];
                        }
                        break;
                    }
                }
                // This second switch picks the next step. Removal codes save blanked columns.
                // Cases 31 and 32 have no break: when the next slot has no new photo, control
                // falls into the following case, so 31 can lead to 32 or 33, and every chain ends
                // in SaveDocumentsTask with 0.
                switch (requestCode) {
                    case 35: {
                        new SaveDocumentsTask().execute(35);
                        break;
                    }
                    case 36: {
                        new SaveDocumentsTask().execute(36);
                        break;
                    }
                    case 37: {
                        new SaveDocumentsTask().execute(37);
                        break;
                    }
                    case 31: {
                        if (!CommonUtils.isBlank(rcPhotoPath)) {
                            uploadPhoto(rcPhotoPath, 32, "https://api.autodocs.example/v1/rc/photo/upload");
                            // return stops the fall-through; the response to 32 re-enters this
                            // method and resumes at case 32.
                            return;
                        }
                    }
                    case 32: {
                        if (!CommonUtils.isBlank(pollutionPhotoPath)) {
                            uploadPhoto(pollutionPhotoPath, 33, "https://api.autodocs.example/v1/puc/photo/upload");
                            return;
                        }
                    }
                    case 33: {
                        new SaveDocumentsTask().execute(0);
                        break;
                    }
                }
            } else {
                // No usable item: close the dialog and report an error without changing any
                // document.
                MessageUtils.dismissDialog(progressDialog);
                MessageUtils.showError(null, rootLayout);
            }
        }
    }

    /**
     * Queries the car provider URI for rows whose profile_id equals profileId, with all columns
     * and no sort order.
     */
    private class DocumentLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(
                int loaderID, Bundle args) {
            String selectClause = "profile_id = ?";
            String[] selectArgs = new String[1];
            selectArgs[0] = profileId;

            return new CursorLoader(
                    RpmApplication.appContext,
                    ProviderUris.carSrpUri, // Table to query
                    null,
                    selectClause,                     // Selection clause
                    selectArgs,                     // Selection arguments
                    null
            );
        }

        @Override
        public void onLoadFinished(
                Loader<Cursor> loader, Cursor data) {
            // Only the first matching row is read. With no row nothing changes and the default
            // images stay. Each slot's name and URL are trimmed and replace whatever Attachment
            // the screen held.
            if (data != null && data.moveToFirst()) {
                Attachment insurance = new Attachment();
                insurance.name =
                        CommonUtils
                                .trimSafe(data.getString(data.getColumnIndex("car_insurance_name")));
                insurance.url =
                        CommonUtils.trimSafe(data.getString(data.getColumnIndex("car_insurance")));
                insuranceDoc = insurance;

                Attachment rc = new Attachment();
                rc.name =
                        CommonUtils
                                .trimSafe(data.getString(data.getColumnIndex("car_rc_name")));
                rc.url =
                        CommonUtils.trimSafe(data.getString(data.getColumnIndex("car_rc_url")));
                rcDoc = rc;

                Attachment pollution = new Attachment();
                pollution.name =
                        CommonUtils
                                .trimSafe(data.getString(data.getColumnIndex("car_pollution_name")));
                pollution.url =
                        CommonUtils.trimSafe(data.getString(data.getColumnIndex("car_pollution_url")));
                pollutionDoc = pollution;

                String insuranceUrl = "";
                String rcUrl = "";
                String pollutionUrl = "";

                // A blank URL hides the indicator and passes a blank URL to loadImage along with
                // the slot's default drawable. A present URL shows the indicator so the re-capture
                // shortcut can be tapped.
                if (CommonUtils.isBlank(insuranceDoc.url)) {
                    insuranceIndicator.setVisibility(View.GONE);
                } else {
                    insuranceUrl = insuranceDoc.url;
                    insuranceIndicator.setVisibility(View.VISIBLE);

                }

                if (CommonUtils.isBlank(rcDoc.url)) {
                    rcIndicator.setVisibility(View.GONE);
                } else {
                    rcUrl = rcDoc.url;
                    rcIndicator.setVisibility(View.VISIBLE);
                }


                if (CommonUtils.isBlank(pollutionDoc.url)) {
                    pollutionIndicator.setVisibility(View.GONE);
                } else {
                    pollutionUrl = pollutionDoc.url;
                    pollutionIndicator.setVisibility(View.VISIBLE);
                }

                MessageUtils.loadImage(insuranceUrl, insuranceImage,
                        R.dimen.car_document_image_size, R.drawable.img_default_insurance);
                MessageUtils.loadImage(pollutionUrl, pollutionImage,
                        R.dimen.car_document_image_size, R.drawable.img_default_pollution);
                MessageUtils.loadImage(rcUrl, rcImage,
                        R.dimen.car_document_image_size, R.drawable.img_default_rc);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * Skip closes the screen without setting a result. Returning false reports the click as not
     * consumed, including for Skip.
     */
    private final class ToolbarMenuHandler implements Toolbar.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.skip: {
                    finish();
                    break;
                }
            }
            return false;
        }
    }

    /**
     * Writes document columns of the profile row off the main thread, then updates the screen. Its
     * one parameter is either a removal code 35-37, which blanks that slot's name and URL columns,
     * or any other value (0 in use), which writes every non-null Attachment. The code is returned
     * unchanged so onPostExecute can pick the matching branch.
     */
    private final class SaveDocumentsTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected final Object doInBackground(Object... params) {

            int requestCode = (int) params[0];
            ContentValues carUploads = new ContentValues();
            switch (requestCode) {
                case 35: {
                    carUploads.put("car_insurance_name", "");
                    carUploads.put("car_insurance", "");
                    break;
                }
                case 36: {
                    carUploads.put("car_rc_name", "");
                    carUploads.put("car_rc_url", "");
                    break;
                }
                case 37: {
                    carUploads.put("car_pollution_name", "");
                    carUploads.put("car_pollution_url", "");
                    break;
                }
                // A null Attachment adds no values, so its columns keep what is stored.
                default: {
                    if (insuranceDoc != null) {
                        carUploads.put("car_insurance_name", insuranceDoc.name);
                        carUploads.put("car_insurance", insuranceDoc.url);
                    }
                    if (rcDoc != null) {
                        carUploads.put("car_rc_name", rcDoc.name);
                        carUploads.put("car_rc_url", rcDoc.url);
                    }
                    if (pollutionDoc != null) {
                        carUploads.put("car_pollution_name", pollutionDoc.name);
                        carUploads.put("car_pollution_url", pollutionDoc.url);
                    }
                    break;
                }
            }
            String where = "profile_id = ? ";
            // String.valueOf turns a null profileId into the text "null" rather than passing null
            // as the argument.
            String[] selectionArgs = new String[]{String.valueOf(profileId)};

            RpmApplication.appContext.getContentResolver().update(ProviderUris.carSrpUri, carUploads, where,
                    selectionArgs);
            return params[0];
        }

        /**
         * After a removal it confirms, clears the slot and sets result 1024 but keeps the screen
         * open. After an upload chain it deletes each local photo that lives in the temp
         * directory, sets result 1023 and finishes.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            int requestCode = (int) result;
            switch (requestCode) {
                case 35:
                case 37:
                case 36: {
                    MessageUtils.showSnackbar(rootLayout,
                            getString(R.string.success_photo_delete));
                    clearDocument(requestCode);
                    setResult(1024, documentsResult());
                    break;
                }
                default: {
                    MessageUtils.dismissDialog(progressDialog);
                    FileDeleteListener fileResetListener = new ImageResetCallback();

                    String tempDirectory = CommonUtils.getTempDirectory();
                    // These deletions run asynchronously, so finish does not wait for them; their
                    // callbacks clear slots through removal codes 35-37.
                    if (!CommonUtils.isBlank(insurancePhotoPath) &&
                            insurancePhotoPath.contains(tempDirectory)) {
                        FileDeleteTask deleteTask = new FileDeleteTask(fileResetListener,
                                35);
                        deleteTask.execute(insurancePhotoPath, "");
                    }
                    if (!CommonUtils.isBlank(rcPhotoPath) &&
                            rcPhotoPath.contains(tempDirectory)) {
                        FileDeleteTask deleteTask = new FileDeleteTask(fileResetListener,
                                36);
                        deleteTask.execute(rcPhotoPath, "");
                    }
                    if (!CommonUtils.isBlank(pollutionPhotoPath) &&
                            pollutionPhotoPath.contains(tempDirectory)) {
                        FileDeleteTask deleteTask = new FileDeleteTask(fileResetListener,
                                37);
                        deleteTask.execute(pollutionPhotoPath, "");
                    }
                    setResult(1023, documentsResult());
                    finish();
                }
            }
            // Covers the removal branch; the upload branch already dismissed the dialog above.
            MessageUtils.dismissDialog(progressDialog);
        }
    }
}
