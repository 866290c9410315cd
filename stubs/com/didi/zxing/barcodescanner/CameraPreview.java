/*
 * Stand-in for the scanner widget library com.didi.zxing.barcodescanner (a fork of a zxing camera
 * widget that can't be had): only the preview state callbacks; CaptureManager runs the camera.
 */
package com.didi.zxing.barcodescanner;

public class CameraPreview {

    public interface StateListener {
        /** The camera is open and its preview size is known. */
        void previewSized();

        void previewStarted();

        void previewStopped();

        /** The camera could not be opened; the listener may retry through CaptureManager.onResume(). */
        void cameraError(Exception error);

        void cameraClosed();
    }
}
