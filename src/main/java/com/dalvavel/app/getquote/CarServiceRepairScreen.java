/*
 * Drives one quote step: picking services, describing the problem and, for category 1 only,
 * attaching up to three photos, all recorded in one QuoteSearchRequest passed to and from child
 * screens under the "quote_request" extra. ClickHandler either launches a child screen or acts on
 * a photo slot. Results return through onActivityResult, which updates quoteRequest and refreshes
 * the row texts and the Next button. Each slot has a capture code (10001-10003), a clear code
 * (49-51) and a path field in quoteRequest (address, city, state), and the request survives
 * recreation through the saved-instance bundle.
 */
package com.dalvavel.app.getquote;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pitzop.app.R;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.download.image.BitmapListener;
import com.dalvavel.app.download.image.BitmapLoadTask;
import com.dalvavel.app.download.image.FileDeleteListener;
import com.dalvavel.app.download.image.FileDeleteTask;
import com.dalvavel.app.getquote.model.QuoteSearchRequest;
import com.dalvavel.app.getquote.util.QuoteLabels;
import com.dalvavel.app.permission.PermissionHelper;
import com.dalvavel.app.permission.PermissionRequest;
import com.dalvavel.app.photoupload.ImageCaptureActivity;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.io.File;
import java.util.HashMap;

public class CarServiceRepairScreen extends QuoteProgressActivity {
    /**
     * Photo size limit in bytes, 4 × 1024 × 1024 = 4 MiB. It is sent to ImageCaptureActivity and
     * checked again when a capture result arrives, where a file of exactly 4194304 bytes is
     * rejected because the test is strictly less than.
     */
    private final long maxPhotoSizeBytes = 4194304L;
    private TextView selectServiceText = null;
    private TextView describeProblemText = null;
    private TextView uploadPhotosText = null;
    private RelativeLayout photoLayout1 = null;
    private RelativeLayout photoLayout2 = null;
    private RelativeLayout photoLayout3 = null;
    private TextView nextButton = null;
    private CoordinatorLayout coordinatorLayout = null;
    private LinearLayout spareLayout = null;
    /**
     * The one copy of the quote being built. Results 1034/1035 and the saved-instance bundle
     * replace it as a whole, so the rows are redrawn from it after each replacement. onCreate
     * dereferences it at once, so the launching intent must carry a "quote_request" parcel.
     */
    private QuoteSearchRequest quoteRequest = null;
    private LinearLayout photoParentLayout = null;

    /**
     * One listener shared by every clickable view. It dispatches on view id, so a new clickable
     * view needs both a case here and a setOnClickListener call in onCreate.
     */
    private final class ClickHandler implements View.OnClickListener {
        private ClickHandler() {
        }

        @Override
        public final void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.textViewSelectService:
                    intent = new Intent(CarServiceRepairScreen.this, ServiceSelectionScreen.class);
                    // Each child screen gets the current request and is started for a result, so
                    // its changes come back through onActivityResult.
                    intent.putExtra("quote_request", CarServiceRepairScreen.this.quoteRequest);
                    CarServiceRepairScreen.this.startActivityForResult(intent, 1033);
                    return;
                case R.id.textViewDescribeProblem:
                    intent = new Intent(CarServiceRepairScreen.this, DescribeProblemScreen.class);
                    intent.putExtra("quote_request", CarServiceRepairScreen.this.quoteRequest);
                    CarServiceRepairScreen.this.startActivityForResult(intent, 1031);
                    return;
                case R.id.textViewNext:
                    AnalyticsHelper.sendEvent(CarServiceRepairScreen.this.getString(R.string.ga_category_quote_cat_photo_screen), CarServiceRepairScreen.this.getString(R.string.ga_action_button_click), CarServiceRepairScreen.this.getString(R.string.ga_label_quote_cat_service_photo_next_click));
                    intent = new Intent(CarServiceRepairScreen.this, QuoteReviewScreen.class);
                    intent.putExtra("quote_request", CarServiceRepairScreen.this.quoteRequest);
                    // Forwards the caller's coming_from value unchanged, defaulting to 0 when the
                    // launching intent has none.
                    intent.putExtra("coming_from", CarServiceRepairScreen.this.getIntent().getIntExtra("coming_from", 0));
                    CarServiceRepairScreen.this.startActivityForResult(intent, 1035);
                    return;
                case R.id.relativeLayoutPhoto1:
                    // Tapping a slot starts capture under that slot's code, possibly after a
                    // storage permission prompt.
                    CarServiceRepairScreen.this.requestPhotoCapture(10001);
                    return;
                // Each minus icon passes its slot's stored path and clear code (49, 50 or 51) to
                // uploadPhoto, which deletes the file and then empties the slot.
                case R.id.imageViewMinus1:
                    CarServiceRepairScreen.this.uploadPhoto(CarServiceRepairScreen.this.quoteRequest.address, 49);
                    return;
                case R.id.relativeLayoutPhoto2:
                    CarServiceRepairScreen.this.requestPhotoCapture(10002);
                    return;
                case R.id.imageViewMinus2:
                    CarServiceRepairScreen.this.uploadPhoto(CarServiceRepairScreen.this.quoteRequest.city, 50);
                    return;
                case R.id.relativeLayoutPhoto3:
                    CarServiceRepairScreen.this.requestPhotoCapture(10003);
                    return;
                case R.id.imageViewMinus3:
                    CarServiceRepairScreen.this.uploadPhoto(CarServiceRepairScreen.this.quoteRequest.state, 51);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Receives thumbnail results keyed by capture code (10001-10003) and maps each code to its
     * slot's layout or, on error, to its clear code.
     */
    private final class PhotoLoadCallback implements BitmapListener {
        private PhotoLoadCallback() {
        }

