/*
 * Shows a guide tip made of three views added to a TipsContainer: a thin vertical line, a ring
 * image at the anchor point and a TipsView bubble, each placed by FrameLayout margins computed
 * with TipsStrategy. bindView must run before show, because show and the repositioning code use
 * the strategy it builds. show adds the line and ring; when the line's enter animation ends, the
 * bubble is added and an optional countdown starts. While the tip is up, anchor layout changes
 * register a global layout listener that moves all three views until the anchor point stops
 * changing. dismiss unhooks both listeners, clears the container and cancels the timer.
 */
package com.didi.sdk.view.tips;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.didi.sdk.base.privatelib.R;
import com.didi.sdk.util.TextUtil;

import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TipsWithLine implements ITips {

    private boolean isNeedUpdate = false;

    private ImageView mCircleImageView;

    /**
     * Anchor point from the previous updatePosition pass, or null after a layout change; two equal
     * passes in a row mean the position has settled.
     */
    private Point currentPoint;

    /**
     * True from show until the line's enter animation ends, so no repositioning happens before the
     * bubble has been added and has layout params.
     */
    private boolean isAnimate = false;

    /**
     * Keeps the global layout listener from being registered twice while it is already attached.
     */
    private boolean isAddedGlobal = false;

    /**
     * Each global layout repositions the views until updatePosition sees the same anchor point
     * twice and unregisters this listener.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            if(isRemoved){
                removeGlobleChangeListener();
                return;
            }
            if (!isAnimate && mTipsStrategy != null && !isRemoved) {

                updatePosition();
                isNeedUpdate = false;
            }
        }
    };

    /**
     * An anchor layout change restarts tracking by re-registering the global listener and
     * forgetting the last point.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            if(!isRemoved) {
                addGlobleChangeListener();
                currentPoint = null;
            }
        }
    };

    /**
     * The flag and the registration change together under this object's lock.
     */
    private synchronized void addGlobleChangeListener(){
        if(mAnchor != null && !isAddedGlobal) {
            isAddedGlobal = true;
            mAnchor.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalChangeListener);
        }
    }

    private synchronized void removeGlobleChangeListener(){
        isAddedGlobal = false;
        if(mAnchor != null) {
            mAnchor.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalChangeListener);
        }
    }

    private Context mContext;

    private TipsContainer mTipsContainer;

    private TipsView mTipsView;

    private View mAnchor;

    private TipsStrategy mTipsStrategy;

    private TipsLineView mTipsLineView;

    private long mTime;

    private int horizPos;

    private int vertPos;

    private int dx;

    private int dy;

    /**
     * Line length in dp as given to show; it is converted to pixels in tlvHeight.
     */
    private int lineLenth;

    private boolean isRemoved;

    /**
     * Distance in pixels from the anchor point up to the top of the line, equal to tlvHeight -
     * tipsDif.
     */
    private int marginBottom;

    /**
     * Six dp in pixels; the line is shortened by this much, and the bubble is shifted down by it
     * so that it overlaps the line's top.
     */
    private int tipsDif;

    private String mContent;

    private int tlvWidth;

    private int tlvHeight;

    /**
     * Display density, used to turn dp into pixels with rounding (value * scale + 0.5f).
     */
    private float scale;

    private CountDownTimer mTimer;

    /**
     * Matches a '{', any characters other than '}', then '}'; highlight colors such runs.
     */
    private final static String regularExpression = "\\{[^}]*\\}";


    public TipsWithLine(Context context, TipsContainer container) {
        mContext = context;
        mTipsContainer = container;
        scale = mContext.getResources().getDisplayMetrics().density;
    }

    @Override
    public void bindView(View view, TipsView tipsView) {
        mAnchor = view;
        mTipsView = tipsView;
        // The visible frame's top (the status bar area) is passed to the strategy, which subtracts
        // it because the view offsets it sums start at the top of the window. The cast requires
        // mContext to be an Activity.
        Rect frame = new Rect();
        ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        mTipsStrategy = new TipsStrategy(mAnchor, frame.top);
    }

    public void setTimeAndContent(long time, String content){
        mTime = time;
        mContent = content;
    }

    @Override
    public void show(int vertPos, int horizPos, int lineLenth, int dx, int dy, boolean isAnimation) {
        isRemoved = false;
        this.vertPos = vertPos;
        this.horizPos = horizPos;
        this.dx = dx;
        this.dy = dy;
        this.lineLenth = lineLenth;
        isAnimate = true;
        if (mAnchor != null) {
            mAnchor.addOnLayoutChangeListener(mOnLayoutChangeListener);
            // Calls the listener by hand so tracking starts at once, without waiting for the
            // anchor's first layout change.
            mOnLayoutChangeListener.onLayoutChange(mAnchor,0,0,0,0,0,0,0,0);
        }

        int arrowCx = (int) (25 * scale + 0.5f);
        // Width and height 0 make caculate return the anchor point itself for the chosen
        // positions; arrowCx (25 dp) only affects horizontal positions 3 and 4 and is capped at
        // the anchor width.
        Point point = mTipsStrategy.caculate(dx, dy, 0, 0, arrowCx, vertPos, horizPos);
        tlvWidth = (int) (5 * scale + 0.5f);
        tlvHeight = (int) (lineLenth * scale + 0.5f);
        tipsDif = (int) (6 * scale + 0.5f);
        // Example with scale 2 and lineLenth 40: tlvHeight 80, tipsDif 12, marginBottom 68, so the
        // line spans y-68 to y with height 68 and ends exactly at the anchor point.
        marginBottom = tlvHeight - tipsDif;
        mTipsLineView = new TipsLineView(mContext);
        addLine(point.x - tlvWidth / 2, point.y - marginBottom, tlvWidth, tlvHeight - tipsDif);

        int circle = (int) (12 * scale + 0.5f);
        // The ring is 12 dp square, centered horizontally on the anchor point, with its top edge
        // at the anchor point.
        addCicleView(point.x - circle / 2, point.y, circle, circle);
    }

    @Override
    public boolean isShow() {
        return !isRemoved;
    }

    private void updatePosition() {

        int arrowCx = (int) (25 * scale + 0.5f);
        Point old = mTipsStrategy.caculate(dx, dy, 0, 0, arrowCx, vertPos, horizPos);
        // If the point did not move since the last pass, the global listener is dropped; this pass
        // still applies the position.
        if (currentPoint != null && (currentPoint.y == old.y && currentPoint.x == old.x)) {
            removeGlobleChangeListener();
        }
        currentPoint = old;

        updateLine(new Point(old.x - tlvWidth / 2, old.y - marginBottom));

        int circle = (int) (12 * scale + 0.5f);
        updateCicleView(new Point(old.x - circle / 2, old.y));

        TipsView tipsView = mTipsView;
        tipsView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int tipsWidth = tipsView.getMeasuredWidth();
        int tipsHeight = tipsView.getMeasuredHeight();
        // Shifting dy by -marginBottom + tipsDif places the bubble relative to the line's top.
        // With vertical position 1 and the numbers above, the bubble's bottom lands at y-56,
        // overlapping the line's top (y-68) by 12 pixels.
        Point point = mTipsStrategy.caculate(dx, dy - marginBottom + tipsDif, tipsWidth, tipsHeight, 0, vertPos, horizPos);
        if (point.x < 0) {
            point.x = 0;
        }
        if (point.y < 0) {
            point.y = 0;
        }
        // Off-screen positions are clamped to 0 first, then the bubble's own margins are added, as
        // addTipsView does when it first adds the bubble.
        point.x = point.x + mTipsView.getLeftMargin();
        point.y = point.y + mTipsView.getTopMargin();
        updateTipsView(point);

    }

    private void updateLine(Point point){
        // Expects the view to have been added by addLine, so its layout params are
        // FrameLayout.LayoutParams.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTipsLineView.getLayoutParams();
        lp.topMargin = point.y;
        lp.leftMargin = point.x;
        mTipsLineView.setLayoutParams(lp);
    }

    private void updateCicleView(Point point){
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCircleImageView.getLayoutParams();
        lp.topMargin = point.y;
        lp.leftMargin = point.x;
        mCircleImageView.setLayoutParams(lp);
    }

    private void updateTipsView(Point point){
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTipsView.getLayoutParams();
        lp.topMargin = point.y;
        lp.leftMargin = point.x;
        mTipsView.setLayoutParams(lp);
    }

    private void addLine(int x, int y, int width, int height) {

        final TipsLineView tlv = mTipsLineView;
        tlv.setEnterAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A dismiss during the enter animation leaves the bubble unshown.
                if(isRemoved) return;
                // The bubble's remove action plays the line's 200 ms exit animation, whose end
                // then calls dismiss.
                mTipsView.setmRemoveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tlv.startEndAnim(200);
                    }
                });
                // showTipsView runs before isAnimate is cleared, so updatePosition never runs
                // before the bubble has layout params.
                showTipsView();
                isAnimate = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        tlv.setExitAnimatorLiener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                dismiss();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.setMargins(x, y, 0, 0);
        mTipsContainer.addView(tlv, lp);
    }



    /**
     * Uses the same position computation as updatePosition, then adds the bubble and plays its
     * enter animation.
     */
    private void showTipsView() {
        final TipsView tipsView = mTipsView;
        tipsView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int tipsWidth = tipsView.getMeasuredWidth();
        int tipsHeight = tipsView.getMeasuredHeight();
        Point point = mTipsStrategy.caculate(dx, dy - marginBottom + tipsDif, tipsWidth, tipsHeight, 0, vertPos, horizPos);
        if (point.x < 0) {
            point.x = 0;
        }
        if (point.y < 0) {
            point.y = 0;
        }

        //Add the TipsView to the container, then play its enter animation.
        addTipsView(point.x, point.y, tipsWidth, tipsHeight);
        tipsView.setPosGone();
        tipsView.attachContainer(mTipsContainer);
        tipsView.showEnterAnim();
        startTime();
    }

    /**
     * 指定了时间并且显示内容不为空时，需要计时
     */
    private boolean isNeedCountTime(){
        // With no time or no content there is no countdown, and the tip stays until it is
        // dismissed some other way.
        if (mTime > 0 && !TextUtil.isEmpty(mContent)){
            return true;
        }
        return false;
    }

    private void startTime(){
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (isNeedCountTime()){
            // mTime is in seconds; the extra second makes the first ticks show mTime instead of
            // mTime - 1, and onFinish writes 0 before dismissing.
            mTimer = new CountDownTimer((mTime + 1) * 1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    if (mTipsView != null) {
                        setContent( (millisUntilFinished / 1000) + "" );
                    }
                }

                public void onFinish() {
                    setContent("0");
                    dismiss();
                }
            };
            mTimer.start();
        }
    }

    private void setContent( String time ){
        try {
            if (mTipsView != null && !TextUtil.isEmpty(mContent)) {
                // Each "%s" in the content is replaced by the remaining seconds before the {} runs
                // are colored.
                String replace = mContent.replace("%s", time);
                mTipsView.updateContent(highlight(replace));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void addTipsView(int x, int y, int width, int height) {
        TipsView item = mTipsView;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(x + item.getLeftMargin(), y + item.getTopMargin(), item.getRightMargin(), item.getBottomMargin());
        mTipsContainer.addView(item, lp);
    }

    private void addCicleView(int x, int y, int width, int height) {
        mCircleImageView = new ImageView(mContext);
        mCircleImageView.setImageResource(R.drawable.tips_guide_ring);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.setMargins(x, y, 0, 0);
        mTipsContainer.addView(mCircleImageView, lp);

    }

    @Override
    public void dismiss() {

        // Makes repeated calls harmless, since the timer, the bubble's remove action and the exit
        // animation can all reach here.
        if (isRemoved) return;
        if(mAnchor != null) {
            mAnchor.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        }
        removeGlobleChangeListener();
        isRemoved = true;
        if (mTipsContainer != null) {
            mTipsContainer.clear();
        }
        if(mTimer != null){
            mTimer.cancel();
        }
        mTimer = null;
    }

    //高亮 设置{}的文字颜色
    public static CharSequence highlight(String content) {
        Pattern pattern = Pattern.compile(regularExpression);
        Matcher matcher = pattern.matcher(content);
        Stack<Point> tmpLocation = new Stack<Point>();
        // Matches are collected in order and popped in reverse, so removing braces from a later
        // match never shifts the indices of an earlier one.
        while(matcher.find()) {
            tmpLocation.push(new Point(matcher.start(), matcher.end()));
        }
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        int color;
        color = Color.parseColor("#FC9153");
        while(tmpLocation.size() > 0) {
            Point point = tmpLocation.pop();
            // Example "a{bc}d" with match start 1, end 5: deleting index 1 gives "abc}d", the '}'
            // moves to end - 2 = 3 and is deleted, and the span 1 to 3 covers "bc".
            style.delete(point.x, point.x + 1);
            style.delete(point.y - 2, point.y - 1);
            style.setSpan(new ForegroundColorSpan(color), point.x, point.y - 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return style;
    }

}
