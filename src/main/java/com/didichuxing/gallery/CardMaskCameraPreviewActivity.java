/*
 * Camera preview screen whose overlay is the card layout, attached to the parent that
 * CameraPreviewActivity supplies; with a non-null root, inflate returns that parent.
 */
package com.didichuxing.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CardMaskCameraPreviewActivity extends CameraPreviewActivity {

  @Override
  protected View onCreateOverlay(LayoutInflater layoutInflater, ViewGroup parent) {
    return layoutInflater.inflate(R.layout.gallery_view_card_overlay, parent);
  }
}
