/*
 * Runs a full-screen camera QR scan and hands the outcome to the ScanQrCodeFunction that
 * ScanHelper stored before launching it. initCapture connects a CaptureManager to the barcode
 * view. A decoded non-empty text is passed as handleScanResult(text, false) and the activity then
 * finishes. An empty decode or a camera error instead schedules a retry two seconds later through
 * UiHandler, which calls the manager's onResume again. The optional description line also acts as
 * a manual-entry button that reports handleScanResult(null, true). Lifecycle callbacks are
 * forwarded to the CaptureManager, and onPause drops any pending retry.
 */
package com.didichuxing.supervise.sdk.scan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlaren.fragment.MasterActivity;
import com.didi.zxing.barcodescanner.BarcodeCallback;
import com.didi.zxing.barcodescanner.BarcodeResult;
import com.didi.zxing.barcodescanner.CameraPreview;
import com.didi.zxing.barcodescanner.CaptureManager;
import com.didi.zxing.barcodescanner.DecoratedBarcodeView;
import com.didi.zxing.barcodescanner.ViewfinderView;
import com.didichuxing.supervise.R;
import com.didichuxing.supervise.sdk.omega.OmegaHelper;
import com.didichuxing.supervise.webload.function.ScanQrCodeFunction;
import com.google.zxing.ResultPoint;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * customize ScanActivity for scanQRCode usage
 */

public class ScanActivity extends MasterActivity {

    /**
     * Intent extra key for the optional description text; launch writes it and onCreate reads it
     * back.
     */
    private static final String URL_DESC = "url_desc";

    private UiHandler mUiHandler;
    private CaptureManager mCaptureManager;
    private DecoratedBarcodeView mBarCodeView;
    private View mLoadingView;
    private ViewfinderView mViewFinderView;

    public static void launch(Context context, String urlDesc) {
        Intent intent = new Intent(context, ScanActivity.class);
        intent.putExtra(URL_DESC, urlDesc);
        // launch accepts any Context, and Android allows startActivity from a non-Activity context
        // only with FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getFragmentContainer() {
        return R.id.fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_scan);

        mBarCodeView = findViewById(R.id.bv_scanner_container);
        mLoadingView = findViewById(R.id.zxing_rl_surface_loading);

        mViewFinderView = findViewById(R.id.zxing_viewfinder_view);
        TextView tvDesc = findViewById(R.id.zxing_status_more);
        // The scan-line animation stays off until previewStarted switches it on, and
        // previewStopped switches it off again.
        mViewFinderView.setAnimeFlag(false);

        initCapture();

        String urlDesc = getIntent().getStringExtra(URL_DESC);
        // If the description is empty or missing, the text view keeps its layout text and gets no
        // click listener, so the manual-entry path is not offered.
        if (!TextUtils.isEmpty(urlDesc)) {
            tvDesc.setText(urlDesc);
            tvDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScanQrCodeFunction function = ScanHelper.getInstance().getFunction();
                    if (function != null) {
                        // A null result with the flag set to true is the manual-entry report,
                        // distinct from the (data, false) scan report. The function is read from
                        // the ScanHelper singleton at click time and may be null.
                        function.handleScanResult(null, true);
                    }
                    finish();
                    OmegaHelper.managerInputphoneTrackEvent();
                }
            });
        }
    }

    private void initCapture() {
        mCaptureManager = new CaptureManager(this, mBarCodeView);
        mUiHandler = new UiHandler(mCaptureManager);
        BarcodeCallback barcodeCallback = new BarcodeCallback() {
            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }

            @Override
            public void barcodeResult(BarcodeResult result) {
                onBarCodeResultGot(result);
            }
        };

        mCaptureManager.decode(barcodeCallback);
        mCaptureManager.addStateListener(new CameraPreview.StateListener() {
            @Override
            public void previewSized() {

            }

            @Override
            public void previewStarted() {
                hideScannerLoading();
                mViewFinderView.setAnimeFlag(true);
            }

            @Override
            public void previewStopped() {
                mViewFinderView.setAnimeFlag(false);
            }

            @Override
            public void cameraError(Exception error) {
                // retry opening the camera later
                mUiHandler.sendEmptyMessageDelayed(0, 2000);
            }

            @Override
            public void cameraClosed() {

            }
        });
    }

    @Override
    public void setTitleText(String title) {

    }

    public void hideScannerLoading() {
        // After the first successful call the view is detached and the field is nulled, so later
        // previewStarted callbacks skip this block.
        if (mLoadingView != null && mLoadingView.getParent() != null) {
            ((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
            mLoadingView = null;
        }
    }

    private void onBarCodeResultGot(BarcodeResult result) {
        String data = result.getText();
        if (!TextUtils.isEmpty(data)) {
            //扫描成功
            ScanQrCodeFunction function = ScanHelper.getInstance().getFunction();
            if (function != null) {
                function.handleScanResult(data, false);
            }

            finish();
        } else {
            //续扫，防止框住二维码却没识别到
            mUiHandler.sendEmptyMessageDelayed(0, 2000);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mCaptureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending retry would reopen the camera; onResume opens it again anyway.
        mUiHandler.removeCallbacksAndMessages(null);
        mCaptureManager.onPauseWhioutWait();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCaptureManager.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked, and only when it is CAMERA. A denial finishes the
        // screen, but the result is still forwarded to the CaptureManager below.
        if (permissions.length > 0 && Manifest.permission.CAMERA.equals(permissions[0])) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }

        mCaptureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The class is static and holds only a weak reference, so a delayed retry queued on the main
     * looper does not keep the CaptureManager reachable on its own. Every message, whatever its
     * what value, triggers manager.onResume() as the retry, and it runs on the main thread.
     */
    private static class UiHandler extends Handler {
        WeakReference<CaptureManager> mCaptureManagerRef;

        UiHandler(CaptureManager manager) {
            super(Looper.getMainLooper());
            mCaptureManagerRef = new WeakReference<CaptureManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            CaptureManager manager = mCaptureManagerRef.get();
            if (manager != null) {
                manager.onResume();
            }
        }
    }
}
