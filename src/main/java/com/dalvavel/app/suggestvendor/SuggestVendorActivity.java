/*
 * Runs a screen where the user suggests a vendor by choosing a map location, entering a name,
 * mobile number and notes, and attaching up to three photos. The location comes from three
 * sources: reverse geocoding whenever the camera stops, a picker screen, or a one-off
 * current-location fix. Submitting sends request 62 to create the vendor and keeps the returned
 * vendorId. advanceUploads then chains uploads for the photo slots with codes 63, 64 and 65, and
 * each response hands its own code back to find the next filled slot. The slot paths, imageCount,
 * uploadCount, vendorId and selectedLatLng are shared by all callbacks and survive recreation
 * through the saved instance state.
 */
package com.dalvavel.app.suggestvendor;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.analytics.AnalyticsHelper;
import com.dalvavel.app.application.RpmApplication;
import com.dalvavel.app.base.ErrorDetail;
import com.dalvavel.app.base.ResponseItem;
import com.dalvavel.app.dbmanager.UserPreferences;
import com.dalvavel.app.download.image.BitmapListener;
import com.dalvavel.app.download.image.BitmapLoadTask;
import com.dalvavel.app.download.image.FileDeleteListener;
import com.dalvavel.app.download.image.FileDeleteTask;
import com.dalvavel.app.location.GeoLocation;
import com.dalvavel.app.location.LocationCallback;
import com.dalvavel.app.location.LocationTracker;
import com.dalvavel.app.location.ReverseGeocoder;
import com.dalvavel.app.locationselection.SelectLocationActivity;
import com.dalvavel.app.permission.PermissionHelper;
import com.dalvavel.app.permission.PermissionRequest;
import com.dalvavel.app.permission.RationaleListener;
import com.dalvavel.app.photoupload.ImageCaptureActivity;
import com.dalvavel.app.request.RequestCallback;
import com.dalvavel.app.request.RequestFactory;
import com.dalvavel.app.suggestvendor.model.SuggestVendorRequest;
import com.dalvavel.app.suggestvendor.model.VendorSuggestion;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.io.File;
import java.util.HashMap;

public class SuggestVendorActivity extends BaseActivity implements View.OnClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraMoveListener, OnMapReadyCallback {
  private final int zoomLevel = 15;
  /**
   * Milliseconds, as taken by animateCamera in moveCamera.
   */
  private final int cameraAnimationDuration = 2000;
  /**
   * The point sent with the suggestion. It is set by camera idle, the location picker, a
   * current-location fix, stored preferences or restored state. A latitude or longitude of exactly
   * 0 is treated as no selection throughout.
   */
  LatLng selectedLatLng;
  /**
   * Created by onStatusChanged when a request reports progress. It is dismissed on a failed
   * create, on error details, on an empty response, or when the upload chain ends.
   */
  private Dialog progressDialog;
  private EditText nameInput;
  private EditText mobileInput;
  private EditText infoInput;
  private RelativeLayout rootLayout;
  private TextView searchBar;
  private ProgressBar progressBar;
  private GoogleMap map;

  //To avoid re-geocoding when address is selected from Location picker Activity
  private boolean geocodeOnIdle = true;
  /**
   * Each slot layout must hold the photo ImageView and, as child index 1, the remove mark that
   * setThumbnail toggles.
   */
  private RelativeLayout photoLayout1;
  private RelativeLayout photoLayout2;
  private RelativeLayout photoLayout3;
  private ApiResponseHandler apiListener;
  /**
   * An empty string means the slot has no photo. A path is set only after the size check in
   * onActivityResult, and is cleared by clearPhoto or a failed thumbnail load.
   */
  private String photoPath1 = "";
  private String photoPath2 = "";
  private String photoPath3 = "";
  /**
   * Blank until request 62 succeeds. While it is blank, the Add button validates input and creates
   * the vendor; once it is set, the button only reruns the photo uploads.
   */
  private String vendorId;
  /**
   * Bound to the thread that builds the activity; it runs the delayed map lookup, the initial
   * camera move and the location timeout.
   */
  private Handler handler = new Handler();
  /**
   * Becomes true only on the current-location button, so the timeout toast never appears for the
   * automatic attempt started from onMapReady.
   */
  private boolean currentLocationRequested = false;
  private LocationTracker locationHelper;
  /**
   * Non-null only while a timeout is pending, so cancelLocationTimeout knows what to remove from
   * the handler.
   */
  private LocationTimeoutTask locationTimeoutTask;
  private boolean locationReceived;
  private NestedScrollView scrollView;
  /**
   * Counts uploads started, minus those that failed, so at the end it equals the successful
   * uploads. It is reset to 0 when creating the vendor fails.
   */
  private int uploadCount = 0;
  /**
   * Counts filled slots. It rises only when a blank slot gets a photo and falls, never below zero,
   * when a slot is cleared or its thumbnail fails to load.
   */
  private int imageCount = 0;

