/*
 * Tests the QR scan screen as a web page reaches it. The page calls scanQRCode through the JS
 * bridge, ScanActivity is built from the intent that call started, and a generated camera frame is
 * pushed through its preview callback. A decoded code, or the manual-entry view, makes the screen
 * load a JsBridge.onCallback script into the page and finish. An empty frame keeps it scanning,
 * and a refused camera permission closes it. scanFromPage sets the page field that answer reads,
 * so each test calls scanFromPage first.
 */
package com.didichuxing.supervise.sdk.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.webkit.WebView;

import com.didichuxing.supervise.AppTest;
import com.didichuxing.supervise.R;
import com.didichuxing.supervise.webload.NormalH5Fragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class ScanTest extends AppTest {

    /**
     * Frame size in pixels, used both for the frame buffer and for the size of the QR matrix.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private WebView page;

    /** The tab page asks to scan as a page does, through the JS bridge; returns the scan screen. */
    private ScanActivity scanFromPage(String arg) throws Exception {
        // The main activity is launched with no user stored, and the page is then opened in a
        // NormalH5Fragment.
        page = openPage(launchAs(null, 0).get(), NormalH5Fragment.class, "https://h5.example/task");
        call(page, "scanQRCode", arg);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), started.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so it can ask for the camera
        // and show its preview.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, started).setup().get();
        idle();
        return scan;
    }

    /** The device: the preview surface comes up, then the camera delivers one frame. */
    private static void showFrame(ScanActivity scan, byte[] frame) {
        // surfaceCreated runs first, as on a device; the camera is then reached through the
        // private fields mCaptureManager and camera so that its shadow can deliver the frame.
        surfaceCreated(scan.findViewById(R.id.bv_scanner_container));
        Object manager = ReflectionHelpers.getField(scan, "mCaptureManager");
        Camera camera = ReflectionHelpers.getField(manager, "camera");
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
    }

    /** A preview frame (NV21) showing the QR code of the text, or an empty scene for null. */
    private static byte[] frame(String text) throws Exception {
        // NV21 holds a full luma plane followed by interleaved chroma at half the luma size, 640 ×
        // 480 × 3 / 2 = 460800 bytes; chroma 128 carries no colour, and luma 255 makes the scene
        // white.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) 255);
        if (text != null) {
            // Encoding at the frame size scales the code to fill 640 × 480; each dark module pixel
            // becomes luma 0 at y * WIDTH + x, and the chroma plane is left untouched.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, WIDTH, HEIGHT);
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    if (code.get(x, y)) {
                        frame[y * WIDTH + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    private String answer() {
        // The page's answer is the last URL it loaded; before any answer this is still the page's
        // own address.
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void aQrCodeInThePreviewAnswersThePageWithItsTextAndCloses() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = scanFromPage("{}");
        showFrame(scan, frame("13800138000"));
        // After a decoded frame, the loading overlay has been removed from the layout.
        assertNull(scan.findViewById(R.id.zxing_rl_surface_loading));
        assertEquals("javascript:JsBridge.onCallback(1, {\"data\":\"13800138000\",\"manual\":false});", answer());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void enterManuallyAnswersThePageWithTheManualFlagAndCloses() throws Exception {
        ScanActivity scan = scanFromPage("{\"urlDesc\":\"Enter the phone number\"}");
        // Clicking the status view takes the manual path, so the callback carries manual true and
        // no data.
        assertTrue(scan.findViewById(R.id.zxing_status_more).performClick());
        idle();
        assertEquals("javascript:JsBridge.onCallback(1, {\"manual\":true});", answer());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void refusingTheCameraClosesTheScreen() throws Exception {
        // No camera permission is granted, so the screen asks for it; the denial is delivered by
        // calling onRequestPermissionsResult directly with the recorded request code.
        ScanActivity scan = scanFromPage(null);
        ShadowActivity.PermissionsRequest request = shadowOf(scan).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aFrameWithoutACodeKeepsScanning() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = scanFromPage("{}");
        showFrame(scan, frame(null));
        assertFalse(scan.isFinishing());
        // An empty frame leads to no callback, so the page still shows its own URL; the next
        // frame, which holds a code, then finishes the screen.
        assertEquals("https://h5.example/task", answer());
        showFrame(scan, frame("next"));
        assertTrue(scan.isFinishing());
    }
}
