/*
 * Camera preview screen that attaches the face overlay layout to the supplied parent and picks its
 * default camera from how many cameras the device reports.
 */
package com.didichuxing.gallery;

import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FaceMaskCameraPreviewActivity extends CameraPreviewActivity {

  @Override
  protected View onCreateOverlay(LayoutInflater layoutInflater, ViewGroup parent) {
    return layoutInflater.inflate(R.layout.gallery_view_face_overlay, parent);
  }

  @Override
  protected int getDefaultCameraId() {
    // Zero or one camera both give index 0.
    final int numberOfCameras = Camera.getNumberOfCameras();
    // prefer the second camera, usually the front-facing one
    return numberOfCameras <= 1 ? 0 : 1;
  }
}