  /**
   * viewId is the slot number 1 to 3, which BitmapLoadCallback receives back to pick the layout.
   * The bitmap is sized to a square of the photo-height dimension.
   */
  private void loadThumbnail(int viewId, String photoPath) {
    int photoHeight = (int) getResources().getDimension(R.dimen.car_service_photo_height);
    new BitmapLoadTask(new BitmapLoadCallback(), viewId, photoHeight, photoHeight)
        .execute(photoPath, "");
  }

  /**
   * Keeps the map, hides the toolbar and compass, and registers this activity for camera events.
   * After 300 ms it centres on an existing selection, such as restored state. Otherwise it falls
   * back to the stored location and asks for the device location.
   */
  @Override
  public final void onMapReady(GoogleMap googleMap) {
    map = googleMap;

    UiSettings settings = googleMap.getUiSettings();
    settings.setMapToolbarEnabled(false);
    settings.setCompassEnabled(false);

    googleMap.setOnCameraIdleListener((GoogleMap.OnCameraIdleListener) this);
    googleMap.setOnCameraMoveCanceledListener((GoogleMap.OnCameraMoveCanceledListener) this);
    googleMap.setOnCameraMoveListener((GoogleMap.OnCameraMoveListener) this);

    //Give some time to google map fragment to initialize
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Example: a restored point of (12.97, 77.59) passes and the camera animates there; (0,
        // 12.5) fails and falls through to the stored location.
        if (selectedLatLng != null && selectedLatLng.latitude != 0 && selectedLatLng.longitude != 0) {
          moveCamera(selectedLatLng);
        } else {
          double latitude = 0.0;
          double longitude = 0.0;
          // The in-memory preferences win. Otherwise the saved strings are parsed, and a bad
          // number leaves 0,0, which skips the camera move below.
          if (RpmApplication.appPreferences != null) {
            latitude = RpmApplication.appPreferences.latitude;
            longitude = RpmApplication.appPreferences.longitude;
          } else {
            try {
              latitude = Double.parseDouble(UserPreferences.getSelectedLocationLat());
              longitude = Double.parseDouble(UserPreferences.getSelectedLocationLon());
            } catch (NumberFormatException e) {
              //ignore
            }
          }

          if (latitude != 0 && longitude != 0) {
            selectedLatLng = new LatLng(latitude, longitude);
            moveCamera(selectedLatLng);
          }

          // Only reached when no usable selection existed, so a restored or already picked point
          // is not replaced by a fresh fix.
          requestLocationPermission();
        }
      }
    }, 300);
  }

  @Override
  public final void onCameraMoveCanceled() {
    MessageUtils.hideKeyboard(SuggestVendorActivity.this);
  }

  @Override
  protected final String getScreenName() {
    return getString(R.string.ga_suggest_vendor);
  }

  /**
   * When geocodeOnIdle is set, the camera centre becomes the selection and the search bar is
   * blanked while ReverseGeocoder runs. AddressListener later fills the bar and hides the progress
   * bar.
   */
  @Override
  public final void onCameraIdle() {
    if (map != null) {
      if (geocodeOnIdle) {
        CameraPosition cameraPosition = map.getCameraPosition();
        // A centre at exactly 0 latitude or longitude leaves the previous selection and text
        // untouched.
        if (cameraPosition.target != null && cameraPosition.target.latitude != 0 && cameraPosition.target.longitude != 0) {
          selectedLatLng = cameraPosition.target;
          GeoLocation mapLocation = new GeoLocation(selectedLatLng.latitude, selectedLatLng.longitude);
          searchBar.setText("");
          progressBar.setVisibility(View.VISIBLE);
          ReverseGeocoder reverseGeocoder = new ReverseGeocoder(new AddressListener(), this);
          reverseGeocoder.reverseGeocode(mapLocation);
        }
      }

      //Reset so that the next camera idle geocodes again
      geocodeOnIdle = true;
    }
  }

  /**
   * With b true it shows the bitmap, drops the placeholder background and reveals the remove mark.
   * With b false it restores the placeholder and hides the mark. The thumbnail argument is ignored
   * when b is false.
   */
  private static void setThumbnail(RelativeLayout layout, Bitmap thumbnail, boolean b) {
    ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
    ImageView removeMark = (ImageView) layout.getChildAt(1);
    if (b) {
      imageView.setImageBitmap(thumbnail);
      imageView.setBackgroundResource(0);
      removeMark.setVisibility(View.VISIBLE);
    } else {
      imageView.setImageBitmap(null);
      imageView.setBackgroundResource(R.drawable.thumbnail);
      removeMark.setVisibility(View.GONE);
    }
  }

  /**
   * Handles four returns in order: the location-settings resolution, the location picker (1036), a
   * result code of 1021 that clears the requesting slot, and any other non-cancelled result, which
   * is a captured photo. The 1021 check must stay before the generic branch, or it would be read
   * as a new photo.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == LocationTracker.resolutionRequestCode && resultCode == RESULT_OK) {
      if (locationHelper != null && locationHelper.isConnected()) {
        //Resolution succeeded. Fetch location now
        startLocationTimeout();
        locationHelper.fetchLocation();
      }
    } else if (requestCode == 1036 &&
        resultCode == RESULT_OK) {
      if (data != null) {
        final String address = data.getStringExtra("place_name");
        GeoLocation selectedGeoLocation = data.getParcelableExtra("location");
        selectedLatLng = new LatLng(selectedGeoLocation.latitude, selectedGeoLocation.longitude);

        // Set before moving the camera so that the idle event after this animation keeps the
        // picked address instead of reverse-geocoding over it. onCameraIdle sets the flag back to true
        // afterwards.
        geocodeOnIdle = false;
        searchBar.setText(address);
        moveCamera(selectedLatLng);
      }
    } else if (resultCode == 1021) {
      switch (requestCode) {
        case 1:
          uploadPhoto(photoPath1, 63);
          break;
        case 2:
          uploadPhoto(photoPath2, 64);
          break;
        case 3:
          uploadPhoto(photoPath3, 65);
          break;
      }
    } else if (resultCode != RESULT_CANCELED) {

      // The capture screen returns the saved file path. The limit of 4,194,304 bytes, which is 4 ×
      // 1024 × 1024, matches the maxPhotoSize sent in startImageCapture.
      String photoPath = data.getStringExtra("savedPhotoPath");

      final long MAX_PHOTO_SIZE_BYTES = 4_194_304;
      boolean validPhoto = true;

      final File photoFile = new File(photoPath);
      // A missing file, or one at or above the limit, shows a snackbar and leaves the slot's
      // previous photo in place.
      if (!photoFile.exists() || photoFile.length() >= MAX_PHOTO_SIZE_BYTES) {
        validPhoto = false;
        MessageUtils.showSnackbar(rootLayout,
            getString(R.string.error_image_size_large));
      }

      // imageCount rises only when the slot was blank, so retaking a photo in a filled slot keeps
      // the count. For example, slot 1 filled and retaken still gives 1.
      if (validPhoto) {
        switch (requestCode) {
          case 1:
            if (CommonUtils.isBlank(photoPath1)) {
              imageCount++;
            }
            photoPath1 = photoPath;
            break;
          case 2:
            if (CommonUtils.isBlank(photoPath2)) {
              imageCount++;
            }
            photoPath2 = photoPath;
            break;
          case 3:
            if (CommonUtils.isBlank(photoPath3)) {
              imageCount++;
            }
            photoPath3 = photoPath;
            break;
        }
        
        Log.d("vendorlog", "ImageCount : " + imageCount + ", uploadCount : " + uploadCount);

        // The request code 1 to 3 doubles as the thumbnail id.
        loadThumbnail(requestCode, photoPath);
      }
    }
  }

  /**
   * Animates to the given point at zoomLevel over cameraAnimationDuration. Does nothing when the
   * point or the map is null.
   */
  private void moveCamera(LatLng selectedLatLng) {
    if (selectedLatLng != null && map != null) {
      // Tilt and bearing are reset to 0, so every move ends on a flat, north-up view.
      CameraPosition myPosition = new CameraPosition.Builder().target(selectedLatLng).zoom(zoomLevel)
          .tilt(0).bearing(0).build();

      map.animateCamera(
          CameraUpdateFactory.newCameraPosition(myPosition),
          cameraAnimationDuration, null);
    }
  }

  //Deletes the captured photo file from storage, then clears its thumbnail
  private void uploadPhoto(String photoPath, final int requestCode) {
    // A non-blank path starts an asynchronous FileDeleteTask carrying the 63 to 65 code, and
    // UploadCallback clears the slot whether or not the delete succeeds. A blank path clears the
    // slot at once, without touching imageCount.
    if (!CommonUtils.isBlank(photoPath) && photoPath.contains(photoPath)) {
      FileDeleteTask fileDeleteTask = new FileDeleteTask(new UploadCallback(), requestCode);
      fileDeleteTask.execute(photoPath, "");
    } else {
      clearPhoto(requestCode);
    }
  }

  /**
   * The result returns to onActivityResult with the same slot code 1 to 3. The file is saved under
   * the temp directory with the given name. showRemoveOption is true only when the slot already
   * holds a photo.
   */
  private void startImageCapture(String photoName, int requestCode, String photoPath) {
    Intent intent = new Intent(this, ImageCaptureActivity.class);
    intent.putExtra("imageNameKey", photoName);
    intent.putExtra("savedPhotoPath",
        CommonUtils.getTempDirectory());
    intent.putExtra("maxPhotoSize", 4194304L);
    intent.putExtra("isToCropPhoto", false);
    intent.putExtra("showRemoveOption", !CommonUtils.isBlank(photoPath));

    startActivityForResult(intent, requestCode);
  }

  /**
   * uploadCount is raised before the request runs, and ApiResponseHandler lowers it on failure.
   * The vendorId goes as vId and the photo as the multipart "file". The response carries
   * requestCode, which advanceUploads uses to move to the next slot.
   */
  private void uploadPhotoFile(String photoPath, int requestCode, String serviceUrl) {
    ++uploadCount;
    HashMap<String, String> stringParams = new HashMap<>();
    stringParams.put("key", "file");
    stringParams.put("vId", vendorId);
    HashMap<String, String> fileParams = new HashMap<>();
    fileParams.put("file", String.valueOf(photoPath));
    RequestFactory.createRequest(requestCode, apiListener).execute(stringParams, fileParams,
      serviceUrl);
  }

  private void showMessage(String message) {
    MessageUtils.showSnackbar((RelativeLayout) findViewById(R.id.activity_suggest_vendor), message);
  }

  @Override
  public void onClick(View v) {
    // Every tap hides the keyboard first, whichever control was pressed.
    MessageUtils.hideKeyboard(this);
    switch (v.getId()) {
      case R.id.relativeLayoutPhoto1:
        pickPhoto(1);
        break;
      case R.id.imageViewMinus1:
        uploadPhoto(photoPath1, 63);
        break;
      case R.id.relativeLayoutPhoto2:
        pickPhoto(2);
        break;
      case R.id.imageViewMinus2:
        uploadPhoto(photoPath2, 64);
        break;
      case R.id.relativeLayoutPhoto3:
        pickPhoto(3);
        break;
      case R.id.imageViewMinus3:
        uploadPhoto(photoPath3, 65);
        break;
      case R.id.fbCurrentLocation:
        AnalyticsHelper.sendEvent(getString(R.string.ga_category_suggest_vendor),
            getString(R.string.ga_action_button_click),
            getString(R.string.ga_label_suggest_vendor_my_location));
        // Set before the permission request so that a timeout without a fix can tell the user.
        currentLocationRequested = true;
        requestLocationPermission();
        break;
      case R.id.textViewSearchBar:
        AnalyticsHelper.sendEvent(getString(R.string.ga_category_suggest_vendor),
            getString(R.string.ga_action_button_click),
            getString(R.string.ga_label_suggest_vendor_search_location));
        Intent locationSelectionIntent = new Intent(this, SelectLocationActivity.class);
        // The picker's answer comes back under request code 1036, where onActivityResult keeps the
        // chosen address and point.
        locationSelectionIntent.putExtra("coming_from", 505);
        startActivityForResult(locationSelectionIntent, 1036);
        break;
      case R.id.btnAddVendor:
        Log.d("vendorlog", "ImageCount : " + imageCount + ", uploadCount : " + uploadCount);

        AnalyticsHelper.sendEvent(getString(R.string.ga_category_suggest_vendor),
            getString(R.string.ga_action_button_click),
            getString(R.string.ga_label_suggest_vendor_add_vendor));

        final String name = CommonUtils.getTrimmedText(nameInput);
        final String mobileNumber = CommonUtils.getTrimmedText(mobileInput);
        final String info = CommonUtils.getTrimmedText(infoInput);

        SuggestVendorRequest suggestVendorRequest = new SuggestVendorRequest();
        if (selectedLatLng != null) {
          suggestVendorRequest.latitude = selectedLatLng.latitude;
          suggestVendorRequest.longitude = selectedLatLng.longitude;
        }
        suggestVendorRequest.vendorName = name;
        suggestVendorRequest.mobile = mobileNumber;
        suggestVendorRequest.otherInfo = info;
        suggestVendorRequest.address = searchBar.getText().toString().trim();


        // Validation runs only while no vendor exists and stops at the first failure. The checks
        // are: a non-zero location, a non-blank name, a name of letters and spaces only, and a
        // mobile number that is empty or exactly 10 characters. For example, "Shop 24" fails on
        // its digits, "98765" fails on length, and an empty mobile passes.
        if (CommonUtils.isBlank(vendorId)) {
          boolean isValidInput = true;

          if (suggestVendorRequest.latitude == 0 || suggestVendorRequest.longitude == 0) {
            showMessage("Please select a valid Location");
            isValidInput = false;
          } else if (CommonUtils.isBlank(suggestVendorRequest.vendorName)) {
            showMessage("Please provide name of Establishment");
            isValidInput = false;
          } else if (!suggestVendorRequest.vendorName.matches("^[a-zA-Z\\s]*$")) {
            showMessage(getString(R.string.first_name_invalid));
            isValidInput = false;
          } else if (!CommonUtils.isBlank(suggestVendorRequest.mobile) && suggestVendorRequest.mobile.length() != 10) {
            showMessage(getString(R.string.error_mobile_invalid));
            isValidInput = false;
          }

          if (isValidInput) {

            // A successful response reaches onItemsLoaded, which stores vendorId and starts the
            // photo chain.
            RequestFactory.createRequest(62, apiListener).execute(suggestVendorRequest);

          }
          break;
        } else {
          // With a vendor already created, another tap runs the photo chain again from slot 1
          // without creating a second vendor.
          advanceUploads(62);
        }
    }
  }

  /**
   * requestCode names the step that just finished. The cases fall through until a filled slot
   * starts an upload and breaks. Example with only slot 3 filled: 62 finds slot 1 blank, falls to
   * 63 with slot 2 blank, falls to 64 and uploads slot 3 with code 65. When that response arrives,
   * case 65 thanks the user and closes the screen.
   */
  private void advanceUploads(int requestCode) {
    switch (requestCode) {
      case 62:
        if (!CommonUtils.isBlank(photoPath1)) {
          uploadPhotoFile(photoPath1, 63,
              "https://api.vendorapp.example/v1/suggestVendor/addPhoto");
          break;
        }
      case 63:
        if (!CommonUtils.isBlank(photoPath2)) {
          uploadPhotoFile(photoPath2, 64,
              "https://api.vendorapp.example/v1/suggestVendor/addPhoto");
          break;
        }
      case 64:
        if (!CommonUtils.isBlank(photoPath3)) {
          uploadPhotoFile(photoPath3, 65,
              "https://api.vendorapp.example/v1/suggestVendor/addPhoto");
          break;
        }
      case 65:
        // If some uploads failed, the message also gets both counts. For example, three photos
        // with one failed upload pass "2" and "3".
        if (uploadCount != imageCount) {
          MessageUtils.showToast(getString(R.string.text_thanks_suggest_vendor_with_images,
              String.valueOf(uploadCount), String.valueOf(imageCount)));
        } else {
          MessageUtils.showToast(getString(R.string.text_thanks_suggest_vendor));
        }
        MessageUtils.dismissDialog(progressDialog);
        this.finish();
    }
  }

  private void pickPhoto(int requestCode) {
    // The slot number also serves as the permission request code, so onRequestPermissionsResult
    // can resume the same slot. Capture starts at once only when requestPermissionIfNeeded returns
    // true.
    PermissionRequest permissionRequest = new PermissionRequest(
        Manifest.permission.READ_EXTERNAL_STORAGE, requestCode,
        getString(R.string.msg_permission_storage_media_rationale), null);

    if (PermissionHelper.requestPermissionIfNeeded(permissionRequest, this)) {
      String photoName = "vender_photo_" + requestCode + ".jpeg";

      switch (requestCode) {
        case 1:
          startImageCapture(photoName, 1, photoPath1);
          break;
        case 2:
          startImageCapture(photoName, 2, photoPath2);
          break;
        case 3:
          startImageCapture(photoName, 3, photoPath3);
          break;
      }
    }
  }

  private void startLocationTimeout() {
    // Fires LocationTimeoutTask after 10 seconds unless a fix cancels it first.
    locationTimeoutTask = new LocationTimeoutTask();
    handler.postDelayed(locationTimeoutTask, 10000L);
  }

  /**
   * Maps the upload codes 63 to 65 back to slots, resets the thumbnail and empties the path.
   * Callers adjust imageCount themselves.
   */
  private void clearPhoto(int requestCode) {
    switch (requestCode) {
      case 63:
        setThumbnail(photoLayout1, null, false);
        photoPath1 = "";
        break;
      case 64:
        setThumbnail(photoLayout2, null, false);
        photoPath2 = "";
        break;
      case 65:
        setThumbnail(photoLayout3, null, false);
        photoPath3 = "";
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_suggest_vendor);
    setupToolbar(getString(R.string.title_suggest_vendor));
    rootLayout = (RelativeLayout) findViewById(R.id.activity_suggest_vendor);

    nameInput = (EditText) findViewById(R.id.editTextName);
    mobileInput = (EditText) findViewById(R.id.editTextMob);
    infoInput = (EditText) findViewById(R.id.editTextInfo);

    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    scrollView = (NestedScrollView) findViewById(R.id.scrollViewParent);
    // Any scroll hides the keyboard so the fields do not hide the form.
    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      @Override
      public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        Log.d("Scroll", "onScroll Change");
        MessageUtils.hideKeyboard(SuggestVendorActivity.this);
      }
    });

    searchBar = (TextView) findViewById(R.id.textViewSearchBar);
    searchBar.setOnClickListener(this);

    Button addVendor = (Button) findViewById(R.id.btnAddVendor);
    addVendor.setOnClickListener(this);

    FloatingActionButton currentLocationButton =
        (FloatingActionButton) findViewById(R.id.fbCurrentLocation);
    currentLocationButton.setOnClickListener(this);

    TextView[] textViews = new TextView[]{
        nameInput, mobileInput, infoInput,
        searchBar, addVendor
    };

    //Setting up the app font
    Typeface typeface = CommonUtils.getRegularTypeface();
    for (TextView textView : textViews) {
      textView.setTypeface(typeface);
    }

    photoLayout1 = (RelativeLayout) findViewById(R.id.relativeLayoutPhoto1);
    photoLayout2 = (RelativeLayout) findViewById(R.id.relativeLayoutPhoto2);
    photoLayout3 = (RelativeLayout) findViewById(R.id.relativeLayoutPhoto3);

    // Each remove icon is looked up inside its own slot layout, and its id tells onClick which
    // slot to clear.
    ImageView removePhoto1 = (ImageView) photoLayout1.findViewById(R.id.imageViewMinus1);
    ImageView removePhoto2 = (ImageView) photoLayout2.findViewById(R.id.imageViewMinus2);
    ImageView removePhoto3 = (ImageView) photoLayout3.findViewById(R.id.imageViewMinus3);

    photoLayout1.setOnClickListener(this);
    photoLayout2.setOnClickListener(this);
    photoLayout3.setOnClickListener(this);

    removePhoto1.setOnClickListener(this);
    removePhoto2.setOnClickListener(this);
    removePhoto3.setOnClickListener(this);

    apiListener = new ApiResponseHandler();
  }

  @Override
  protected void onDestroy() {
    // Stops the tracker and any pending timeout so that no location callback or toast runs after
    // the screen is gone.
    super.onDestroy();
    stopLocationUpdates();
    cancelLocationTimeout();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
      case 1:
      case 2:
      case 3:
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // Calls pickPhoto again for the same slot, which now passes the permission check and
          // opens the capture screen.
          switch (requestCode) {
            case 1:
              pickPhoto(1);
              break;
            case 2:
              pickPhoto(2);
              break;
            case 3:
              pickPhoto(3);
              break;
          }
        } else {
          boolean shouldExplainStoragePermission =
              android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                  Manifest.permission.READ_EXTERNAL_STORAGE);

          if (!shouldExplainStoragePermission) {
            MessageUtils.showSnackbarAction(rootLayout,
                getString(R.string.msg_permission_enable_storage_permission),
                getString(R.string.action_settings),
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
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
      case 101:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // Location granted after the prompt, so the tracker starts here rather than in
          // requestLocationPermission.
          startLocationUpdates();
        } else {
          boolean shouldExplainStoragePermission = android.support.v4.app.ActivityCompat
              .shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

          if (!shouldExplainStoragePermission) {
            MessageUtils.showSnackbarAction(rootLayout,
                getString(R.string.msg_permission_enable_location_permission),
                getString(R.string.action_settings),
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                  }
                });
          }
          break;
        }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    photoPath1 = savedInstanceState.getString("vender_photo_1.jpeg");
    photoPath2 = savedInstanceState.getString("vender_photo_2.jpeg");
    photoPath3 = savedInstanceState.getString("vender_photo_3.jpeg");
    vendorId = savedInstanceState.getString("vendor_id");
    imageCount = savedInstanceState.getInt("image_count");
    uploadCount = savedInstanceState.getInt("upload_count");
    selectedLatLng = savedInstanceState.getParcelable("selected_loc");
    if (!CommonUtils.isBlank(photoPath1)) {
      loadThumbnail(1, photoPath1);
    }

    if (!CommonUtils.isBlank(photoPath2)) {
      loadThumbnail(2, photoPath2);
    }

    if (!CommonUtils.isBlank(photoPath3)) {
      loadThumbnail(3, photoPath3);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // The photo keys reuse the capture file names as bundle keys and must match those in
    // onRestoreInstanceState.
    outState.putString("vender_photo_1.jpeg", photoPath1);
    outState.putString("vender_photo_2.jpeg", photoPath2);
    outState.putString("vender_photo_3.jpeg", photoPath3);
    outState.putString("vendor_id", vendorId);
    outState.putInt("image_count", imageCount);
    outState.putInt("upload_count", uploadCount);
    outState.putParcelable("selected_loc", selectedLatLng);
  }

  @Override
  protected void onStart() {
    super.onStart();

    if (map == null) {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          SupportMapFragment supportMapFragment =
              (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
          if (supportMapFragment == null) {
            supportMapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.mapFragment, supportMapFragment).commit();
          }
          //Receive the map once it is ready
          supportMapFragment.getMapAsync((OnMapReadyCallback) SuggestVendorActivity.this);
        }
      }, 80L);
    }
  }

  @Override
  public final void onCameraMove() {
    MessageUtils.hideKeyboard(this);
  }

  /**
   * Checks Play services first, showing the update dialog if needed. It then requests fine
   * location with code 101. If permission is already held, tracking starts at once; otherwise
   * onRequestPermissionsResult starts it.
   */
  final void requestLocationPermission() {
    final boolean playServicesAvailable =
        MessageUtils.checkPlayServices(this, true, getString(R.string.dialog_title_update_play_services),
          getString(R.string.dialog_message_update_play_services_for_location),
          getString(R.string.label_button_update),
          getString(R.string.label_button_later));

    if (playServicesAvailable) {
      PermissionRequest permissionRequest = new PermissionRequest(
          Manifest.permission.ACCESS_FINE_LOCATION, 101,
          getString(R.string.msg_permission_location_rationale),
          new LocationPermissionCallback());

      if (PermissionHelper.requestPermissionIfNeeded(permissionRequest, this)) {
        startLocationUpdates();
      }
    }
  }

  /**
   * Turns on location tracker
   */
  private void startLocationUpdates() {
    //Turn off updates if previously running
    stopLocationUpdates();

    // Fixes from this tracker go to CurrentLocationListener, which keeps only the first one.
    locationHelper = new LocationTracker(new CurrentLocationListener(), this);

    locationHelper.connectionListener = new LocationTracker.ConnectionListener() {
      @Override
      public void onAvailabilityChanged(boolean available) {
        if (available) {
          // The 10-second timeout starts only once the tracker reports it is available.
          startLocationTimeout();
        }
      }
    };
  }

  /**
   * Turns off location tracker
   */
  private void stopLocationUpdates() {
    // Works with no tracker. Nulling the field lets onActivityResult's isConnected check and later
    // calls see that none is running.
    if (locationHelper != null) {
      locationHelper.disconnect();
    }
    locationHelper = null;
  }

  private void cancelLocationTimeout() {
    // Only a timeout that is still pending is removed; the field is cleared so the next start
    // begins fresh.
    if (locationTimeoutTask != null) {
      handler.removeCallbacks(locationTimeoutTask);
      locationTimeoutTask = null;
    }
  }

  /**
   * Receives the reverse-geocoding result from onCameraIdle. It hides the progress bar and fills
   * the search bar, showing a placeholder when the address is blank.
   */
  final class AddressListener implements ReverseGeocoder.AddressCallback {
    @Override
    public final void onAddressFound(String address) {
      progressBar.setVisibility(View.INVISIBLE);

      if (!CommonUtils.isBlank(address)) {
        searchBar.setText(address);
      } else {
        searchBar.setText(getString(R.string.text_unknown_address));
      }
    }
  }

  /**
   * Used by requestLocationPermission when the location rationale is dismissed; it tells the user
   * that location was denied.
   */
  private final class LocationPermissionCallback implements RationaleListener {
    @Override
    public void onRationaleDismissed() {
      MessageUtils.showToast(getString(R.string.msg_permission_location_denied));
    }
  }

  /**
   * Shared by the create request (62) and the photo uploads (63 to 65), so every branch switches
   * on requestCode.
   */
  private final class ApiResponseHandler implements RequestCallback {

    @Override
    public void onStatusChanged(int notificationType) {
      // Reuses a dialog that is already showing, so one chain of requests keeps a single progress
      // dialog.
      if (progressDialog == null || !progressDialog.isShowing()) {
        progressDialog = MessageUtils.showProgressDialog(SuggestVendorActivity.this);
      }
    }

    @Override
    public void onFailure(Exception e, int requestCode) {
      // A failed create dismisses the dialog and shows the error, leaving vendorId blank so the
      // next tap validates again. A failed upload undoes its count and moves on, so one bad photo
      // does not stop the rest.
      String error = MessageUtils.getErrorMessage(e);

      switch (requestCode) {
        case 62:
          MessageUtils.dismissDialog(progressDialog);
          uploadCount = 0;
          showMessage(error);
          break;
        case 63:
        case 64:
        case 65:
          --uploadCount;
          advanceUploads(requestCode);
          break;
      }
    }

    @Override
    public void onErrorDetailsLoaded(ErrorDetail[] errorDetails, int requestCode) {
      // Same branching as onFailure, but the message is joined from the server's error details,
      // and the dialog is dismissed for every code.
      MessageUtils.dismissDialog(progressDialog);
      String errorMsg = MessageUtils.joinMessages(errorDetails);
      switch (requestCode) {
        case 62:
          MessageUtils.dismissDialog(progressDialog);
          uploadCount = 0;
          showMessage(errorMsg);
          break;
        case 63:
        case 64:
        case 65:
          --uploadCount;
          advanceUploads(requestCode);
          break;
      }
    }

    @Override
    public void onItemsLoaded(ResponseItem[] items, int requestCode) {
      // A missing or empty response shows a generic error and does not advance the chain, leaving
      // the dialog dismissed.
      if (CommonUtils.isEmptyArray(items) || items[0] == null) {
        MessageUtils.dismissDialog(progressDialog);
        showMessage(getString(R.string.error_tech_error));
      } else {

        // Only the create response carries the new vendor's id; photo responses just advance the
        // chain.
        if (requestCode == 62) {
          VendorSuggestion vendorSuggestion = (VendorSuggestion) items[0];
          vendorId = vendorSuggestion.vendorId;
        }

        advanceUploads(requestCode);
      }
    }
  }

  /**
   * Gets the slot number used in loadThumbnail. On error it shows a snackbar, lowers imageCount
   * and empties that slot's path, so the photo is not uploaded.
   */
  private final class BitmapLoadCallback implements BitmapListener {
    @Override
    public void onBitmapError(int imageViewId) {
      MessageUtils.showSnackbar(rootLayout,
          getString(R.string.error_image_load_from_storage));

      if (imageCount > 0) {
        imageCount--;
      }

      switch (imageViewId) {
        case 1:
          photoPath1 = "";
          break;
        case 2:
          photoPath2 = "";
          break;
        case 3:
          photoPath3 = "";
          break;
      }
    }

    @Override
    public void onBitmapLoaded(Object object, int imageViewId) {

      // A null bitmap leaves the slot's placeholder as it is.
      Bitmap bitmap = (Bitmap) object;
      if (bitmap != null) {
        switch (imageViewId) {
          case 1:
            setThumbnail(photoLayout1, bitmap, true);
            break;
          case 2:
            setThumbnail(photoLayout2, bitmap, true);
            break;
          case 3:
            setThumbnail(photoLayout3, bitmap, true);
            break;
        }
      }
    }
  }

  /**
   * Receives the outcome of the file delete started by uploadPhoto with codes 63 to 65.
   */
  private final class UploadCallback implements FileDeleteListener {

    @Override
    public void onDeleteSuccess(int requestCode) {
      // imageCount drops when the slot is cleared, and never goes below zero.
      if (imageCount > 0) {
        imageCount--;
      }
      Log.d("vendorlog", "ImageCount : " + imageCount + ", uploadCount : " + uploadCount);
      clearPhoto(requestCode);
    }

    /**
     * A failed delete still empties the slot, so the photo is no longer counted or uploaded.
     */
    @Override
    public void onDeleteFailure(int requestCode) {
      if (imageCount > 0) {
        imageCount--;
      }
      clearPhoto(requestCode);
    }
  }

  /**
   * Posted by startLocationTimeout. It shows a toast only if the user pressed the current-location
   * button and no fix came. It then always stops the tracker.
   */
  final class LocationTimeoutTask implements Runnable {

    @Override
    public void run() {
      if (!locationReceived && currentLocationRequested) {
        MessageUtils.showToast(
            getString(R.string.message_current_location_unavailable));
      }

      //Turn off location polling and set null
      stopLocationUpdates();

      //Set null
      locationTimeoutTask = null;
    }
  }

  /**
   * Keeps a single fix: it stops the tracker, stores the point and cancels the timeout. The camera
   * move it starts ends in onCameraIdle, which reverse-geocodes the new point because
   * geocodeOnIdle is true.
   */
  private final class CurrentLocationListener implements LocationCallback {
    @Override
    public void onLocationUpdated(GeoLocation location) {
      stopLocationUpdates();

      locationReceived = true;

      selectedLatLng = new LatLng(location.latitude, location.longitude);
      moveCamera(selectedLatLng);

      cancelLocationTimeout();
    }

    @Override
    public void onLocationReceived(GeoLocation location) {
    }
  }
}
