/*
 * Defers showing and dismissing a dialog fragment to the main thread through one shared handler,
 * so the last call to show or dismiss is the one that takes effect. Each call first drops any work
 * still pending on the handler and then posts its own. Both paths use the variants that tolerate
 * state loss.
 */
package com.didi.sdk.view;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

public abstract class BaseDialogFragment extends DialogFragment {


    /**
     * Shared by show and dismiss, so a dismiss cancels a show that has not run yet, and the
     * reverse.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void show(@NonNull final FragmentManager manager, String tag) {
        if (manager == null) {
            throw new IllegalArgumentException("manager is null");
        }
        // A null or empty tag falls back to one fixed tag, so untagged dialogs replace each other.
        final String finalTag = TextUtils.isEmpty(tag) ? "__didi_dialog" : tag;
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (manager.isDestroyed()) { // 如果当前接口已经销毁，就不显示
                    return;
                }
                Fragment fragment = manager.findFragmentByTag(finalTag);
                // This instance is already added under the tag, so adding it again is skipped.
                if (fragment == BaseDialogFragment.this) {
                    return;
                }
                if (fragment != null && fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                }
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(BaseDialogFragment.this,
                        finalTag);

                transaction.commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void dismissAllowingStateLoss() {
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from the superclass dismiss is swallowed, so a late dismiss
                    // never crashes the posted runnable.
                    BaseDialogFragment.super.dismissAllowingStateLoss();
                } catch (Exception e) {
                    // ignored
                }

            }
        });
    }

    @Override
    public void dismiss() {
        // Every dismiss takes the deferred path that tolerates state loss.
        dismissAllowingStateLoss();
    }
}
