package com.didi.sdk.login.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert with a title, a message and one or two buttons: the submit button, and with TWO also a
 * cancel button.
 */
public class CommonDialog extends AlertDialog {

    public enum ButtonType {
        ONE, TWO
    }

    public CommonDialog(Context context) {
        super(context);
    }

    public void setButtons(ButtonType type, CharSequence submitText,
                           DialogInterface.OnClickListener submit, DialogInterface.OnClickListener cancel) {
        setButton(BUTTON_POSITIVE, submitText, submit);
        if (type == ButtonType.TWO) {
            setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), cancel);
        }
    }
}
