/*
 * Shows and dismisses one shared progress dialog fragment on any FragmentActivity's support
 * fragment manager.
 */
package com.didi.one.login.view;

import android.support.v4.app.FragmentActivity;

/**
 * One MyProgressDialogFragment shared by all callers, so at most one progress dialog shows; both
 * methods lock on the class.
 */
public class LoginProgressDialog {

    private static MyProgressDialogFragment sProgressDialogFragment = new MyProgressDialogFragment();

    public synchronized static void showDialog(FragmentActivity activity, String message, boolean cancelable) {
        // Any dialog already showing is dismissed first, so a new call replaces it. This step runs
        // even when activity is null, which makes showDialog(null, ...) act as a plain dismiss.
        dismissProgressDialogFragmentSafely();

        if (activity == null) {
            return;
        }
        // If the fragment still reports itself added after that dismissal, this call shows nothing
        // new.
        if (sProgressDialogFragment.isAdded()) {
            return;
        }
        try {
            sProgressDialogFragment.setContent(message, cancelable);
            // show commits a fragment transaction and can throw, for example after the activity
            // has saved its state; the exception is printed and swallowed.
            sProgressDialogFragment.show(activity.getSupportFragmentManager(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void dismissProgressDialogFragmentSafely() {
        if (sProgressDialogFragment.isAdded()) {
            try {
                sProgressDialogFragment.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
