/*
 * Builds non-cancelable AlertDialogFragment dialogs and shows them through the activity's support
 * fragment manager unless the activity is finishing. showInfoDialog and showDialog share one flow:
 * their button wrappers dismiss the dialog and then call the caller's View listener, and the two
 * methods differ only in the info icon. showMultipleDialog instead hands the listeners of its
 * three DialogItem arguments to the builder unchanged.
 */
package com.didi.unifylogin.base.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.didi.sdk.util.TextUtil;
import com.didi.sdk.view.dialog.AlertController;
import com.didi.sdk.view.dialog.AlertDialogFragment;

public class BaseViewUtil {

    /**
     * The negative button is added only when cancel is non-empty, so null or "" gives a
     * single-button dialog. Either listener may be null, and then its button only dismisses.
     */
    public static void showInfoDialog(FragmentActivity activity, String title, String msg, String ok, String cancel, final View.OnClickListener ok_listener, final View.OnClickListener cancel_listener) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity).setPositiveButtonDefault()
                .setIcon(AlertController.IconType.INFO).setSupprtMullineTitle(true).setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton(ok, new AlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(AlertDialogFragment dialog, View which) {
                        // Dismiss runs first, so the caller's listener runs after the dialog is
                        // closing and receives the clicked View rather than the dialog.
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                        if (ok_listener != null) {
                            ok_listener.onClick(which);
                        }
                    }

                });
        if (!TextUtil.isEmpty(cancel)) {
            builder.setNegativeButton(cancel, new AlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(AlertDialogFragment dialog, View which) {
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                    if (cancel_listener != null) {
                        cancel_listener.onClick(which);
                    }

                }
            });
        }
        // A finishing activity gets no dialog, so no listener ever fires, and the method returns
        // normally.
        if (!activity.isFinishing()) {
            builder.create().show(activity.getSupportFragmentManager(), null);
        }
    }

    /**
     * Same flow as showInfoDialog, without the info icon.
     */
    public static void showDialog(FragmentActivity activity, String title, String msg, String ok, String cancel, final View.OnClickListener ok_listener, final View.OnClickListener cancel_listener) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity).setPositiveButtonDefault()
                .setSupprtMullineTitle(true).setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton(ok, new AlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(AlertDialogFragment dialog, View which) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                        if (ok_listener != null) {
                            ok_listener.onClick(which);
                        }
                    }

                });
        if (!TextUtil.isEmpty(cancel)) {
            builder.setNegativeButton(cancel, new AlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(AlertDialogFragment dialog, View which) {
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                    if (cancel_listener != null) {
                        cancel_listener.onClick(which);
                    }

                }
            });
        }
        if (!activity.isFinishing()) {
            builder.create().show(activity.getSupportFragmentManager(), null);
        }
    }

    /**
     * All three items must be non-null because their fields are read directly. Their listeners
     * receive the dialog itself, and no dismiss call is added here.
     */
    public static void showMultipleDialog(FragmentActivity activity, String title, String msg,
                                          DialogItem ok, DialogItem cancel, DialogItem negativeItem) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false);
        builder.setPositiveButton(ok.btnStr, ok.listener);
        builder.setNeutralButton(cancel.btnStr, cancel.listener);
        builder.setNegativeButton(negativeItem.btnStr, negativeItem.listener);
        builder.setPositiveButtonDefault().hideDiverContentLine();

        // The dialog is created even when the activity is finishing, but it is shown only
        // otherwise.
        AlertDialogFragment dialog = builder.create();
        if (!activity.isFinishing()) {
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    /**
     * Pairs a button label with its dialog listener. The package-private fields are read by
     * showMultipleDialog.
     */
    public static class DialogItem {
        String btnStr;
        AlertDialogFragment.OnClickListener listener;
        public DialogItem(String btnStr, AlertDialogFragment.OnClickListener listener) {
            this.btnStr = btnStr;
            this.listener = listener;
        }
    }
}
