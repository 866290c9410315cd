/*
 * show() copies the title, message, button type and submit text set earlier into a new
 * CommonDialog that cannot be cancelled, and sends both button clicks to the listener. Before that
 * it gives the listener the dialog, so the base submit() and cancel() have a dialog to dismiss.
 */
package com.didi.sdk.login.view;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Builds and shows a CommonDialog. Set everything before show(); the listener's submit() and
 * cancel() close the dialog when an override calls super.
 */
public class DialogHelper {

    private final Activity mActivity;
    /**
     * ONE shows only the submit button; TWO adds a cancel button.
     */
    private CommonDialog.ButtonType mButtonType = CommonDialog.ButtonType.ONE;
    private int mSubmitTextId = android.R.string.ok;
    private String mTitle;
    private String mContent;
    /**
     * The default listener only dismisses the dialog, whichever button is pressed.
     */
    private DialogHelperListener mListener = new DialogHelperListener();

    public DialogHelper(Activity activity) {
        mActivity = activity;
    }

    public void setButtonType(CommonDialog.ButtonType type) {
        mButtonType = type;
    }

    public void setSubmitBtnText(int resId) {
        mSubmitTextId = resId;
    }

    /**
     * A null title shows the message alone.
     */
    public void setTitleContent(String title, String content) {
        mTitle = title;
        mContent = content;
    }

    public void setListener(DialogHelperListener listener) {
        mListener = listener;
    }

    public void show() {
        CommonDialog dialog = new CommonDialog(mActivity);
        if (mTitle != null) {
            dialog.setTitle(mTitle);
        }
        dialog.setMessage(mContent);
        // Back and outside taps do not close the dialog, so the user has to press a button.
        dialog.setCancelable(false);
        // This has to be set before the dialog shows, so that a click can reach this dialog
        // through dismiss().
        mListener.mDialog = dialog;
        dialog.setButtons(mButtonType, mActivity.getString(mSubmitTextId),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // mListener is read on each click, so whichever listener is set at that
                        // moment gets the call.
                        mListener.submit();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        mListener.cancel();
                    }
                });
        dialog.show();
    }

    /**
     * Override submit() and cancel(); the base versions close the dialog.
     */
    public static class DialogHelperListener {

        private CommonDialog mDialog;

        public void submit() {
            dismiss();
        }

        public void cancel() {
            dismiss();
        }

        private void dismiss() {
            // Without this check, submit() and cancel() could not run safely before show() or
            // after the dialog has closed.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }
}
