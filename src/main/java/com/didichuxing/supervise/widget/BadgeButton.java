/*
 * Draws a red circle with white centred text over the usual button drawing whenever the badge is
 * visible; both setters store the value and invalidate so the next draw shows it.
 */
package com.didichuxing.supervise.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tab button that draws a red count badge at its top right corner while the badge is visible.
 */
public class BadgeButton extends TextView {

    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mBadgeText = "";
    private boolean mBadgeVisible;

    public BadgeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBadgePaint.setColor(Color.RED);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBadgeText(String text) {
        mBadgeText = text;
        invalidate();
    }

    public void setBadgeVisible(boolean visible) {
        mBadgeVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBadgeVisible) {
            // The radius equals the text size, so 10sp at scaledDensity 3 gives 30px: a 60px
            // circle centred at (width-30, 30), touching the top and right edges.
            float radius = mTextPaint.getTextSize();
            float cx = getWidth() - radius;
            canvas.drawCircle(cx, radius, radius, mBadgePaint);
            // ascent is negative and descent positive, so subtracting half their sum from the
            // centre y puts the text's middle on the circle's centre.
            canvas.drawText(mBadgeText, cx, radius - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        }
    }
}
