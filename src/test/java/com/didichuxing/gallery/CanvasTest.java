/*
 * Checks that drawing on an image in CanvasActivity is kept when it is saved. A white 200x100 PNG
 * is written to the cache directory and opened by file URI. A horizontal drag is made across the
 * middle, and OK is pressed. The saved image is then read back through the content resolver from
 * the result URI, and single pixels are compared on and above the line.
 */
package com.didichuxing.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.didichuxing.gallery.widget.CanvasView;
import com.didichuxing.supervise.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {

    @Test
    public void aLineDrawnOnTheImageIsSavedWithIt() throws Exception {
        // The media provider is registered before the screen starts, so media URIs involved in the
        // save resolve to the in-memory store.
        Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "white.png");
        Bitmap white = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CanvasActivity.class).setData(Uri.fromFile(file));
        CanvasActivity screen = Robolectric.buildActivity(CanvasActivity.class, intent).setup().get();
        CanvasView canvas = screen.findViewById(R.id.gallery_activity_image_crop_canvas);
        // A non-null snapshot marks the image as loaded into the canvas, so drawing on it now has
        // an effect.
        assertTrue(AppTest.idleUntil(() -> canvas.snapshot() != null));

        // across the middle of the image, which is fitted to the view's width and centred
        float y = canvas.getHeight() / 2f;
        // With the image fitted to the view's width, 10% to 90% of the view's width maps to image
        // x 20 to 180, and half the view's height maps to image row 50.
        AppTest.drag(canvas, canvas.getWidth() * 0.1f, y, canvas.getWidth() * 0.9f, y);
        screen.findViewById(R.id.gallery_activity_image_crop_button_ok).performClick();
        // Saving finishes off the main thread, so this waits until the screen finishes itself.
        assertTrue(AppTest.idleUntil(screen::isFinishing));

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bitmap saved;
        try (InputStream in = screen.getContentResolver().openInputStream(shadowOf(screen).getResultIntent().getData())) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The saved image keeps the source's 200 px width, not the view's size.
        assertEquals(200, saved.getWidth());
        // (100, 50) is the image centre, which lies on the drawn line.
        int line = saved.getPixel(100, 50);
        // White has green 255, so a high red with a low green can only come from the stroke.
        assertTrue("red line", Color.red(line) > 200 && Color.green(line) < 80);
        assertNotEquals("untouched above it", line, saved.getPixel(100, 10));
        // Ten rows above, the pixel stays light (green above 200), so the stroke did not cover the
        // whole image.
        assertTrue(Color.green(saved.getPixel(100, 10)) > 200);
    }
}
