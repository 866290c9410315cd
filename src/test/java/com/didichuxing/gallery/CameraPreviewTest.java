/*
 * Exercises the card and face camera screens end to end, using a shadow camera that yields a real
 * JPEG and an in-memory media provider as the image store. Each test opens a camera screen and
 * fires the surface callbacks so the preview starts. It then presses capture and follows the
 * ImagePreviewActivity that capture starts for a result. The preview's result is passed back to
 * the camera screen by hand with receiveResult. Camera ids 0 (back, 90°) and 1 (front, 270°) are
 * registered before each test, so the camera a screen chose can be read from the last opened id.
 */
package com.didichuxing.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.didichuxing.supervise.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Native graphics make Bitmap compress and decode produce real pixels, which the JPEG feed and the
 * size check on the previewed image rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraPreviewTest.FedCamera.class)
public class CameraPreviewTest {

    /** Robolectric's camera, fed with a JPEG of 400x300 when a picture is taken. */
    @Implements(Camera.class)
    public static class FedCamera extends ShadowCamera {
        /**
         * The Camera this shadow stands behind, passed to the callback as a real camera would pass
         * itself.
         */
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // A landscape 400x300 shot, so a 90° turn visibly swaps its proportions.
            Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.GREEN);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Only the JPEG callback is invoked, and it runs before takePicture returns. The
            // shutter and raw callbacks are never called.
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /**
     * Kept so a test can inspect the stored rows directly after a retake.
     */
    private MediaProviderStandIn media;

    @Before
    public void cameras() {
        // Registered under the "media" authority, so the app's media store URIs resolve to this
        // in-memory provider.
        media = Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Back camera as id 0 with a 90° sensor orientation; the front camera follows as id 1 with
        // 270°.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    @Test
    public void aCardPhotoIsTakenPreviewedUprightAndHandedBack() throws Exception {
        CameraPreviewActivity camera = open(CardMaskCameraPreviewActivity.class);
        // The card screen opens the back camera.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        ViewGroup overlay = camera.findViewById(R.id.gallery_activity_camera_preview_overlay);
        assertEquals("the card frame lies over the preview", 1, overlay.getChildCount());

        ShadowActivity.IntentForResult shown = shootAndPreview(camera);
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, shown.intent).setup().get();
        Bitmap image = waitForImage(preview);
        // Turned by 90°, the 400x300 shot becomes 300 wide and 400 tall: 300*4 = 1200 = 400*3. Any
        // uniform scaling keeps this ratio. An unturned image would give 1600 against 900.
        assertEquals("the 4:3 shot turned upright by the camera's 90 degrees", image.getWidth() * 4, image.getHeight() * 3);

        preview.findViewById(R.id.gallery_activity_image_preview_button_ok).performClick();
        // Hands the preview's result code and intent to the camera screen's onActivityResult, as
        // the system would.
        shadowOf(camera).receiveResult(shown.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The camera screen returns the same image URI the preview showed.
        assertEquals(shown.intent.getData(), shadowOf(camera).getResultIntent().getData());
    }

    @Test
    public void theFaceScreenUsesTheFrontCameraAndARetakeDeletesThePhoto() throws Exception {
        CameraPreviewActivity camera = open(FaceMaskCameraPreviewActivity.class);
        // The face screen opens the front camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        ShadowActivity.IntentForResult shown = shootAndPreview(camera);
        // The URI is read before cancelling, so the deletion can be checked afterwards.
        Uri photo = shown.intent.getData();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, shown.intent).setup().get();
        waitForImage(preview);
        preview.findViewById(R.id.gallery_activity_image_preview_button_cancel).performClick();
        shadowOf(camera).receiveResult(shown.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        assertFalse("the camera stays for another shot", camera.isFinishing());
        // A retake removes the stored image, both through the resolver and from the provider's
        // rows, whose delete also removes the file.
        assertNull(MediaStorage.getImage(camera.getContentResolver(), photo));
        assertTrue(media.rows.isEmpty());
    }

    @Test
    public void afterAPauseThatKeepsTheSurfaceThePreviewGoesOnAndShoots() {
        ActivityController<CardMaskCameraPreviewActivity> screen = Robolectric.buildActivity(
                CardMaskCameraPreviewActivity.class).setup();
        // The surface is created once, before the pause. No new surfaceCreated follows resume, so
        // the shot below succeeds only if the preview carries on without it.
        AppTest.surfaceCreated(screen.get().findViewById(R.id.gallery_activity_camera_preview_surface));
        screen.pause().resume();
        shootAndPreview(screen.get());
    }

    /**
     * Builds and starts the given screen, then brings up its surface so the camera preview can
     * begin.
     */
    private static CameraPreviewActivity open(Class<? extends CameraPreviewActivity> screen) {
        CameraPreviewActivity camera = Robolectric.buildActivity(screen,
                new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        AppTest.surfaceCreated(camera.findViewById(R.id.gallery_activity_camera_preview_surface));
        return camera;
    }

    /** Takes a picture and returns the preview screen it opens, for the stored image. */
    private static ShadowActivity.IntentForResult shootAndPreview(CameraPreviewActivity camera) {
        camera.findViewById(R.id.gallery_activity_camera_preview_button_capture).performClick();
        // Capture is expected to start the preview screen for a result. This takes that start off
        // the recorded queue.
        ShadowActivity.IntentForResult shown = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(ImagePreviewActivity.class.getName(), shown.intent.getComponent().getClassName());
        // The image is already stored under the intent's URI before the preview screen opens.
        assertNotNull(MediaStorage.getImage(camera.getContentResolver(), shown.intent.getData()));
        return shown;
    }

    /**
     * The preview loads its image asynchronously. This waits up to 20 s for the drawable and fails
     * the test if none appears.
     */
    private static Bitmap waitForImage(ImagePreviewActivity preview) {
        ImageView canvas = preview.findViewById(R.id.gallery_activity_image_preview_canvas);
        assertTrue(AppTest.idleUntil(() -> canvas.getDrawable() != null));
        return ((BitmapDrawable) canvas.getDrawable()).getBitmap();
    }
}
