/*
 * Hosts the uCrop gesture crop view for an image whose input and output Uris arrive in the
 * launching intent under UCrop's extra keys. onCreate sets up the toolbar and finds the views.
 * initCropView then styles the overlay and loads the image and the ratio and size limits, and
 * setView attaches the load listener and the buttons. Once the image loads, the crop view fades
 * in. Save crops to JPEG and reports the result Uri through ImageHelper's select listener, while
 * back, load failure and crop failure report onFail. Reselect starts a new selection through
 * ImageHelper instead, and every path finishes this screen.
 */
package com.torlaren.picture.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.torlaren.picture.ImageHelper;
import com.torlaren.picture.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.UCropView;

public class CropActivity extends AppCompatActivity {
    GestureCropImageView mGestureCropImageView;
    OverlayView mOverlayView;
    private Button btnSave;
    private Button btnReSelect;
    /**
     * Filled from the intent in setImageData and handed to the crop view together with the input
     * Uri, so the cropped JPEG is written here.
     */
    private Uri mOutputUri;
    UCropView mUCropView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("上传图片");
        toolbar.setTitleTextColor(Color.parseColor("#333333"));

        setSupportActionBar(toolbar);
        // After setSupportActionBar the support action bar is the toolbar just set, which is why
        // this call can chain on getSupportActionBar().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_dark);
        // Leaving through the back arrow counts as a cancelled selection: the listener gets onFail
        // before the screen closes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageHelper.getInstance().getOnSelectListener().onFail();
                finish();
            }
        });

        mUCropView = (UCropView) findViewById(R.id.ucrop);
        mGestureCropImageView = mUCropView.getCropImageView();
        mOverlayView = mUCropView.getOverlayView();
        btnSave = (Button) findViewById(R.id.btn_save);
        btnReSelect = (Button) findViewById(R.id.btn_reselect);

        // initCropView needs the crop and overlay views found above, and setView needs both
        // buttons, so these run only after every findViewById.
        initCropView();
        setView();
    }

    private void initCropView() {
        // Initialize from intent here
        mGestureCropImageView.setScaleEnabled(true);
        mGestureCropImageView.setRotateEnabled(false);

        // The area outside the crop frame is dimmed and the frame is drawn without a grid, so only
        // the crop rectangle stands out.
        mOverlayView.setDimmedColor(Color.parseColor("#AA000000"));
        mOverlayView.setShowCropFrame(true);
        mOverlayView.setShowCropGrid(false);
        setImageData(getIntent());
    }

    /**
     * Reads extras written under UCrop's keys. Both Uris are required. If either is absent,
     * or the image cannot be set, the listener gets onFail and the screen finishes.
     */
    private void setImageData(@NonNull Intent intent) {
        final Uri inputUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        mOutputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        if (inputUri == null || mOutputUri == null) {
            ImageHelper.getInstance().getOnSelectListener().onFail();
            finish();
        } else {
            try {
                mGestureCropImageView.setImageUri(inputUri, mOutputUri);
            } catch (Exception e) {
                ImageHelper.getInstance().getOnSelectListener().onFail();
                finish();
            }
        }

        // The ratio is X divided by Y, so the 3 and 4 sent by TransparentActivity give 0.75. If
        // either value is missing or non-positive, the ratio is set to 0.
        float aspectRatioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float aspectRatioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            mGestureCropImageView.setTargetAspectRatio(aspectRatioX / aspectRatioY);
        } else {
            mGestureCropImageView.setTargetAspectRatio(0);
        }

        // The size limits apply only when both are positive. A caller that sends just one axis
        // gets no limit at all.
        int maxSizeX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxSizeY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        if (maxSizeX > 0 && maxSizeY > 0) {
            mGestureCropImageView.setMaxResultImageSizeX(maxSizeX);
            mGestureCropImageView.setMaxResultImageSizeY(maxSizeY);
        }
    }

    private void setView() {
        // This listener drives the fade-in after a successful load and the onFail path after a
        // failed one.
        mGestureCropImageView.setTransformImageListener(mImageListener);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSaveImage();
                // Both buttons are disabled once a crop starts, so another tap cannot start a
                // second crop or a reselect before the crop callback finishes the screen.
                btnSave.setEnabled(false);
                btnReSelect.setEnabled(false);
            }
        });

        btnReSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reselect does not call onFail. The selection flow starts over and this screen
                // closes, so the same listener still waits for a result.
                ImageHelper.getInstance().startSelect(CropActivity.this);
                finish();
            }
        });
    }

    /**
     * Only onLoadComplete and onLoadFailure do any work; the rotate and scale callbacks are left
     * empty.
     */
    private TransformImageView.TransformImageListener mImageListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onRotate(float currentAngle) {
        }

        @Override
        public void onScale(float currentScale) {
        }

        @Override
        public void onLoadComplete() {
            Animation animation =
                    AnimationUtils.loadAnimation(CropActivity.this.getApplicationContext(),
                            R.anim.crop_fade_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The crop view is made visible when the fade starts so the animation has
                    // something to show, and the image is then fitted to the crop bounds.
                    CropActivity.this.mUCropView.setVisibility(View.VISIBLE);
                    CropActivity.this.mGestureCropImageView
                            .setImageToWrapCropBounds();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The animation runs on the whole UCropView, so the overlay fades in along with the
            // image.
            CropActivity.this.mUCropView.startAnimation(animation);
        }

        @Override
        public void onLoadFailure(@NonNull Exception e) {
            // A failed load ends the flow the same way a missing Uri does: onFail, then finish.
            ImageHelper.getInstance().getOnSelectListener().onFail();
            finish();
        }
    };

    private void cropAndSaveImage() {
        // The image is saved as JPEG at quality 90 to the output Uri that was passed to
        // setImageUri.
        mGestureCropImageView.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 90,
                new BitmapCropCallback() {
                    @Override
                    public void onBitmapCropped(@NonNull Uri resultUri, int imageWidth, int imageHeight) {
                        // The listener gets the Uri the crop was written to. Image width and
                        // height are not passed on.
                        ImageHelper.getInstance().getOnSelectListener().onSuccess(resultUri);
                        finish();
                    }

                    @Override
                    public void onCropFailure(@NonNull Throwable t) {
                        ImageHelper.getInstance().getOnSelectListener().onFail();
                        finish();
                    }
                });
    }

}