        @Override
        public final void onBitmapError(int i) {
            // On a load error the slot is also emptied, so quoteRequest does not keep a path whose
            // image could not be read and the photo count matches what is shown.
            MessageUtils.showSnackbar(CarServiceRepairScreen.this.coordinatorLayout, CarServiceRepairScreen.this.getString(R.string.error_image_load_from_storage));
            switch (i) {
                case 10001:
                    CarServiceRepairScreen.this.clearPhoto(49);
                    return;
                case 10002:
                    CarServiceRepairScreen.this.clearPhoto(50);
                    return;
                case 10003:
                    CarServiceRepairScreen.this.clearPhoto(51);
                    return;
                default:
                    return;
            }
        }

        @Override
        public final void onBitmapLoaded(Object obj, int i) {
            Bitmap bitmap = (Bitmap) obj;
            // A null bitmap is ignored, which leaves the slot unchanged with no message.
            if (bitmap != null) {
                switch (i) {
                    case 10001:
                        CarServiceRepairScreen.setPhotoThumbnail(CarServiceRepairScreen.this.photoLayout1, bitmap, true);
                        return;
                    case 10002:
                        CarServiceRepairScreen.setPhotoThumbnail(CarServiceRepairScreen.this.photoLayout2, bitmap, true);
                        return;
                    case 10003:
                        CarServiceRepairScreen.setPhotoThumbnail(CarServiceRepairScreen.this.photoLayout3, bitmap, true);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Called after FileDeleteTask finishes, with the clear code (49-51) given to the task. Both
     * outcomes empty the slot, so a failed delete still removes the photo from the request.
     */
    private final class PhotoUploadCallback implements FileDeleteListener {
        private PhotoUploadCallback() {
        }

        @Override
        public final void onDeleteSuccess(int i) {
            CarServiceRepairScreen.this.clearPhoto(i);
        }

        @Override
        public final void onDeleteFailure(int i) {
            CarServiceRepairScreen.this.clearPhoto(i);
        }
    }

    /**
     * Starts a BitmapLoadTask for path, passing the car_service_photo_height dimension as both
     * size arguments. The result arrives in PhotoLoadCallback under requestCode.
     */
    private void loadThumbnail(int requestCode, String path) {
        int width = (int) getResources().getDimension(R.dimen.car_service_photo_height);
        new BitmapLoadTask(new PhotoLoadCallback(), requestCode, width, width).execute(new String[]{path, ""});
    }

    /**
     * With needToShowMinusIcon true, it shows thumbnail and the minus icon and removes the
     * background. With false, it ignores thumbnail, clears the image, restores the thumbnail
     * placeholder drawable and hides the icon. The minus icon is taken as the layout's child at
     * index 1, so each photo layout must keep it in that position.
     */
    private static void setPhotoThumbnail(RelativeLayout photoLayout, Bitmap thumbnail, boolean needToShowMinusIcon) {
        ImageView photoImage = (ImageView) photoLayout.findViewById(R.id.imageView);
        ImageView minusImage = (ImageView) photoLayout.getChildAt(1);
        if (needToShowMinusIcon) {
            photoImage.setImageBitmap(thumbnail);
            photoImage.setBackgroundResource(0);
            minusImage.setVisibility(View.VISIBLE);
            return;
        }
        photoImage.setImageBitmap(null);
        photoImage.setBackgroundResource(R.drawable.thumbnail);
        minusImage.setVisibility(View.GONE);
    }

    /**
     * Deletes the file at photoUrl through FileDeleteTask, whose callback then empties the slot. A
     * blank path skips the task and empties the slot at once. requestCode must be a clear code
     * (49-51), since it reaches clearPhoto unchanged.
     */
    private void uploadPhoto(String photoUrl, int requestCode) {
        if (CommonUtils.isBlank(photoUrl) || !photoUrl.contains(photoUrl)) {
            clearPhoto(requestCode);
        } else {
            new FileDeleteTask(new PhotoUploadCallback(), requestCode).execute(new String[]{photoUrl, ""});
        }
    }

    /**
     * Opens ImageCaptureActivity to save imageName in the temp directory, with the size limit and
     * no cropping. The remove option is offered only when photoToRemove, the slot's current path,
     * is not blank. requestCode (10001-10003) tells onActivityResult which slot the result belongs
     * to.
     */
    private void startImageCapture(String imageName, int requestCode, String photoToRemove) {
        Intent openPhotoIntent = new Intent(this, ImageCaptureActivity.class);
        openPhotoIntent.putExtra("imageNameKey", imageName);
        openPhotoIntent.putExtra("savedPhotoPath", CommonUtils.getTempDirectory());
        openPhotoIntent.putExtra("maxPhotoSize", maxPhotoSizeBytes);
        openPhotoIntent.putExtra("isToCropPhoto", false);
        openPhotoIntent.putExtra("showRemoveOption", !CommonUtils.isBlank(photoToRemove));
        startActivityForResult(openPhotoIntent, requestCode);
    }

    /**
     * Resets the slot for clear code 49, 50 or 51 to the placeholder and blanks its path field.
     * Any other code changes no slot but still refreshes the photo count.
     */
    private void clearPhoto(int requestCode) {
        switch (requestCode) {
            case 49:
                setPhotoThumbnail(this.photoLayout1, null, false);
                this.quoteRequest.address = "";
                break;
            case 50:
                setPhotoThumbnail(this.photoLayout2, null, false);
                this.quoteRequest.city = "";
                break;
            case 51:
                setPhotoThumbnail(this.photoLayout3, null, false);
                this.quoteRequest.state = "";
                break;
        }
        updatePhotosText();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result of 1021 means the user chose to remove the photo
        if (resultCode == 1021) {
            // Removal goes to uploadPhoto with the matching clear code, so 10002 becomes 50 with
            // the path from city. Other request codes fall through to the switch below.
            switch (requestCode) {
                case 10001:
                    uploadPhoto(this.quoteRequest.address, 49);
                    return;
                case 10002:
                    uploadPhoto(this.quoteRequest.city, 50);
                    return;
                case 10003:
                    uploadPhoto(this.quoteRequest.state, 51);
                    return;
                default:
                    break;
            }
        }
        // Capture results are matched by requestCode, while the default branch recognises every
        // other child screen by its resultCode.
        switch (requestCode) {
            case 10001:
            case 10002:
            case 10003:
                // Any resultCode other than 1021 that comes with a non-null intent is treated as a
                // captured photo. A null intent leaves the slot as it was.
                if (intent != null) {
                    String stringExtra2 = intent.getStringExtra("savedPhotoPath");
                    File photoFile = new File(stringExtra2);
                    // The file must exist and be under maxPhotoSizeBytes. Otherwise the slot is
                    // left untouched and only a snackbar appears.
                    if (photoFile.exists() && photoFile.length() < this.maxPhotoSizeBytes) {
                        switch (requestCode) {
                            case 10001:
                                this.quoteRequest.address = stringExtra2;
                                break;
                            case 10002:
                                this.quoteRequest.city = stringExtra2;
                                break;
                            case 10003:
                                this.quoteRequest.state = stringExtra2;
                                break;
                        }
                        // The count text updates before the thumbnail loads, so if loading later
                        // fails, PhotoLoadCallback clears the slot and the count drops again.
                        updatePhotosText();
                        loadThumbnail(requestCode, stringExtra2);
                    } else {
                        MessageUtils.showSnackbar(this.coordinatorLayout, getString(R.string.error_image_size_large));
                    }
                }
                return;
            default:
                // Here resultCode identifies the screen. 1032 carries a description string stored
                // under the current categoryId, while 1034 and 1035 return a whole replacement
                // request.
                switch (resultCode) {
                    case 1032:
                        if (intent != null) {
                            String stringExtra = intent.getStringExtra("INTENT_DESCRIBE_DATA");
                            this.quoteRequest.optionValues.put(this.quoteRequest.categoryId, stringExtra);
                            updateDescribeProblemText();
                        }
                        break;
                    case 1034:
                    case 1035:
                        if (intent != null) {
                            // The returned parcel replaces quoteRequest entirely, so both text
                            // rows are redrawn from it. The photo row is not redrawn.
                            this.quoteRequest = (QuoteSearchRequest) intent.getParcelableExtra("quote_request");
                            updateSelectServiceText();
                            updateDescribeProblemText();
                        }
                        break;
                    default:
                        break;
                }
                // Runs after every non-capture result, including unknown codes and a null intent,
                // since a returned description or request can change whether Next is enabled.
                updateNextButton();
                return;
        }
    }

    /**
     * The storage permission request reuses the slot's capture code, so onRequestPermissionsResult
     * can tell which slot to resume. Capture starts only when requestPermissionIfNeeded returns
     * true, and the slot's fixed file name (photo_1.jpeg to photo_3.jpeg) is used for the saved
     * image.
     */
    private void requestPhotoCapture(int requestCode) {
        PermissionRequest permissionRequest = new PermissionRequest("android.permission.READ_EXTERNAL_STORAGE", requestCode, getString(R.string.msg_permission_storage_media_rationale), null);
        if (PermissionHelper.requestPermissionIfNeeded(permissionRequest, this)) {
            switch (requestCode) {
                case 10001:
                    startImageCapture("photo_1.jpeg", 10001, this.quoteRequest.address);
                    return;
                case 10002:
                    startImageCapture("photo_2.jpeg", 10002, this.quoteRequest.city);
                    return;
                case 10003:
                    startImageCapture("photo_3.jpeg", 10003, this.quoteRequest.state);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When granted, calling requestPhotoCapture again re-checks the permission, which now
        // passes, and opens capture for the same slot. A denial for which the rationale can still
        // be shown gets no message here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 10001:
                    requestPhotoCapture(10001);
                    return;
                case 10002:
                    requestPhotoCapture(10002);
                    return;
                case 10003:
                    requestPhotoCapture(10003);
                    return;
                default:
                    return;
            }
        } else if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            // Permission permanently denied: offer a shortcut to the app settings
            MessageUtils.showSnackbarAction(this.coordinatorLayout, getString(R.string.msg_permission_enable_storage_permission), getString(R.string.action_settings), new View.OnClickListener() {
                // Opens the system app-details settings screen for this package, where storage
                // access can be granted.
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", CarServiceRepairScreen.this.getPackageName(), null));
                    CarServiceRepairScreen.this.startActivity(intent);
                }
            });
        }
    }

    /**
     * With no children selected for categoryId in filterChildren, it shows the category hint and
     * an arrow. Otherwise it shows the count followed directly by a plural or singular label, with
     * a tick instead of the arrow. For example, two items in category 3 give "2" followed by
     * quote_category_selected_batterys, and one gives "1" with the singular string. Categories
     * other than 1, 3, 4 and 6 get an empty label and show just the number.
     */
    private void updateSelectServiceText() {
        int resourceId = R.drawable.arrow_right_gray;
        String string = getString(R.string.select_service_text);
        if (CommonUtils.isEmptyCollection(this.quoteRequest.filterChildren.get(Integer.valueOf(this.quoteRequest.categoryId)))) {
            string = QuoteLabels.getCategoryHint(this.quoteRequest.categoryId);
        } else {
            int size = this.quoteRequest.filterChildren.get(this.quoteRequest.categoryId).size();
            String num = Integer.toString(size);
            if (size > 1) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(num);
                Context context = RpmApplication.appContext;
                String categoryHeader;
                switch (this.quoteRequest.categoryId) {
                    case 1:
                        categoryHeader = context.getString(R.string.quote_category_selected_services);
                        break;
                    case 3:
                        categoryHeader = context.getString(R.string.quote_category_selected_batterys);
                        break;
                    case 4:
                        categoryHeader = context.getString(R.string.quote_category_selected_wheels);
                        break;
                    case 6:
                        categoryHeader = context.getString(R.string.quote_category_selected_accessorys);
                        break;
                    default:
                        categoryHeader = "";
                        break;
                }
                stringBuilder.append(categoryHeader);
                num = stringBuilder.toString();
            } else {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(num);
                Context context = RpmApplication.appContext;
                String selectedLabel;
                switch (this.quoteRequest.categoryId) {
                    case 1:
                        selectedLabel = context.getString(R.string.quote_category_selected_service);
                        break;
                    case 3:
                        selectedLabel = context.getString(R.string.quote_category_selected_battery);
                        break;
                    case 4:
                        selectedLabel = context.getString(R.string.quote_category_selected_wheel);
                        break;
                    case 6:
                        selectedLabel = context.getString(R.string.quote_category_selected_accessory);
                        break;
                    default:
                        selectedLabel = "";
                        break;
                }
                stringBuilder2.append(selectedLabel);
                num = stringBuilder2.toString();
            }
            string = num;
            resourceId = R.drawable.tick;
        }
        this.selectServiceText.setText(string);
        this.selectServiceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_quote, 0, resourceId, 0);
    }

