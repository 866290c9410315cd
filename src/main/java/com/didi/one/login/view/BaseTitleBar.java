/*
 * A title bar view that inflates a fixed layout into itself and keeps handles to a left clickable
 * area, a left icon, a left label and a centre label. Each setter writes to one of those views and
 * makes it visible. None of them hides a view again, so the starting visibility comes from the
 * layout. The left click listener goes on the enclosing left area rather than on the icon or the
 * label, so both share one tap target.
 */
package com.didi.one.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.one.login.publiclib.R;

public class BaseTitleBar extends RelativeLayout {
    RelativeLayout mTitleLeftRl;
    ImageView mTitleLeftIv;
    TextView mTitleLeftTv;
    TextView mTitleCenterTv;

    public BaseTitleBar(Context context) {
        super(context);
        initView(context);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's views as children and returns the
        // root, so v is this bar and the lookups below search the new children.
        View v = LayoutInflater.from(context).inflate(R.layout.one_login_base_title_bar, this);
        mTitleLeftRl = (RelativeLayout) v.findViewById(R.id.rl_title_left);
        mTitleLeftIv = (ImageView) v.findViewById(R.id.iv_title_left);
        mTitleLeftTv = (TextView) v.findViewById(R.id.tv_title_left);
        mTitleCenterTv = (TextView) v.findViewById(R.id.tv_title_center);
    }

    public void setTitleCenterText(CharSequence text) {
        // findViewById returns null when the layout lacks an id, and these checks turn every
        // setter into a no-op in that case instead of throwing.
        if (mTitleCenterTv != null) {
            mTitleCenterTv.setText(text);
            mTitleCenterTv.setVisibility(VISIBLE);
        }
    }

    public void setTitleLeftImage(int resId) {
        if (mTitleLeftIv != null) {
            mTitleLeftIv.setImageResource(resId);
            mTitleLeftIv.setVisibility(VISIBLE);
        }
    }

    public void setTitleLeftText(CharSequence text) {
        if (mTitleLeftTv != null) {
            mTitleLeftTv.setText(text);
            mTitleLeftTv.setVisibility(VISIBLE);
        }
    }

    public void setLeftClick(OnClickListener onClickListener) {
        if (mTitleLeftRl != null) {
            mTitleLeftRl.setOnClickListener(onClickListener);
        }
    }
}
