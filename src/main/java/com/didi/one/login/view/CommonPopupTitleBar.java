/*
 * A popup title bar that inflates a layout holding left, right, title and message labels and
 * offers a setter for each. Every setter makes its label visible, and none hides one again. Text
 * and click listener can be set together or separately. init runs from every constructor, so the
 * label fields are filled before any setter can be called.
 */
package com.didi.one.login.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.one.login.publiclib.R;

public class CommonPopupTitleBar extends RelativeLayout {

    private TextView mTvLeft, mTvRight, mTvTitle, mTvMessage;

    public CommonPopupTitleBar(Context context) {
        super(context);
        init();
    }

    public CommonPopupTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonPopupTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommonPopupTitleBar(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setLeft(String left, OnClickListener listener) {
        mTvLeft.setVisibility(VISIBLE);
        mTvLeft.setText(left);
        mTvLeft.setOnClickListener(listener);
    }

    public void setLeftText(String leftText) {
        mTvLeft.setVisibility(VISIBLE);
        mTvLeft.setText(leftText);
    }

    public void setRightText(String rightText) {
        mTvRight.setVisibility(VISIBLE);
        mTvRight.setText(rightText);
    }


    /**
     * Changes only visibility and listener, so the label keeps its earlier text or the text from
     * the layout.
     */
    public void setLeft(OnClickListener listener) {
        mTvLeft.setVisibility(VISIBLE);
        mTvLeft.setOnClickListener(listener);
    }

    public void setRight(String right, OnClickListener listener) {
        mTvRight.setVisibility(VISIBLE);
        mTvRight.setText(right);
        mTvRight.setOnClickListener(listener);
    }

    public void setMessage(String message){
        mTvMessage.setVisibility(VISIBLE);
        mTvMessage.setText(message);
    }

    public void setRight(OnClickListener listener) {
        mTvRight.setVisibility(VISIBLE);
        mTvRight.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        mTvTitle.setVisibility(VISIBLE);
        mTvTitle.setText(title);
    }

    private void init() {
        // attachToRoot is true, so the inflated views become children of this bar and the
        // findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.one_login_layput_popup_titlebar, this, true);
        // The left label is the layout's tv_cancel view and the right label is tv_confirm.
        mTvLeft = (TextView) findViewById(R.id.tv_cancel);
        mTvRight = (TextView) findViewById(R.id.tv_confirm);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
    }

}
