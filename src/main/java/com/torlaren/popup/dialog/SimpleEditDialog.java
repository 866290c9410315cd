/*
 * Shows a modal dialog with one text field and confirm and cancel buttons. On a tap the listener
 * receives the dialog and the ItemType, and the dialog is dismissed only after the callback
 * returns. That order lets the listener read getContent() while the field still holds the user's
 * text. Touches outside the dialog do not close it.
 */
package com.torlaren.popup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.torlaren.popup.R;

/*
 简单的输入对话框
*/
public class SimpleEditDialog extends Dialog implements View.OnClickListener {

    private EditText etContent;

    private OnClickListener listener;

    public static enum ItemType {
        CONFIRM, CANCEL
    }

    public interface OnClickListener {
        void onClick(SimpleEditDialog dia, ItemType type);
    }

    /**
     * listener is required: onClick calls it without a null check.
     */
    public SimpleEditDialog(Context context, OnClickListener listener) {
        super(context, R.style.popup_Dialog);
        this.listener = listener;

        setContentView(R.layout.simple_edit_dialog);
        setCanceledOnTouchOutside(false);

        etContent = (EditText) findViewById(R.id.popup_dia_edit);
        View view = findViewById(R.id.popup_dia_cancel);
        view.setOnClickListener(this);
        view = findViewById(R.id.popup_dia_confirm);
        view.setOnClickListener(this);
    }
    public String getContent() {
        return etContent.getText().toString();
    }
    /**
     * Can prefill the field before show(), for example with a current value to edit.
     */
    public void setContent(String content) {
        etContent.setText(content);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.popup_dia_confirm) {
            listener.onClick(this, ItemType.CONFIRM);
        } else if (v.getId() == R.id.popup_dia_cancel) {
            listener.onClick(this, ItemType.CANCEL);
        }
        // Dismisses after either button, once the callback has returned.
        dismiss();
    }

}
