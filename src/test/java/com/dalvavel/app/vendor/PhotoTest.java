/*
 * Checks that a PhotoFragment shows a remote photo and a photo on the device, and that a double
 * tap zooms the device photo. The remote photo is a generated 40×30 PNG uploaded through the API,
 * and its URL comes back in the reply. Each display waits until the image view's drawable has the
 * expected photo's width. Zoom is measured as the horizontal scale of the view's image matrix,
 * read before and after two taps.
 */
package com.dalvavel.app.vendor;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.api.ApiTestSupport;
import com.dalvavel.app.common.ui.TouchImageView;
import com.dalvavel.app.download.FileListResponse;
import com.dalvavel.app.photogallery.PhotoFragment;
import com.pitzop.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

/** One photo of the gallery: a remote one (an uploaded photo) and one on the device, zoomable. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest extends VendorTestSupport {

    /**
     * Writes a blank RGB image of the given size to a new temporary PNG. Only its size matters,
     * because show recognises the loaded picture by its width.
     */
    private static File photo(int width, int height) throws Exception {
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Replaces the host's content with a new PhotoFragment and re-finds the image view, because
     * the replaced fragment's view is gone. It then polls, letting the main looper run 100 ms on
     * each check, until the drawable exists and is exactly width pixels wide. A drawable of any
     * other width keeps it waiting.
     */
    private static TouchImageView show(Host host, String url, boolean onDevice, int width) {
        host.show(PhotoFragment.newInstance(url, R.drawable.img_default_car, onDevice, true));
        TouchImageView view = (TouchImageView) host.findViewById(R.id.imageViewPhoto);
        // Volley's image loader hands results over after a short delay, so the clock is moved on.
        TestSupport.waitFor(() -> {
            settle();
            return view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() == width;
        });
        return view;
    }

    /**
     * Only the X scale of the 3×3 matrix is read; the nine values come back in row order, and
     * MSCALE_X picks the right one.
     */
    private static float scale(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * A 50 ms press and release at (100, 100), built with the same down time so both events belong
     * to one gesture.
     */
    private static void tap(TouchImageView view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void remoteAndLocalPhotosShowAndZoom() throws Exception {
        signIn("9845066666");
        HashMap<String, String> text = new HashMap<>();
        text.put("key", "file");
        HashMap<String, String> file = new HashMap<>();
        file.put("file", photo(40, 30).getPath());
        // The upload sends one text part and one file part holding the 40×30 photo; the first file
        // of the first reply item supplies the URL.
        String url = ApiTestSupport.<FileListResponse[]>items(26, text, file,
                "http://api.app.example/v1/user/photo/upload")[0].files[0].url;
        Host host = host(null);
        // Passing false as the device flag loads the URL, and waiting for width 40 shows that the
        // uploaded picture came back at its own size.
        show(host, url, false, 40);

        TouchImageView local = show(host, photo(60, 20).getPath(), true, 60);
        float fitted = scale(local);
        // The second tap starts 150 ms after the first. The assertion expects the pair to take the
        // scale from its fitted value to 2.5 times that value, within 0.01.
        long now = SystemClock.uptimeMillis();
        tap(local, now);
        tap(local, now + 150);
        assertEquals(2.5f * fitted, scale(local), 0.01f);
    }
}
