/*
 * Gets one photo from the camera or the gallery, optionally crops it, and stores it under a size
 * limit at a fixed path. onCreate works out photoPath and sourceFile from the intent. The click
 * handler starts the camera, after the permission check, or the gallery. onActivityResult copies a
 * gallery pick into sourceFile so that it follows the camera path. From there it either hands off
 * to CropperActivity, which writes to photoPath, or calls savePhoto directly. On success
 * sourceFile is deleted and the result is returned; on an IOException the screen stays open with a
 * snackbar.
 */
package com.dalvavel.app.photoupload;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.bribetro.blooper.Blooper;
import com.pitzop.app.R;
import com.dalvavel.app.activity.BaseActivity;
import com.dalvavel.app.permission.PermissionHelper;
import com.dalvavel.app.permission.PermissionRequest;
import com.dalvavel.app.util.CommonUtils;
import com.dalvavel.app.util.MessageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo with the camera or picks one from the gallery and saves it as
 * "savedPhotoPath"/"imageNameKey", under "maxPhotoSize" bytes. With "isToCropPhoto" (true unless
 * set) CropperActivity crops it first. It returns RESULT_OK with the saved file's full path under
 * "savedPhotoPath", or 1021 when the user chose "remove", which is offered with
 * "showRemoveOption".
 */
public class ImageCaptureActivity extends BaseActivity {
    /**
     * Also used as the permission request code, which onRequestPermissionsResult matches.
     */
    private static final int CAMERA_REQUEST = 1;
    private static final int GALLERY_REQUEST = 2;
    private static final int CROP_REQUEST = 3;

    // The photo as taken or picked, before it is cropped or saved.
    private File sourceFile = null;
    private String photoPath = null;
    /**
     * With the default Long.MAX_VALUE, any file is shorter, so savePhoto only copies the file.
     */
    private long maxPhotoSize = 0;
    private boolean isToCropPhoto = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_capture);
        setupToolbar(getString(R.string.title_image_capture));
        Intent intent = getIntent();
        String directory = intent.getStringExtra("savedPhotoPath");
        String imageName = intent.getStringExtra("imageNameKey");
        // For a directory "/d" and name "p.jpg", photoPath is "/d/p.jpg" and sourceFile is
        // "/d/source_p.jpg".
        photoPath = new File(directory, imageName).getAbsolutePath();
        sourceFile = new File(directory, "source_" + imageName);
        maxPhotoSize = intent.getLongExtra("maxPhotoSize", Long.MAX_VALUE);
        isToCropPhoto = intent.getBooleanExtra("isToCropPhoto", true);
        ClickHandler clickHandler = new ClickHandler();
        findViewById(R.id.textViewCamera).setOnClickListener(clickHandler);
        findViewById(R.id.textViewGallery).setOnClickListener(clickHandler);
        View removeView = findViewById(R.id.textViewRemove);
        removeView.setOnClickListener(clickHandler);
        removeView.setVisibility(intent.getBooleanExtra("showRemoveOption", false) ? View.VISIBLE : View.GONE);
    }

    /**
     * The camera writes into sourceFile through the app's FileProvider.
     */
    private void takePhoto() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, "com.pitzop.app.fileprovider", sourceFile));
        // Lets the camera app write to the provider URI of sourceFile.
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request was interrupted. Only one permission is asked
        // for, so index 0 is enough.
        if (requestCode == CAMERA_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    /**
     * A cancelled camera, gallery or crop leaves the choice open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            switch (requestCode) {
                case GALLERY_REQUEST:
                    // If openInputStream returns null, copy throws FileNotFoundException, which
                    // the catch below handles.
                    copy(getContentResolver().openInputStream(data.getData()), sourceFile);
                    // The picked copy goes on as a camera photo does.
                case CAMERA_REQUEST:
                    if (isToCropPhoto) {
                        Intent cropIntent = new Intent(this, CropperActivity.class);
                        // The cropper reads the taken photo and writes to photoPath. CROP_REQUEST
                        // then gets the path back in "path".
                        cropIntent.putExtra("read_location", sourceFile.getAbsolutePath());
                        cropIntent.putExtra("write_location", photoPath);
                        startActivityForResult(cropIntent, CROP_REQUEST);
                        // Returns before the delete below, so sourceFile stays in place while the
                        // cropper reads it.
                        return;
                    }
                    savePhoto(sourceFile.getAbsolutePath());
                    break;
                case CROP_REQUEST:
                    savePhoto(data.getStringExtra("path"));
                    break;
                default:
                    // Unknown request codes leave the activity open with no result.
                    return;
            }
            sourceFile.delete();
            setResult(RESULT_OK, new Intent().putExtra("savedPhotoPath", photoPath));
            finish();
        } catch (IOException e) {
            Blooper.logException(getClass().getName(), e);
            MessageUtils.showSnackbar(findViewById(android.R.id.content),
                    getString(R.string.error_image_load_from_storage));
        }
    }

    /**
     * Writes the photo at path to photoPath: as it is when it is under maxPhotoSize, else as a JPEG
     * decoded at screen size and halved until it is.
     */
    private void savePhoto(String path) throws IOException {
        File photoFile = new File(photoPath);
        // The comparison is strict. With a maximum of 500000, a 400000-byte file is kept as it is,
        // while a 500000-byte file is recompressed.
        if (new File(path).length() < maxPhotoSize) {
            // After cropping, path already is photoPath. Copying a file onto itself would truncate
            // it when the output stream opens.
            if (!path.equals(photoPath)) {
                copy(new FileInputStream(path), photoFile);
            }
            return;
        }
        int[] screenSize = CommonUtils.getScreenSize(this);
        Bitmap bitmap = SampledBitmapDecoder.decodeSampledBitmap(path, screenSize[0], screenSize[1]);
        // SampledBitmapDecoder gives null for an undecodable file; that is reported as a missing
        // file.
        if (bitmap == null) {
            throw new FileNotFoundException(path);
        }
        while (true) {
            FileOutputStream out = new FileOutputStream(photoFile);
            // Each pass overwrites photoFile at JPEG quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // The width and height bounds stop the halving before a side would reach 0. For
            // example 1080x1920 becomes 540x960, then 270x480, and so on until the file fits.
            if (photoFile.length() < maxPhotoSize || bitmap.getWidth() < 2 || bitmap.getHeight() < 2) {
                return;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
        }
    }

    /**
     * Closes both streams, and closes in even when opening or writing out fails.
     */
    private static void copy(InputStream in, File file) throws IOException {
        if (in == null) {
            throw new FileNotFoundException(file.getPath());
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                // Stops at -1 (end of stream) and also on a read of 0.
                for (int count; (count = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private final class ClickHandler implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.textViewCamera:
                    // The photo is taken here only when the call returns true. Otherwise takePhoto
                    // runs from onRequestPermissionsResult once the permission is granted.
                    if (PermissionHelper.requestPermissionIfNeeded(new PermissionRequest(Manifest.permission.CAMERA,
                            CAMERA_REQUEST, getString(R.string.msg_permission_camera_rationale), null),
                            ImageCaptureActivity.this)) {
                        takePhoto();
                    }
                    break;
                case R.id.textViewGallery:
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY_REQUEST);
                    break;
                case R.id.textViewRemove:
                    // 1021 is returned with no data intent; callers tell it apart by the result
                    // code alone.
                    setResult(1021);
                    finish();
                    break;
            }
        }
    }
}
