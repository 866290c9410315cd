/*
 * Bottom popup that offers album and camera choices plus cancel, built from R.layout.popup_picture
 * and tied to the Activity it was created with. Each choice button forwards to a listener set from
 * outside, and show(mode) picks which rows are visible before anchoring the popup to the bottom of
 * the activity's content. Cancel dismisses the popup and finishes the host activity.
 */
package com.torlaren.picture;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * 图片选择对话框
 */

public class PictureSelectWindow extends PopupWindow {
    private Button btnCamera;
    private Button btnAlbum;
    private Button btnCancel;
    private LinearLayout llyAlbum, llyCamera;
    private View.OnClickListener onAlbumClickListener, onCameraClickListener;
    /**
     * Needed for the anchor view in show and for finishing the activity on cancel.
     */
    private Activity activity;

    public PictureSelectWindow(Context context) {
        super(context);
        init(context);
    }

    public PictureSelectWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PictureSelectWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Every constructor calls init, so a context that is not an Activity fails at
        // construction.
        if (!(context instanceof Activity)) {
            throw new RuntimeException("context should be instance of Activity");
        }

        activity = (Activity) context;

        View view = LayoutInflater.from(context).inflate(R.layout.popup_picture, null);
        setContentView(view);

        setAnimationStyle(R.style.animation_picture_select);
        setBackgroundDrawable(null);
        // Full screen width, and only as tall as its content.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setView(view);
    }

    private void setView(View view){
        llyAlbum = (LinearLayout) view.findViewById(R.id.lly_album);
        // Each button is looked up inside its row layout because show hides whole rows.
        btnAlbum = (Button) llyAlbum.findViewById(R.id.btn_album);

        llyCamera = (LinearLayout) view.findViewById(R.id.lly_camera);
        btnCamera = (Button) llyCamera.findViewById(R.id.btn_camera);

        btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        // The wrapper reads the listener field at click time, so a listener set after construction
        // or replaced later still takes effect. With no listener set, the click does nothing.
        btnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAlbumClickListener != null) {
                    onAlbumClickListener.onClick(v);
                }
            }
        });
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCameraClickListener != null) {
                    onCameraClickListener.onClick(v);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity as well, so cancel closes both the popup and its
                // screen.
                dismiss();
                activity.finish();
            }
        });
    }

    /**
     * 显示对话框
     * @param mode 1: 仅相册, 2: 仅相机, 其他: 两者都显示
     */
    public void show(int mode) {
        switch (mode) {
            case 1:
                llyCamera.setVisibility(View.GONE);
                llyAlbum.setVisibility(View.VISIBLE);
                break;
            case 2:
                llyAlbum.setVisibility(View.GONE);
                llyCamera.setVisibility(View.VISIBLE);
                break;
            default:
                llyAlbum.setVisibility(View.VISIBLE);
                llyCamera.setVisibility(View.VISIBLE);
        }

        // Anchored at the bottom, centred horizontally, with no offset. The anchor comes from the
        // activity's content view, so that content must already be set.
        showAtLocation(getRootView(activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private View getRootView(Activity context) {
        // Returns the first child of the android.R.id.content container, which is the root of the
        // layout the activity set. It is null if no content view was set.
        return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }

    public void setOnAlbumClickListener(View.OnClickListener onAlbumClickListener) {
        this.onAlbumClickListener = onAlbumClickListener;
    }

    public void setOnCameraClickListener(View.OnClickListener onCameraClickListener) {
        this.onCameraClickListener = onCameraClickListener;
    }
}
