/*
 * Places a tips view at a point worked out from an anchor view and adds it to a shared container.
 * bindView must run before show, because it creates the TipsStrategy that show calls and records
 * any status bar offset. show measures the tips view, asks the strategy for a top-left point,
 * clamps negative coordinates to zero, adds the view with margins, then places and animates it.
 * dismiss and isShow share the isRemoved flag.
 */
package com.didi.sdk.view.tips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.didi.sdk.util.ViewUtils;

class TipsWithoutLine implements ITips {
    private Context mContext;
    /**
     * 是否需要更新
     */
    private boolean isNeedUpdate = false;
    /**
     * 是否已被删除
     */
    private boolean isRemoved;
    private TipsContainer mTipsContainer;
    private View mAnchor;
    private TipsView mTipsView;
    private TipsStrategy mTipsStrategy;
    private boolean isAnimate = false;
    /**
     * Stays 0 unless bindView finds the fullscreen flag set on the decor view; addTipsView adds it
     * to every y offset.
     */
    private int statusBarHeigh = 0;


    public TipsWithoutLine(Context context, TipsContainer container) {
        mContext = context;
        mTipsContainer = container;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void bindView(final View anchor, final TipsView tipsView) {
        this.mAnchor = anchor;
        this.mTipsView = tipsView;
        //全屏
        Rect rect = new Rect();
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity activity = ((Activity) mContext);
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the visible display frame is what the strategy receives as the vertical
        // offset for its placement.
        int actionBar = rect.top;
        if ((((Activity) mContext).getWindow().getDecorView()
                .getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) {
            statusBarHeigh = ViewUtils.getStatusBarHeight(mContext);
        }
        // A new strategy is built on every bind, so a later bindView with another anchor replaces
        // the positioning used by show.
        mTipsStrategy = new TipsStrategy(this.mAnchor, actionBar);

    }

    @Override
    public void show(int x, int y, int gravity, int anchorX, int anchorY, boolean isHidden) {
        // Reset here so isShow reports true again after an earlier dismiss.
        isRemoved = false;
        View container = mTipsView;
        int rawWidth = 0;
        int rawHeight = 0;
        int contentWidth;
        int contentHeight;
        // 初始化
        container.measure(rawWidth, rawHeight);
        contentWidth = container.getMeasuredWidth();
        contentHeight = container.getMeasuredHeight();

        Point p = mTipsStrategy.caculate(anchorX, anchorY, contentWidth, contentHeight, 0, x, y);
        // Negative coordinates from the strategy are clamped so the view is never placed off the
        // container's top or left edge.
        if (p.x < 0) {
            p.x = 0;
        }
        if (p.y < 0) {
            p.y = 0;
        }
        addTipsView(p.x, p.y, contentWidth, contentHeight);
        if (isHidden) {
            mTipsView.setPosGone();
        } else {
            // setPos gets the caller's x and y, not the clamped point p used for layout.
            mTipsView.setPos(x, y);
        }
        mTipsView.attachContainer(mTipsContainer);
        mTipsView.showEnterAnim();

    }

    private void addTipsView(int x, int y, int contentWidth, int contentHeight) {
        TipsView container = mTipsView;
        y += statusBarHeigh;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The point becomes layout margins; for example p = (30, 100), status bar 60, left margin
        // 10 and top margin 5 give margins left 40 and top 165.
        params.setMargins(x
                        + container.getLeftMargin(), y
                        + container.getTopMargin(), container.getRightMargin(),
                container.getBottomMargin());
        mTipsContainer.addView(container, params);
    }

    @Override
    public boolean isShow() {
        // isRemoved defaults to false, so this returns true even before show has been called.
        return !isRemoved;
    }

    @Override
    public void dismiss() {
        isRemoved = true;
        if (mTipsContainer != null) {
            mTipsContainer.clear();
        }

    }
}
