/*
 * A DialogFragment whose dialog is a light-themed ProgressDialog showing the message last passed
 * to setContent.
 */
package com.didi.one.login.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public class MyProgressDialogFragment  extends DialogFragment {

    private String mMessage;

    public void setContent(String message, boolean cancelable){
        // onCreateDialog reads mMessage only when the dialog is built, so call this before show;
        // later calls do not change a dialog already on screen.
        mMessage = message;
        setCancelable(cancelable);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage(mMessage);
        return progressDialog;
    }


}
