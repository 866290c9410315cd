/*
 * Stand-in for the scanner widget library com.didi.zxing.barcodescanner (a fork of a zxing camera
 * widget that can't be had). Asks for CAMERA, opens the device camera (android.hardware.Camera) with
 * its preview on the DecoratedBarcodeView's surface, and decodes preview frames with zxing core on a
 * worker thread, one frame at a time, until a code is found. One code is reported per decode() or
 * onResume(); the preview states go to the StateListeners.
 */
package com.didi.zxing.barcodescanner;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CaptureManager implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final int CAMERA_PERMISSION_REQUEST = 250;

    private final Activity activity;
    private final SurfaceHolder surfaceHolder;
    private final List<CameraPreview.StateListener> stateListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HandlerThread decoderThread = new HandlerThread("zxing-decoder");
    private final Handler decoderHandler;
    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeCallback callback;
    private Camera camera;
    private boolean surfaceReady;
    private boolean previewing;
    private boolean decoding;
    private boolean askedPermission;

    public CaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        this.activity = activity;
        surfaceHolder = barcodeView.getHolder();
        surfaceHolder.addCallback(this);
        decoderThread.start();
        decoderHandler = new Handler(decoderThread.getLooper());
    }

    /** Decodes frames until one holds a code, then reports it once. */
    public void decode(BarcodeCallback callback) {
        this.callback = callback;
        decoding = true;
        requestFrame();
    }

    public void addStateListener(CameraPreview.StateListener listener) {
        stateListeners.add(listener);
    }

    /** Opens the camera, asking for CAMERA once if it is not granted, and decodes again. */
    public void onResume() {
        decoding = callback != null;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (!askedPermission) {
                askedPermission = true;
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            }
            return;
        }
        openCamera();
    }

    /** Opens the camera once CAMERA is granted; a refusal is left to the activity. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    /** Stops the preview and releases the camera at once, without waiting for a frame in decoding. */
    public void onPauseWhioutWait() {
        decoding = false;
        closeCamera();
    }

    public void onDestroy() {
        closeCamera();
        decoderThread.quit();
    }

    private void openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                if (camera == null) {
                    throw new RuntimeException("no back-facing camera");
                }
            } catch (RuntimeException e) {
                for (CameraPreview.StateListener listener : stateListeners) {
                    listener.cameraError(e);
                }
                return;
            }
            for (CameraPreview.StateListener listener : stateListeners) {
                listener.previewSized();
            }
        }
        startPreview();
    }

    private void startPreview() {
        if (camera == null || !surfaceReady || previewing) {
            requestFrame();
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            for (CameraPreview.StateListener listener : stateListeners) {
                listener.cameraError(e);
            }
            return;
        }
        camera.startPreview();
        previewing = true;
        for (CameraPreview.StateListener listener : stateListeners) {
            listener.previewStarted();
        }
        requestFrame();
    }

    private void requestFrame() {
        if (camera != null && previewing && decoding) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    private void closeCamera() {
        if (camera == null) {
            return;
        }
        camera.setOneShotPreviewCallback(null);
        if (previewing) {
            camera.stopPreview();
            previewing = false;
            for (CameraPreview.StateListener listener : stateListeners) {
                listener.previewStopped();
            }
        }
        camera.release();
        camera = null;
        for (CameraPreview.StateListener listener : stateListeners) {
            listener.cameraClosed();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera frameCamera) {
        if (frameCamera != camera || !decoding) {
            return;
        }
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decoderHandler.post(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                            data, size.width, size.height, 0, 0, size.width, size.height, false))));
                } catch (ReaderException e) {
                    // no code in this frame
                } finally {
                    reader.reset();
                }
                final Result found = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFrameDecoded(found);
                    }
                });
            }
        });
    }

    private void onFrameDecoded(Result result) {
        if (!decoding) {
            return;
        }
        if (result == null) {
            requestFrame();
            return;
        }
        decoding = false;
        callback.barcodeResult(new BarcodeResult(result));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