    /**
     * The saved description for the current category becomes the row text itself, with a tick. A
     * blank or missing one keeps the prompt and the arrow.
     */
    private void updateDescribeProblemText() {
        int resourceId = R.drawable.arrow_right_gray;
        String string = getString(R.string.describe_problem_text);
        if (!CommonUtils.isBlank(this.quoteRequest.optionValues.get(Integer.valueOf(this.quoteRequest.categoryId)))) {
            string = this.quoteRequest.optionValues.get(this.quoteRequest.categoryId);
            resourceId = R.drawable.tick;
        }
        this.describeProblemText.setText(string);
        this.describeProblemText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.describe, 0, resourceId, 0);
    }

    private void updatePhotosText() {
        String string = getString(R.string.upload_photos_text);
        // Counts the non-blank photo paths. With slots 1 and 3 filled, the text is "2", a space and
        // photos_uploaded_text, and a count of 0 keeps the prompt.
        int i = !CommonUtils.isBlank(this.quoteRequest.address) ? 1 : 0;
        if (!CommonUtils.isBlank(this.quoteRequest.city)) {
            i++;
        }
        if (!CommonUtils.isBlank(this.quoteRequest.state)) {
            i++;
        }
        if (i != 0) {
            string = Integer.toString(i) + " " + getString(R.string.photos_uploaded_text);
        }
        this.uploadPhotosText.setText(string);
    }

