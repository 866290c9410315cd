/*
 * Draws a list of strings as a vertical picker five rows tall, with the selected item dark in the
 * middle row between two divider lines and the others in grey above and below. Drag distance
 * builds up across move events and turns into whole-row steps, which move the selection within the
 * list's bounds. Only these touch changes reach the listener; setData and setSelectedIndex just
 * redraw.
 */
package com.didi.sdk.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: the selected item sits in the middle, dragging up or down moves
 * the selection one item per row height and reports each change.
 */
public class Wheel extends View {

    /**
     * Row height is the view height divided by this, so a 500 px tall view has 100 px rows.
     */
    private static final int VISIBLE_ROWS = 5;

    private List<String> mData = new ArrayList<>();
    private int mSelectedIndex;
    private OnItemChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastY;
    /**
     * Drag not yet turned into a whole row; it is positive when the finger moves up, which raises
     * the index.
     */
    private float mDragged;

    public Wheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List<String> data) {
        mData = data == null ? new ArrayList<String>() : data;
        mSelectedIndex = 0;
        invalidate();
    }

    public void setSelectedIndex(int index) {
        if (index >= 0 && index < mData.size()) {
            mSelectedIndex = index;
            invalidate();
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setOnItemSelectedListener(OnItemChangedListener listener) {
        mListener = listener;
    }

    private int rowHeight() {
        // Keeps the row height at least 1 px, e.g. while the height is still 0 before layout, so
        // drags always divide by a positive number.
        return Math.max(1, getHeight() / VISIBLE_ROWS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int row = rowHeight();
        float centerY = getHeight() / 2f;
        for (int i = 0; i < mData.size(); i++) {
            // Rows sit one row height apart around the centre; with height 500 and index 2
            // selected, item 4 lands at 250 + 2 * 100 = 450.
            float y = centerY + (i - mSelectedIndex) * row;
            if (y < -row || y > getHeight() + row) {
                continue;
            }
            mPaint.setColor(i == mSelectedIndex ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xaa, 0xaa, 0xaa));
            canvas.drawText(mData.get(i), getWidth() / 2f, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
        mPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        canvas.drawLine(0, centerY - row / 2f, getWidth(), centerY - row / 2f, mPaint);
        canvas.drawLine(0, centerY + row / 2f, getWidth(), centerY + row / 2f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mDragged = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragged += mLastY - event.getY();
                mLastY = event.getY();
                // The cast truncates toward zero, so with 100 px rows a drag of 250 gives 2 steps
                // and one of -130 gives -1; the remainder carries over.
                int steps = (int) (mDragged / rowHeight());
                if (steps != 0) {
                    mDragged -= steps * rowHeight();
                    // On an empty list this yields 0, the index setData leaves, so nothing changes
                    // and no one is told.
                    int index = Math.max(0, Math.min(mData.size() - 1, mSelectedIndex + steps));
                    if (index != mSelectedIndex) {
                        mSelectedIndex = index;
                        invalidate();
                        if (mListener != null) {
                            mListener.onItemChanged(index);
                        }
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnItemChangedListener {
        void onItemChanged(int index);
    }
}
