/*
 * Shows a full-width dialog anchored to the bottom of the screen with a refresh item and a cancel
 * item. Taps on either item are reported as an ItemType to an optional listener, and the dialog
 * then closes itself.
 */
package com.torlaren.popup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torlaren.popup.R;

public class BottomPopupDialog extends Dialog implements View.OnClickListener {

    private OnClickListener listener;

    private View refreshView;

    public static enum ItemType {
        REFRESH, CANCEL
    }

    public interface OnClickListener {
        void onClick(ItemType type);
    }

    /**
     * Builds the whole dialog at once. The layout must hold refresh_view and popup_dia_cancel, or
     * the listener wiring throws.
     */
    public BottomPopupDialog(Context context, OnClickListener listener) {
        super(context, R.style.bottom_popup_Dialog);
        this.listener = listener;

        setContentView(R.layout.bottom_popup_dialog);

        refreshView = findViewById(R.id.refresh_view);

        // 将底部菜单宽度设成充满全屏
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Sets the window width to the display width in pixels, so the menu spans the screen; with
        // BOTTOM gravity it sits on the lower edge.
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);

        refreshView.setOnClickListener(this);
        View view = findViewById(R.id.popup_dia_cancel);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.refresh_view) {
            if (listener != null) {
                listener.onClick(ItemType.REFRESH);
            }
        } else if (v.getId() == R.id.popup_dia_cancel) {
            if (listener != null) {
                listener.onClick(ItemType.CANCEL);
            }
        }
        // Runs after the callback for every click, including when the listener is null, so the
        // listener sees the dialog still showing.
        dismiss();
    }

}
