/*
 * Reports the device's screen width and height in pixels, read once from the default display and
 * cached in static fields. init must supply a Context before the first size request, since that
 * call dereferences it to reach the window service. getScreenSize formats the cached pair as text.
 */
package com.didichuxing.omega.sdk.common.collector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.didichuxing.omega.sdk.common.utils.CommonUtil;

@SuppressLint("NewApi")
public class ScreenCollector {

    private static Context   mContext;
    private static Display   mDisplay;
    private static int       mX = 0;
    private static int       mY = 0;

    public static void init(Context context) {
        mContext = context;
    }


    /**
     * 获取屏幕大小
     */
    public static int[] getScreenSizeInt() {
        // A zero width means no size has been read yet; once set, later calls skip the display and
        // return the cached pair.
        if (mX == 0) {
            if (mDisplay == null) {
                WindowManager wm = (WindowManager) mContext
                        .getSystemService(Context.WINDOW_SERVICE);
                mDisplay = wm.getDefaultDisplay();
            }

            if (mDisplay != null) {
                Point size = new Point();
                // Below API 13 the width and height getters are used; newer levels fill the Point
                // through getSize.
                if (CommonUtil.getAPILevel() < 13) {
                    size.set(mDisplay.getWidth(), mDisplay.getHeight());
                } else {
                    mDisplay.getSize(size);
                }

                mX = size.x;
                mY = size.y;
            }
        }

        return new int[] { mX, mY };
    }

    /**
     * 获取屏幕大小
     *
     * @return 例如： 1280x720
     */
    public static String getScreenSize() {
        int[] screen = getScreenSizeInt();
        // For example a width of 720 and height of 1280 become "720x1280".
        String screenSize = screen[0] + "x" + screen[1];
        return screenSize;
    }
}
