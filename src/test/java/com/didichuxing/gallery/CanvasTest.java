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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.didichuxing.gallery.widget.CanvasView;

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
        for (int i = 0; i < 100 && canvas.snapshot() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // across the middle of the image, which is fitted to the view's width and centred
        float y = canvas.getHeight() / 2f;
        drag(canvas, canvas.getWidth() * 0.1f, canvas.getWidth() * 0.9f, y);
        screen.findViewById(R.id.gallery_activity_image_crop_button_ok).performClick();
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bitmap saved;
        try (InputStream in = screen.getContentResolver().openInputStream(shadowOf(screen).getResultIntent().getData())) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(200, saved.getWidth());
        int line = saved.getPixel(100, 50);
        assertTrue("red line", Color.red(line) > 200 && Color.green(line) < 80);
        assertNotEquals("untouched above it", line, saved.getPixel(100, 10));
        assertTrue(Color.green(saved.getPixel(100, 10)) > 200);
    }

    private static void drag(View view, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y, 0));
    }
}
