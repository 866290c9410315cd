/*
 * Shows a camera preview and returns an accepted photo to the caller. onCreate wires up a
 * CameraView surface, three buttons and a CameraDevice. The surface callbacks and the resume/pause
 * pair start and stop the preview, and mHasSurface records whether a surface exists so that
 * onResume can restart it. Capture sends the picture's Uri to ImagePreviewActivity, and
 * onActivityResult either forwards an accepted image as this activity's result or deletes a
 * rejected one so the user can shoot again. Subclasses may choose the camera id and supply an
 * overlay view.
 */
package com.didichuxing.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.didichuxing.gallery.widget.CameraView;

/**
 * 拍照界面
 */
public class CameraPreviewActivity extends AppCompatActivity implements CameraDevice.OnExceptionListener, View.OnClickListener, SurfaceHolder.Callback {

    /**
     * Request code that pairs the ImagePreviewActivity launch with its answer in onActivityResult.
     */
    private static final int RC_PREVIEW_IMAGE = 1;

    private OrientationEventListener mOrientationListener;

    private ViewGroup mOverlayContainer;
    private CameraView mSurfaceView;

    private View mButtonSwitch;
    private View mButtonCancel;
    private View mButtonCapture;

    private CameraDevice mCameraDevice;

    /**
     * Whether the preview surface is alive, between surfaceCreated and surfaceDestroyed.
     */
    private boolean mHasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.gallery_activity_camera_preview);

        // The callback does nothing; the listener is only enabled in onResume and disabled in
        // onPause.
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int degree) {
            }
        };

        mOverlayContainer = (ViewGroup) findViewById(R.id.gallery_activity_camera_preview_overlay);
        View overlay = onCreateOverlay(getLayoutInflater(), mOverlayContainer);
        // Only a view without a parent is added here, since addView throws IllegalStateException
        // for a child that already has one; an overlay the override attached itself is left where
        // it is.
        if (overlay != null && overlay.getParent() == null) {
            mOverlayContainer.addView(overlay);
        }

        mSurfaceView = (CameraView) findViewById(R.id.gallery_activity_camera_preview_surface);
        // With this callback registered, the preview starts in surfaceCreated and stops in
        // surfaceDestroyed.
        mSurfaceView.getHolder().addCallback(this);

        mButtonSwitch = findViewById(R.id.gallery_activity_camera_preview_button_switch);
        mButtonSwitch.setOnClickListener(this);

        mButtonCancel = findViewById(R.id.gallery_activity_camera_preview_button_cancel);
        mButtonCancel.setOnClickListener(this);

        mButtonCapture = findViewById(R.id.gallery_activity_camera_preview_button_capture);
        mButtonCapture.setOnClickListener(this);

        // 创建相机设备
        mCameraDevice = CameraDevice.newInstance(this);
        // Any camera error is reported to onException.
        mCameraDevice.setOnExceptionListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        mOrientationListener.enable();
        // A surface that outlived the pause gets no new surfaceCreated, so the preview that
        // onPause stopped starts again here.
        if (mHasSurface) {
            mCameraDevice.startPreview(mSurfaceView.getHolder(), getDefaultCameraId());
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        mOrientationListener.disable();
        super.onPause();
        // The preview stops on every pause, and onResume restarts it only while mHasSurface is
        // still true.
        mCameraDevice.stopPreview();
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (R.id.gallery_activity_camera_preview_button_cancel == viewId) {
            // 取消拍照，直接退出
            setResult(RESULT_CANCELED);
            finish();
        } else if (R.id.gallery_activity_camera_preview_button_switch == viewId) {
            // 前后摄像头切换
            mCameraDevice.switchCamera(mSurfaceView.getHolder());
        } else if (R.id.gallery_activity_camera_preview_button_capture == viewId) {
            // 拍照
            mCameraDevice.takePicture(new CameraDevice.OnPictureTakenCallback() {
                @Override
                public void onPictureTaken(CameraDevice cd, Uri image) {
                    Intent intent = new Intent(CameraPreviewActivity.this, ImagePreviewActivity.class);
                    // The captured image's Uri travels as the Intent data; on rejection, the Uri
                    // to delete is read back from the returned Intent's data.
                    intent.setData(image);

                    startActivityForResult(intent, RC_PREVIEW_IMAGE);
                }
            });
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        // This is 0 unless a subclass overrides getDefaultCameraId.
        int cameraId = getDefaultCameraId();
        mCameraDevice.startPreview(holder, cameraId);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag keeps onResume from starting a preview on a surface that is gone.
        mHasSurface = false;
        mCameraDevice.stopPreview();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_PREVIEW_IMAGE) {
            if (RESULT_OK == resultCode) {
                // 用户确认拍摄的照片，退出界面，并返回拍摄的照片
                setResult(RESULT_OK, data);
                finish();
            } else {
                // 未确认照片，删除照片，重新拍
                if (null == data) return;
                Uri fileUri = data.getData();
                MediaStorage.deleteImage(getContentResolver(), fileUri);
            }
        }
    }

    @Override
    public void onException(CameraDevice device, final Exception e) {
        // A null exception is ignored, and every non-null one leads to a camera permission
        // request, whatever its cause.
        if (null == e) return;
        Util.requestCameraPermission(this);
    }

    /**
     * 获取默认的相机号
     */
    protected int getDefaultCameraId() {
        // Camera id 0 is used unless a subclass returns another one.
        return 0;
    }

    /**
     * 创建拍照界面浮层
     */
    protected View onCreateOverlay(LayoutInflater inflater, ViewGroup container) {
        // Returning null leaves the overlay container empty.
        return null;
    }

}
