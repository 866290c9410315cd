/*
 * Shows a modal dialog with a title and confirm and cancel buttons, and reports which one was
 * tapped as an ItemType. Touches outside the dialog are ignored, so only the two buttons close it.
 */
package com.torlaren.popup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torlaren.popup.R;

/*
 简单的对话框
*/
public class SimplePopupDialog extends Dialog implements View.OnClickListener {

    private TextView tvTitle;

    private OnClickListener listener;

    public static enum ItemType {
        CONFIRM, CANCEL
    }

    public interface OnClickListener {
        void onClick(ItemType type);
    }

    public SimplePopupDialog(Context context, OnClickListener listener) {
        super(context, R.style.popup_Dialog);
        this.listener = listener;

        setContentView(R.layout.simple_popup_dialog);
        setCanceledOnTouchOutside(false);

        tvTitle = (TextView) findViewById(R.id.popup_dia_title);
        View view = findViewById(R.id.popup_dia_cancel);
        view.setOnClickListener(this);
        view = findViewById(R.id.popup_dia_confirm);
        view.setOnClickListener(this);
    }

    /**
     * Overridden so the text goes into the layout's title view instead of the window's own title
     * bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        tvTitle.setText(titleId);
    }

    @Override
    public void onClick(View v) {
        // With a null listener a tap still closes the dialog; it just reports nothing.
        if (listener != null) {
            if (v.getId() == R.id.popup_dia_confirm) {
                listener.onClick(ItemType.CONFIRM);
            } else if (v.getId() == R.id.popup_dia_cancel) {
                listener.onClick(ItemType.CANCEL);
            }
        }
        // Runs after the callback, so the listener sees the dialog while it is still showing.
        dismiss();
    }

}
