package com.dalvavel.app.garage;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dalvavel.app.TestSupport;
import com.dalvavel.app.api.ApiTestSupport;
import com.dalvavel.app.application.RpmApplication;
import com.pitzop.app.R;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Steps from one screen to the screen it starts and back, and photos picked from the gallery. */
public abstract class GarageTestSupport extends ApiTestSupport {
    /** The intent of the screen the last step opened. */
    protected Intent started;

    /** Clicks the view and opens the screen that it starts. */
    protected <T extends Activity> T step(Activity screen, int viewId, Class<T> next) {
        screen.findViewById(viewId).performClick();
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        started = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(next, started).setup().get();
    }

    /** Hands the result of the screen the last step opened back to the screen that opened it. */
    protected void answer(Activity screen, Activity step) {
        shadowOf(screen).receiveResult(started, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static void allowStorage() {
        shadowOf((Application) RpmApplication.appContext).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Picks a photo of the given size on the gallery that the capture screen opens. */
    protected static void pick(Activity capture, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File photo = new File(RpmApplication.appContext.getFilesDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        capture.findViewById(R.id.textViewGallery).performClick();
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
    }
}
