/*
 * An action bar with left, centre and right text views that it finds among its children in
 * onFinishInflate. It therefore relies on XML inflation with content holding those ids, and the
 * fields stay null until that callback runs. All three views share one click listener that reports
 * the tapped view and its child index to an OnItemClickListener. The ILoginActionBar methods set
 * the centre title and show, hide, label, enable or restyle the side buttons.
 */
package com.didi.one.login.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.didi.one.login.publiclib.R;

@SuppressWarnings({"UnusedDeclaration", "UnusedAssignment"})
public class LoginActionBar extends FrameLayout implements ILoginActionBar {
    private OnItemClickListener mListener = null;
    private TextView mLeftView = null;
    private TextView mCenterView = null;
    private TextView mRightView = null;

    public LoginActionBar(Context context) {
        super(context);
    }

    public LoginActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoginActionBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mLeftView = (TextView) this.findViewById(R.id.actionbar_left);
        mCenterView = (TextView) this.findViewById(R.id.actionbar_center);
        mRightView = (TextView) this.findViewById(R.id.actionbar_right);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are consumed silently; the listener can be set or
                // replaced at any time because it is read on each click.
                if (mListener == null) {
                    return;
                }
                // indexOfChild looks only at direct children, so position matches layout order
                // only when the three views sit directly in this bar; a deeper view yields -1.
                final int position = LoginActionBar.this.indexOfChild(v);
                mListener.onItemClick(LoginActionBar.this, v, position);
            }
        };

        mLeftView.setOnClickListener(clickListener);
        mCenterView.setOnClickListener(clickListener);
        mRightView.setOnClickListener(clickListener);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mListener = l;
    }

    @Override
    public void setTitle(String title, int color) {
        if (!TextUtils.isEmpty(title)) {
            mCenterView.setVisibility(VISIBLE);
            mCenterView.setText(title);
            // A color of 0 means none was given and falls back to black. Since 0 also encodes
            // fully transparent, transparent text cannot be requested here.
            color = (color == 0 ? Color.BLACK : color);
            mCenterView.setTextColor(color);
        } else {
            mCenterView.setVisibility(GONE);
        }
    }

    @Override
    public void configLeftButton(int iconId, String txt) {
        // The button hides only when there is neither a positive icon id nor text. For example,
        // (0, null) hides it, while (0, "Back") shows text with no icon, because an id of 0 clears
        // the compound drawable.
        if (iconId <= 0 && TextUtils.isEmpty(txt)) {
            mLeftView.setVisibility(GONE);
        } else {
            mLeftView.setVisibility(VISIBLE);
            mLeftView.setText(txt);
            mLeftView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            if (TextUtils.isEmpty(txt)) {
                // An icon-only button gets the back string as its content description, so
                // accessibility services still have a label to announce.
                mLeftView.setContentDescription(getContext().getString(R.string.one_login_str_back));
            } else {
                mLeftView.setContentDescription(txt);
            }
        }
    }

    @Override
    public void configLeftButton(boolean enable) {
        mLeftView.setEnabled(enable);
    }

    @Override
    public void configLeftButton(int iconId) {
        // This overload sets the background rather than the compound drawable and leaves any text,
        // icon and listener as they were.
        mLeftView.setVisibility(VISIBLE);
        mLeftView.setBackgroundResource(iconId);
    }

    @Override
    public void configRightButton(int iconId, String txt) {
        if (iconId <= 0 && TextUtils.isEmpty(txt)) {
            mRightView.setVisibility(GONE);
        } else {
            mRightView.setVisibility(VISIBLE);
            mRightView.setText(txt);
            mRightView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            if (TextUtils.isEmpty(txt)) {
                // The icon-only right button reuses the same back string as its content
                // description.
                mRightView.setContentDescription(getContext().getString(R.string.one_login_str_back));
            } else {
                mRightView.setContentDescription(txt);
            }
        }
    }

    @Override
    public void configRightButton(boolean enable) {
        mRightView.setEnabled(enable);
    }

    @Override
    public void configRightButton(int drawableId) {
        mRightView.setVisibility(VISIBLE);
        mRightView.setBackgroundResource(drawableId);
    }

    public static interface OnItemClickListener {
        /**
         * position is the tapped view's index among the bar's direct children, taken from
         * indexOfChild.
         */
        void onItemClick(View actionBar, View view, int position);
    }
}
