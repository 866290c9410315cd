package com.didi.sdk.view.tips;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Computes the top-left point of a popup from the anchor's position plus dx/dy, in coordinates
 * measured from below the status bar.
 */
class TipsStrategy {
    private int mSystemBarHeight = 0;
    private View mAnchor;

    public TipsStrategy(View anchor, int statuBarHeight) {
        mAnchor = anchor;
        mSystemBarHeight = statuBarHeight;
    }

    /**
     * @param dx              x偏移
     * @param dy              y偏移
     * @param width           弹框的宽度
     * @param height          弹框的高度
     * @param arrowCx         箭头到弹框边框距离
     * @param verticalPosId   弹框垂直位置
     * @param horizontalPosId 弹框水平位置
     * @return 弹框左上角点的坐标 (绝对位置)
     */
    Point caculate(int dx, int dy, int width, int height, int arrowCx, int verticalPosId, int horizontalPosId) {

        //The originX and originY are the position of the left-top point of the target view
        int originX = (int) (dx + getX(mAnchor));
        int originY = (int) (dy + getY(mAnchor));
        switch (verticalPosId) {
            //above the target view
            case 1:
                originY -= height;
                break;
            //the center of the target view
            case 0: {
               originY += mAnchor.getHeight() / 2 - height / 2;
             }
               break;
            //below the target view
            case 2: {
                originY += mAnchor.getHeight();
              }
                break;
            //bottom edges aligned
            case 4:
                originY += mAnchor.getHeight() - height;
                break;
            default:
                break;
        }
        // Clamping keeps the arrow offset used by cases 3 and 4 within the anchor's own width.
        if (arrowCx > mAnchor.getWidth()) {
            arrowCx = mAnchor.getWidth();
        }
        switch (horizontalPosId) {
            case 0: //the center of the target view
                originX += mAnchor.getWidth() / 2 - width / 2;
                break;
            case 1://the left side of the target view
            {
                originX -= width;
            }
            break;
            case 2: { //the right side of the target view
                originX += mAnchor.getWidth();
            }
            break;
            case 3: {
                originX += arrowCx;
            }
            break;
            case 4:
                // The popup's right edge ends arrowCx left of the anchor's right edge. With the
                // anchor at x=50 and 100 wide, width 80 and arrowCx 20: 50-(80-100+20)=50, so the
                // right edge is 130=150-20.
                originX -= (width - mAnchor.getWidth() + arrowCx);
                break;
            default:
                break;
        }
        return new Point(originX, originY);
    }



    private float getX(View view) {
        if (view != null) {
            return view.getLeft() + getParentX(view.getParent());

        }
        return 0;
    }

    /**
     * getLeft is relative to each parent, so the sum up the chain gives the window position.
     * Scroll and translation are not included. The sum stops at the first parent that is not a
     * ViewGroup.
     */
    private float getParentX(ViewParent parent) {
        if (parent != null && parent instanceof ViewGroup) {
            return ((ViewGroup) parent).getLeft() + getParentX(parent.getParent());

        }
        return 0;
    }

    private float getY(View view) {
        if (view != null) {
            //The summed offsets start at the top of the window,
            //so we need to reduce the SystemBarHeight
            return view.getTop() + getParentY(view.getParent()) - mSystemBarHeight;

        }
        return 0;
    }

    private float getParentY(ViewParent parent) {
        if (parent != null && parent instanceof ViewGroup) {
            return ((ViewGroup) parent).getTop() + getParentY(parent.getParent());

        }
        return 0;
    }
}
