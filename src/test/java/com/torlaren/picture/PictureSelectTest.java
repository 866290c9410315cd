/*
 * Runs the picture selection end to end. ImageHelper starts TransparentActivity, whose source
 * window starts the album or the camera, and the test answers those requests with JPEGs it writes
 * itself. The picture is then cropped or shrunk in the background until the listener registered in
 * listen is called; awaitResult runs the main looper until that happens. Each test reads the latch
 * and result fields the listener sets.
 */
package com.torlaren.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.didichuxing.supervise.AppTest;
import com.torlaren.picture.activity.CropActivity;
import com.torlaren.picture.activity.TransparentActivity;
import com.yalantis.ucrop.view.UCropView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * Native graphics makes bitmaps hold real pixels, so the JPEGs written and decoded here have their
 * true sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureSelectTest {

    private Application app;
    /**
     * Counted down once by either callback, so a count of 0 means the selection has ended, with or
     * without a picture.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private Uri result;

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        // The listener is set on the singleton before each test so that the flow started by that
        // test reports here.
        ImageHelper.getInstance().setOnSelectListener(new OnSelectListener() {
            @Override
            public void onSuccess(Uri uri) {
                result = uri;
                done.countDown();
            }

            @Override
            public void onFail() {
                done.countDown();
            }
        });
    }

    @Test
    public void anAlbumPictureIsCroppedToThreeByFourAndHandedBack() throws Exception {
        TaskModel task = new TaskModel();
        task.crop = true;
        // With crop set, the chosen picture goes through the crop screen before it is handed back.
        task.source = 1;
        Activity picker = openPicker(task, R.id.btn_album);

        ShadowActivity.IntentForResult album = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, album.intent.getAction());
        File photo = writePhoto(new File(app.getCacheDir(), "album.jpg"), 1200, 900);
        // Answers the document request with a file URI of a 1200 by 900 picture, as a picker app
        // would.
        shadowOf(picker).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent cropIntent = shadowOf(picker).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        // The crop view's picture is loaded in the background, so the main looper runs until its
        // drawable is set.
        assertTrue(AppTest.idleUntil(
                () -> ((UCropView) crop.findViewById(R.id.ucrop)).getCropImageView().getDrawable() != null));
        crop.findViewById(R.id.btn_save).performClick();
        awaitResult();

        Bitmap cropped = BitmapFactory.decodeFile(result.getPath());
        // A 3:4 result has width/height 0.75; the 0.02 tolerance allows for rounding of the pixel
        // sizes.
        assertEquals(3f / 4f, cropped.getWidth() / (float) cropped.getHeight(), 0.02f);
        assertTrue(cropped.getHeight() <= 800);
    }

    @Test
    public void aCameraPhotoIsShrunkToTheTaskSizeAndHandedBack() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        // Registers an activity for the capture intent, and the permission was granted above, so
        // the picker finds a camera to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        TaskModel task = new TaskModel();
        task.source = 2;
        task.width = 300;
        task.height = 400;
        task.maxKB = 30;
        Activity picker = openPicker(task, R.id.btn_camera);

        ShadowActivity.IntentForResult shot = shadowOf(picker).getNextStartedActivityForResult();
        // The camera is told to write to a content URI; the test writes a 1600 by 1200 photo there
        // as a camera app would.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            photo(1600, 1200).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // No data intent comes back, as with a camera that saved to EXTRA_OUTPUT; the picker reads
        // the file it asked for.
        shadowOf(picker).receiveResult(shot.intent, Activity.RESULT_OK, null);
        awaitResult();

        File file = new File(result.getPath());
        // The file must fit in 25,000 bytes, which is below the task's 30 KB limit.
        assertTrue(file.length() <= 25 * 1000);
        Bitmap shrunk = BitmapFactory.decodeFile(file.getPath());
        // The 1600 by 1200 landscape photo is expected at 400 by 300, the task's two sizes matched
        // to the photo's shape.
        assertEquals(400, shrunk.getWidth());
        assertEquals(300, shrunk.getHeight());
    }

    @Test
    public void aDetailedPictureAboveTheSizeLimitEvenAtLowQualityIsStillHandedBack() throws Exception {
        TaskModel task = new TaskModel();
        task.source = 1;
        task.maxKB = 21;
        Activity picker = openPicker(task, R.id.btn_album);

        ShadowActivity.IntentForResult album = shadowOf(picker).getNextStartedActivityForResult();
        Bitmap detailed = photo(1200, 900);
        Random random = new Random(1);
        for (int y = 0; y < 900; y++) {
            for (int x = 0; x < 1200; x++) {
                // Random colours with full alpha, from a fixed seed, make noise that JPEG cannot
                // squeeze under 21 KB; the test only requires that a picture still comes back.
                detailed.setPixel(x, y, random.nextInt() | 0xff000000);
            }
        }
        File photo = new File(app.getCacheDir(), "detailed.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            detailed.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(picker).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        awaitResult();
    }

    @Test
    public void aCropScreenWithoutItsPicturesReportsAFailure() {
        // Started without the extras it needs, the crop screen finishes at once.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, new Intent(app, CropActivity.class)).setup().get();
        assertTrue(crop.isFinishing());
        // The latch has run down with no result set, so onFail was the callback that ran.
        assertEquals(0, done.getCount());
        assertEquals(null, result);
    }

    /** Starts the selection as the app does and taps a button of the source window. */
    private Activity openPicker(TaskModel task, int button) {
        Activity page = Robolectric.setupActivity(Activity.class);
        // A plain activity stands as the page asking for a picture; startSelect answers by
        // starting TransparentActivity.
        ImageHelper.getInstance().startSelect(page, task);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(TransparentActivity.class, intent).setup().get();
        // Runs the main looper so that work the picker posted while starting has run before its
        // window is read.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow window = ReflectionHelpers.getField(picker, "pictureSelectWindow");
        assertNotNull(window);
        window.getContentView().findViewById(button).performClick();
        return picker;
    }

    private static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        return bitmap;
    }

    private static File writePhoto(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo(width, height).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Runs the main thread while the crop library works in the background, until the listener is called. */
    private void awaitResult() {
        assertTrue(AppTest.idleUntil(() -> done.getCount() == 0));
        // A count of 0 alone could mean onFail ran; the result check tells success from failure.
        assertNotNull("the listener got a picture", result);
    }
}
