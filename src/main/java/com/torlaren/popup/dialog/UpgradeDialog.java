/*
 * Shows an upgrade prompt with a title, a body text and a confirm button. A tap on confirm is
 * reported as ItemType.CONFIRM. The dialog does not dismiss itself, so closing it or keeping it
 * open is up to the listener. forceUpdate controls whether a touch outside may close it.
 */
package com.torlaren.popup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torlaren.popup.R;

/*
升级用的对话框
*/
public class UpgradeDialog extends Dialog implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvContent;

    private OnClickListener listener;

    public static enum ItemType {
        CONFIRM, CANCEL
    }

    public interface OnClickListener {
        void onClick(ItemType type);
    }

    public UpgradeDialog(Context context, final OnClickListener listener) {
        super(context, R.style.popup_Dialog);
        this.listener = listener;

        // Touches outside start disabled; forceUpdate(false) turns them back on.
        setContentView(R.layout.upgrade_dialog);
        setCanceledOnTouchOutside(false);

        tvTitle = (TextView) findViewById(R.id.popup_dia_title);
        tvContent = (TextView) findViewById(R.id.popup_dia_content);

        View view = findViewById(R.id.popup_dia_confirm);
        view.setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        tvTitle.setText(titleId);
    }

    public void setContent(String content) {
        // Null or empty text is ignored, so the layout's default content stays in place.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        tvContent.setText(content);
    }

    /**
     * Changes only outside-touch cancelling; setCancelable is not touched here.
     */
    public void forceUpdate(boolean force) {
        setCanceledOnTouchOutside(!force);
    }

    @Override
    public void onClick(View v) {

        // listener is called without a null check, so the constructor argument must be non-null.
        if (v.getId() == R.id.popup_dia_confirm) {
            listener.onClick(ItemType.CONFIRM);
        }
    }
}
