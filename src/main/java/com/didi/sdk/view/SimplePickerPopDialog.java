/*
 * Shows a list of strings on a wheel picker inside a dialog, with a title and confirm and cancel
 * buttons, and reports wheel changes, confirm and cancel to one listener. The factory stores the
 * list, title and listener in fields, and onCreateView passes the inflated layout to init, which
 * wires the buttons, wheel and back key to them. setSelectedIndex may be called before or after
 * the view exists: the value is kept for init, or pushed to the live wheel at once. After init, an
 * optional show-complete listener is handed the wheel.
 */
package com.didi.sdk.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.didi.sdk.base.privatelib.R;
import com.didi.sdk.view.wheel.Wheel;

import java.util.List;

public class SimplePickerPopDialog extends BaseDialogFragment {

    /**
     * 滚轮选择器的控件引用
     */
    private Wheel mPicker;

    /**
     * 确定按钮引用
     */
    private TextView mConfirmButton;

    /**
     * 取消按钮引用
     */
    private TextView mCancelButton;

    /**
     * 显示数据的集合
     */
    private List<String> mData;

    /**
     * 点击选择的事件监听器
     */
    private OnItemSelectListener mOnItemSelectListener;

    /**
     * 标题栏引用
     */
    private TextView mTitle;

    /**
     * init中显示
     */
    private String mTitleMsg;

    /**
     * 选项默认选中项
     */
    private int mDefaultSelectedIndex;

    /**
     * Defaults to false, so the back key is consumed and the dialog stays open until
     * setCanCancel(true) is called.
     */
    private boolean mCanCancled;

    private onViewShowListener mOnViewShowListener;

    public static SimplePickerPopDialog newInstance(List<String> list,
                                                    OnItemSelectListener l) {
        // Passes an empty title rather than null, so the title view shows nothing.
        return newInstance(list, "", l);
    }

    public static SimplePickerPopDialog newInstance(List<String> list, String title,
                                                    OnItemSelectListener l) {
        SimplePickerPopDialog popDialog = new SimplePickerPopDialog();
        popDialog.mData = list;
        popDialog.mOnItemSelectListener = l;
        popDialog.mTitleMsg = title;

        return popDialog;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog; then no view is built,
        // init never runs, and mPicker stays null.
        if (dialog == null) {
            return null;
        }
        // Must run before the dialog's content is set, which happens after onCreateView returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent background, so only the inflated layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Inflated with no parent, so the layout params of the XML root are not applied.
        View v = inflater.inflate(R.layout.simple_picker_pop, null);
        init(v);
        setKeyEventListener();

        return v;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data, title and listener live only in fields, so the instance is kept when the
        // activity is recreated (e.g. on rotation).
        setRetainInstance(true);
        setStyle(STYLE_NORMAL, R.style.PopDialog);
    }

    @Override
    public void onDestroyView() {
        // The old screen's dialog closes without the dismiss message, which would otherwise remove
        // the kept instance from the recreated screen.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * 确定事件监听器
     */
    private View.OnClickListener mConfirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The dismiss is only posted, so onConfirmed runs while the dialog is still showing,
            // with the index read from the wheel at click time.
            dismiss();
            if (mOnItemSelectListener != null) {
                mOnItemSelectListener
                        .onConfirmed(mPicker.getSelectedIndex());
            }
        }

    };

    /**
     * 取消事件监听器
     */
    private View.OnClickListener mCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // As with confirm, onCanceled runs before the posted dismiss closes the dialog.
            dismiss();
            if (mOnItemSelectListener != null) {
                mOnItemSelectListener.onCanceled();
            }
        }

    };

    /**
     * 获取PickerView
     */
    public Wheel getPicker() {
        return mPicker;
    }

    /**
     * 设置选项默认选中项
     *
     * @param index 选项列表index
     */
    public void setSelectedIndex(int index) {
        // Kept so init can apply it if the view is created later; if the wheel already exists, it
        // is updated now as well.
        mDefaultSelectedIndex = index;
        if (mPicker != null) {
            mPicker.setSelectedIndex(mDefaultSelectedIndex);
        }
    }

    private void init(View v) {
        mConfirmButton = (TextView) v.findViewById(R.id.yes);
        mCancelButton = (TextView) v.findViewById(R.id.cancel);
        mTitle = (TextView) v.findViewById(R.id.title);
        mPicker = (Wheel) v.findViewById(R.id.simple_picker);
        mConfirmButton.setOnClickListener(mConfirmListener);
        mCancelButton.setOnClickListener(mCancelListener);
        // The data is set before the default index is applied at the end of init.
        mPicker.setData(mData);
        mPicker.setOnItemSelectedListener(new Wheel.OnItemChangedListener() {
            @Override
            public void onItemChanged(int index) {
                if (mOnItemSelectListener != null) {
                    // A child listener gets the wheel view as well as the index; any other
                    // listener gets only the index.
                    if (mOnItemSelectListener instanceof OnChildItemSelectListener) {
                        ((OnChildItemSelectListener) mOnItemSelectListener).onItemSelected(mPicker, index);
                    } else {
                        mOnItemSelectListener.onItemSelected(index);
                    }
                }
            }
        });
        mTitle.setText(mTitleMsg);
        // Applies an index given to setSelectedIndex before the view existed; with no call, it is
        // 0.
        mPicker.setSelectedIndex(mDefaultSelectedIndex);
        // Posted, so it runs after init returns and reads the listener at that point, which lets a
        // listener set just after init still fire.
        mPicker.post(new Runnable() {
            @Override
            public void run() {
                if (mOnViewShowListener != null) {
                    mOnViewShowListener.showComplete(mPicker);
                }
            }
        });
    }


    /**
     * 点击事件的监听器
     */
    public interface OnItemSelectListener {

        /**
         * 选中项改变的回调方法
         *
         * @param index 选项在列表中的index
         */
        void onItemSelected(int index);

        /**
         * 点击确定的回调方法
         *
         * @param index 选项在列表中的index
         */
        void onConfirmed(int index);

        /**
         * 点击取消的回调方法
         */
        void onCanceled();
    }

    public interface OnChildItemSelectListener extends OnItemSelectListener {
        void onItemSelected(View view, int index);
    }

    /**
     * 设置取消监听器
     */
    private void setKeyEventListener() {
        getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key events are always consumed, so the dialog's default cancel never runs.
                // With cancelling allowed, key down and key up each call dismiss, but the second
                // clears the first one's pending post, so only one dismiss runs.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mCanCancled) {
                        dismiss();
                    }
                    return true;
                }
                // Other keys go on to the dialog's default handling.
                return false;
            }
        });
    }


    /**
     * 设置是否允许返回键关闭
     *
     * @param canCancled
     */
    public void setCanCancel(boolean canCancled) {
        // Read on each back key press, so it can be changed while the dialog is showing.
        mCanCancled = canCancled;
    }

    /**
     * 设置视图显示完成的监听器
     */
    public void setShowCompleteListener(onViewShowListener onViewShowListener) {
        mOnViewShowListener = onViewShowListener;
    }

    public interface onViewShowListener {
        void showComplete(View picker);
    }
}
