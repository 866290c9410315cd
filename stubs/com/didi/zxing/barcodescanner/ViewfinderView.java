/*
 * Stand-in for the scanner widget library com.didi.zxing.barcodescanner (a fork of a zxing camera
 * widget that can't be had): dims the preview around a centred square and, while animated, moves a
 * scan line down it.
 */
package com.didi.zxing.barcodescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {

    private static final long FRAME_DELAY = 30;
    private static final int LINE_STEP = 6;

    private final Paint paint = new Paint();
    private boolean animate;
    private int lineOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimeFlag(boolean animate) {
        this.animate = animate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top + side, width, height, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, width, top + side, paint);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRect(left, top, left + side, top + side, paint);
        paint.setStyle(Paint.Style.FILL);
        if (animate && side > 0) {
            lineOffset = (lineOffset + LINE_STEP) % side;
            canvas.drawRect(left, top + lineOffset, left + side, top + lineOffset + 4, paint);
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
