/*
 * Host stand-in for the device's camera app (Robolectric starts no other app): takes the
 * MediaStore.ACTION_IMAGE_CAPTURE request an activity started for a result, writes a photo to
 * the request's EXTRA_OUTPUT through the content resolver (a JPEG of a plain scene, 64 x 48, each
 * shot of another colour; JPEG pixels need Robolectric's native graphics) and returns RESULT_OK to
 * the activity. Runs and tests call shoot(activity) where the user takes the picture.
 * Not part of the app.
 */
package com.zalmevel.teams.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.IOException;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

public class HostCamera {

    private static int shots;

    public static void shoot(Activity activity) throws IOException {
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
            throw new IllegalStateException("no picture asked for");
        }
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.HSVToColor(new float[]{(shots++ * 137) % 360, 0.6f, 0.9f}));
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
    }
}
