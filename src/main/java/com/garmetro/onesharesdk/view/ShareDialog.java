/*
 * Shows a full-screen share panel built from a ShareView and turns its events into calls on a
 * ShareCallBack. show() fills the panel with the platforms and plays the enter animation. A tap on
 * a platform starts its share on the UI thread and records the channel click, then the exit
 * animation plays and the dialog dismisses when it ends. The back key, the cancel label, a root
 * tap and Dialog cancellation all report onCancel. The share info passed in is a default that a
 * platform may replace with its own.
 */
package com.garmetro.onesharesdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;

import com.garmetro.onesharesdk.R;
import com.garmetro.onesharesdk.callback.ShareCallBack;
import com.garmetro.onesharesdk.exception.ShareException;
import com.garmetro.onesharesdk.module.OneKeyShareInfo;
import com.garmetro.onesharesdk.plateforms.PlatForm;
import com.garmetro.onesharesdk.track.OmegaTrack;

import java.util.Set;

public class ShareDialog extends Dialog
        implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener,
        ShareView.OnPlatFormItemClickListener {

    /**
     * Hosts the share and gives access to the UI thread when a click arrives on another thread.
     */
    private Activity activity;

    /**
     * Default content; startShare overwrites it when a platform supplies its own info, and the
     * replacement persists for later shares from this dialog.
     */
    private OneKeyShareInfo shareInfo;

    private Set<PlatForm> platForms;

    private ShareCallBack callback;

    private ShareView mShareView;

    public ShareDialog(Activity activity,
                       Set<PlatForm> platForms,
                       OneKeyShareInfo shareInfo,
                       ShareCallBack callback) {
        super(activity, R.style.tone_share_style_dialog_activity);
        // Built in the constructor so that show() can fill it; this dialog also acts as its click
        // listener.
        mShareView = new ShareView(activity);
        this.activity = activity;
        this.shareInfo = shareInfo;
        this.platForms = platForms;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setOnCancelListener(this);
        setOnDismissListener(this);
        setContentView(mShareView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initDialogParams();
    }

    private void initDialogParams() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.tone_share_style_dialog_animation);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Both dimensions MATCH_PARENT so the panel and its root area cover the whole window.
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press is handled, so holding the key does not fire onCancel
        // repeatedly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dismissDialog();
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        super.show();
        // Done after super.show(), which has already run onCreate and attached the view, so items
        // and the enter animation apply to a view that is on screen.
        mShareView.setPlatForms(platForms, this);
        mShareView.enterAnimation();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.e("-one-share-", "---->didi one share dialog dismiss");
    }

    private void dismissDialog() {
        Log.e("-one-share-", "---->>>dismissDialog");
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers dismiss until the animation callback has returned, so the window
                // is not removed during the view's animation pass.
                mShareView.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        mShareView.exitAnimation(animationListener);
    }

    @Override
    public void onItemClick(final PlatForm platForm) {
        // Sharing must start on the main thread; from another thread it is queued, so the tracking
        // and exit animation below may run before the share has begun.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startShare(platForm);
                }
            });
        } else {
            startShare(platForm);
        }

        PlatForm.PlatFormDisplayInfo displayInfo = platForm.getDisplayInfo(activity);
        OmegaTrack.trackShareChannelClick(displayInfo.alias);
        dismissDialog();
    }

    /**
     * onStart is reported first, so a callback sees onStart even when no share info exists and the
     * method returns with no further callback.
     */
    private void startShare(PlatForm platForm) {
        try {
            if (callback != null) {
                callback.onStart(platForm);
            }
            if (platForm.getOneKeyShareInfo() != null) {
                shareInfo = platForm.getOneKeyShareInfo();
            }
            if (shareInfo == null) {
                return;
            }
            platForm.share(activity, shareInfo, callback);
        } catch (NoClassDefFoundError error) {
            if (callback != null) {
                callback.onError(new ShareException(error.getMessage()));
            }
            return;
        }
    }

    @Override
    public void onCancel() {
        dismissDialog();
        if (callback != null) {
            callback.onCancel();
        }
    }
}
