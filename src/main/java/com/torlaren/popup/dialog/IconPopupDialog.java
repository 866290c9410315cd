/*
 * Builds a centred dialog with an icon, a title and confirm and cancel buttons through the nested
 * builder, which is the only way to construct it. Each builder setter writes straight into the
 * views of one dialog instance made in the builder's constructor. Button callbacks are stored
 * first and attached only in create(), so create() or show() must be called last. Every button
 * click cancels the dialog before the optional callback runs.
 */
package com.torlaren.popup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlaren.popup.R;

public class IconPopupDialog extends Dialog {

    /**
     * The view fields are filled once in the constructor; the builder reads them directly.
     */
    private ImageView iconIv;
    private TextView tvTitle;
    private TextView confirmBtn;
    private TextView cancelBtn;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;


    /**
     * Private, so instances come only from Build; the layout must contain the four ids looked up
     * here.
     */
    private IconPopupDialog(Context context) {
        super(context, R.style.popup_Dialog);
        setContentView(R.layout.popup_dialog);

        // 对话框居中显示
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.CENTER;
        w.setAttributes(lp);

        iconIv = (ImageView) findViewById(R.id.popup_dia_image);
        tvTitle = (TextView) findViewById(R.id.popup_dia_title);
        cancelBtn = (TextView) findViewById(R.id.popup_dia_cancel);
        confirmBtn = (TextView) findViewById(R.id.popup_dia_confirm);
    }

    /**
     * Each Build owns exactly one dialog. Calling create() twice returns the same instance with
     * its listeners reattached.
     */
    public static class Build {

        private IconPopupDialog mdia;

        public Build(Context context) {
            mdia = new IconPopupDialog(context);
        }

        public Build setTitle(int resId) {
            mdia.tvTitle.setText(resId);
            return this;
        }

        public Build setTitle(String title) {
            mdia.tvTitle.setText(title);
            return this;
        }

        public Build hideIcon() {
            mdia.iconIv.setVisibility(View.GONE);
            return this;
        }

        /**
         * Sets the icon as the view's background, not its image source, so it is stretched to the
         * ImageView's bounds.
         */
        public Build setIcon(int resId) {
            mdia.iconIv.setBackgroundResource(resId);
            return this;
        }

        public Build setIcon(Drawable drawable) {
            // setBackground exists only from API 16 (JELLY_BEAN), so older devices go through the
            // older setBackgroundDrawable call.
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
                mdia.iconIv.setBackgroundDrawable(drawable);
            } else {
                mdia.iconIv.setBackground(drawable);
            }
            return this;
        }

        /**
         * Only stores the wrapped listener; it is attached to the button in create().
         */
        public Build setPositive(int resId, View.OnClickListener listener) {
            mdia.confirmBtn.setText(resId);
            mdia.okListener = createListener(listener, mdia.confirmBtn);
            return this;
        }

        public Build setPositive(String text, View.OnClickListener listener) {
            mdia.confirmBtn.setText(text);
            mdia.okListener = createListener(listener, mdia.confirmBtn);
            return this;
        }

        public Build setNagtive(int resId, View.OnClickListener listener) {
            mdia.cancelBtn.setText(resId);
            mdia.cancelListener = createListener(listener, mdia.cancelBtn);
            return this;
        }

        public Build setNagtive(String text, View.OnClickListener listener) {
            mdia.cancelBtn.setText(text);
            mdia.cancelListener = createListener(listener, mdia.cancelBtn);
            return this;
        }

        /**
         * The wrapper cancels the dialog first and then calls the caller's listener with the
         * button itself. A null listener still gives a button that just cancels.
         */
        private View.OnClickListener createListener(final View.OnClickListener listener, final TextView btn) {
            return new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // cancel() rather than dismiss(), so any OnCancelListener on the dialog fires
                    // as well.
                    mdia.cancel();
                    if (listener != null) {
                        listener.onClick(btn);
                    }
                }
            };
        }

        /**
         * Buttons with no listener set get a wrapper built from a null listener, so both buttons
         * always close the dialog.
         */
        public IconPopupDialog create() {
            if (mdia.okListener == null) {
                mdia.okListener = createListener(null, mdia.confirmBtn);
            }
            mdia.confirmBtn.setOnClickListener(mdia.okListener);

            if (mdia.cancelListener == null) {
                mdia.cancelListener = createListener(null, mdia.cancelBtn);
            }
            mdia.cancelBtn.setOnClickListener(mdia.cancelListener);
            return mdia;
        }

        /**
         * Shortcut for create() followed by show(); it returns the dialog so the caller can
         * dismiss it later.
         */
        public IconPopupDialog show() {
            IconPopupDialog dia = create();
            dia.show();
            return dia;
        }
    }
}
