/*
 * Opens ImageCaptureActivity with a file name, the temp directory and a size limit, picks a 600 by
 * 400 photo, and checks that the pick leads to CropperActivity. It then saves the crop from the
 * toolbar menu and hands the cropper's result back, after which the capture screen must return
 * RESULT_OK with a path to an image whose sides are equal.
 */
package com.dalvavel.app.garage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.Toolbar;

import com.dalvavel.app.photoupload.CropperActivity;
import com.dalvavel.app.photoupload.ImageCaptureActivity;
import com.dalvavel.app.util.CommonUtils;
import com.pitzop.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoCropTest extends GarageTestSupport {

    @Test
    public void aPickedPhotoIsCroppedSquare() throws Exception {
        // As the car and user profiles start it: cropping is not turned off.
        ImageCaptureActivity capture = Robolectric.buildActivity(ImageCaptureActivity.class, new Intent()
                .putExtra("imageNameKey", "car.jpeg").putExtra("savedPhotoPath", CommonUtils.getTempDirectory())
                .putExtra("maxPhotoSize", 1048576L)).setup().get();
        pick(capture, 600, 400);
        Intent crop = shadowOf(capture).getNextStartedActivity();
        assertEquals(CropperActivity.class.getName(), crop.getComponent().getClassName());

        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, crop).setup().get();
        ((Toolbar) cropper.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.saveCropImage, 0);
        shadowOf(capture).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        String path = shadowOf(capture).getResultIntent().getStringExtra("savedPhotoPath");
        // The saved path is the savedPhotoPath directory joined with the imageNameKey name.
        assertEquals(new File(CommonUtils.getTempDirectory(), "car.jpeg").getPath(), path);
        Bitmap cropped = BitmapFactory.decodeFile(path);
        // The 600 by 400 pick must come out with width equal to height.
        assertEquals(cropped.getWidth(), cropped.getHeight());
    }
}
