/*
 * mImage is drawn unchanged and strokes go only to mLayer, a transparent bitmap of the same size,
 * so both are drawn with one matrix and joined by snapshot(). fit() recomputes the image-to-view
 * matrix and its inverse on every draw and touch, which keeps them right after a size change.
 * Touches are mapped back through the inverse into image pixels before drawing.
 */
package com.didichuxing.gallery.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted to the view and lets a finger draw on it. The strokes go to a layer of the
 * image's size, which the recycler gets back when the image changes; snapshot() is the image with
 * its strokes.
 */
public class CanvasView extends View {

    private Bitmap mImage;
    private Bitmap mLayer;
    private Canvas mLayerCanvas;
    private Recycler mRecycler;
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setRecycler(Recycler recycler) {
        mRecycler = recycler;
    }

    public void setImageBitmap(Bitmap bitmap) {
        // The old layer goes to the recycler before it is dropped; without a recycler it is simply
        // dropped.
        if (mLayer != null && mRecycler != null) {
            mRecycler.recycle(mLayer);
        }
        mImage = bitmap;
        mLayer = null;
        mLayerCanvas = null;
        if (bitmap != null) {
            mLayer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            mLayerCanvas = new Canvas(mLayer);
            // Stroke width grows with the image: 4000 x 3000 gives 4000 / 100 + 1 = 41 pixels.
            mPaint.setStrokeWidth(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 100f + 1);
        }
        invalidate();
    }

    /**
     * A new bitmap of the image with the strokes, or null without an image.
     */
    public Bitmap snapshot() {
        if (mImage == null) {
            return null;
        }
        Bitmap snapshot = Bitmap.createBitmap(mImage.getWidth(), mImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        canvas.drawBitmap(mImage, 0, 0, null);
        // mLayer is non-null whenever mImage is, since setImageBitmap creates both together.
        canvas.drawBitmap(mLayer, 0, 0, null);
        return snapshot;
    }

    private void fit() {
        // CENTER scales uniformly and centers: a 1000 x 500 image in a 500 x 500 view gets scale
        // 0.5 and a 125-pixel top offset.
        mMatrix.setRectToRect(new RectF(0, 0, mImage.getWidth(), mImage.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mMatrix.invert(mInverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mImage == null) {
            return;
        }
        fit();
        canvas.drawBitmap(mImage, mMatrix, null);
        canvas.drawBitmap(mLayer, mMatrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mImage == null) {
            return false;
        }
        fit();
        float[] point = {event.getX(), event.getY()};
        // Continuing the example, a touch at (250, 250) maps to image pixel (500, 250).
        mInverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Each move draws only the segment from the last point and restarts the path
                // there, so the layer collects short segments instead of redrawing the whole
                // stroke.
                mPath.lineTo(point[0], point[1]);
                mLayerCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                mPath.moveTo(point[0], point[1]);
                invalidate();
                break;
            default:
                break;
        }
        // Returning true keeps later MOVE and UP events coming to this view.
        return true;
    }

    public interface Recycler {
        void recycle(Bitmap bitmap);
    }
}