    /**
     * Next is enabled when the current categoryId has a non-blank description or at least one
     * selected filter. Photos alone never enable it. It reads selectedFilters, whereas the service
     * row reads filterChildren.
     */
    private void updateNextButton() {
        HashMap<String, Boolean> hashMap = this.quoteRequest.selectedFilters.get(this.quoteRequest.categoryId);
        if (CommonUtils.isBlank(this.quoteRequest.optionValues.get(Integer.valueOf(this.quoteRequest.categoryId))) && (hashMap == null || hashMap.isEmpty())) {
            this.nextButton.setBackgroundColor(CommonUtils.getColor(R.color.quote_deselection_color));
            this.nextButton.setEnabled(false);
            return;
        }
        this.nextButton.setBackgroundColor(CommonUtils.getColor(R.color.app_color));
        this.nextButton.setEnabled(true);
    }

    /**
     * Binds the views and listeners and takes the request from the launching intent. It sets the
     * toolbar title from that request's categoryId before any saved copy replaces it. It then
     * fills the photo slots from the stored paths and refreshes the three rows.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_car_service_repair_screen);
        animateProgress(0.33f);
        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayoutParent);
        this.selectServiceText = (TextView) findViewById(R.id.textViewSelectService);
        this.describeProblemText = (TextView) findViewById(R.id.textViewDescribeProblem);
        this.uploadPhotosText = (TextView) findViewById(R.id.textViewuploadPhotos);
        this.photoLayout1 = (RelativeLayout) findViewById(R.id.relativeLayoutPhoto1);
        this.photoLayout2 = (RelativeLayout) findViewById(R.id.relativeLayoutPhoto2);
        this.photoLayout3 = (RelativeLayout) findViewById(R.id.relativeLayoutPhoto3);
        TextView textView = (TextView) findViewById(R.id.textViewCatsubTitle);
        this.nextButton = (TextView) findViewById(R.id.textViewNext);
        TextView[] textViewArr = new TextView[]{textView, this.nextButton};
        // The subtitle and Next use the regular face. The variable is then reused for the bold
        // face of the three row labels.
        Typeface regularTypeface = CommonUtils.getRegularTypeface();
        for (TextView view : textViewArr) {
            view.setTypeface(regularTypeface);
        }
        regularTypeface = CommonUtils.getBoldTypeface();
        this.selectServiceText.setTypeface(regularTypeface);
        this.describeProblemText.setTypeface(regularTypeface);
        this.uploadPhotosText.setTypeface(regularTypeface);
        // The minus icons are found inside their own slot layouts and share the single
        // ClickHandler.
        ImageView imageView = (ImageView) this.photoLayout1.findViewById(R.id.imageViewMinus1);
        ImageView imageView1 = (ImageView) this.photoLayout2.findViewById(R.id.imageViewMinus2);
        ImageView imageView2 = (ImageView) this.photoLayout3.findViewById(R.id.imageViewMinus3);
        ClickHandler clickHandler = new ClickHandler();
        this.nextButton.setOnClickListener(clickHandler);
        this.describeProblemText.setOnClickListener(clickHandler);
        this.selectServiceText.setOnClickListener(clickHandler);
        this.photoLayout1.setOnClickListener(clickHandler);
        this.photoLayout2.setOnClickListener(clickHandler);
        this.photoLayout3.setOnClickListener(clickHandler);
        imageView.setOnClickListener(clickHandler);
        imageView1.setOnClickListener(clickHandler);
        imageView2.setOnClickListener(clickHandler);
        this.photoParentLayout = (LinearLayout) findViewById(R.id.linearLayoutParentPhoto);
        this.quoteRequest = (QuoteSearchRequest) getIntent().getParcelableExtra("quote_request");
        String title = "";
        // Categories 1, 3, 4 and 6 have fixed English titles. Any other id leaves the title empty.
        switch (this.quoteRequest.categoryId) {
            case 1:
                title = "Car Services & Repairs";
                break;
            case 3:
                title = "Car Battery";
                break;
            case 4:
                title = "Car Wheels";
                break;
            case 6:
                title = "Car Accessories";
                break;
            default:
                break;
        }
        setupToolbar(title);
        // On recreation the saved request replaces the intent's copy, which keeps the photo paths
        // and selections made on this screen.
        if (bundle != null) {
            this.quoteRequest = (QuoteSearchRequest) bundle.getParcelable("quote_request");
        }
        updateNextButton();
        // A slot with a stored path reloads its thumbnail under its capture code, so a failed load
        // is handled by PhotoLoadCallback as for a fresh capture. An empty slot shows the
        // placeholder.
        if (CommonUtils.isBlank(this.quoteRequest.address)) {
            setPhotoThumbnail(this.photoLayout1, null, false);
        } else {
            loadThumbnail(10001, this.quoteRequest.address);
        }
        if (CommonUtils.isBlank(this.quoteRequest.city)) {
            setPhotoThumbnail(this.photoLayout2, null, false);
        } else {
            loadThumbnail(10002, this.quoteRequest.city);
        }
        if (CommonUtils.isBlank(this.quoteRequest.state)) {
            setPhotoThumbnail(this.photoLayout3, null, false);
        } else {
            loadThumbnail(10003, this.quoteRequest.state);
        }
        updateSelectServiceText();
        updateDescribeProblemText();
        updatePhotosText();
        // Photos can only be attached for the service and repair category
        if (this.quoteRequest.categoryId == 1) {
            this.photoParentLayout.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            return;
        }
        this.photoParentLayout.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
    }

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_quote_car_repair);
    }

    /**
     * Returns the current request to the caller with result 1035 on the launching intent, so edits
     * made here survive going back.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra("quote_request", this.quoteRequest);
        setResult(1035, intent);
        super.onBackPressed();
    }

    /**
     * Stores the request under the same key that onCreate reads back, so photo paths and
     * selections outlive activity recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        bundle.putParcelable("quote_request", this.quoteRequest);
        super.onSaveInstanceState(bundle);
    }
}
