/*
 * Shows a toast whose view, placement and animation come from a DataEntity. show() drops calls
 * that arrive within 100 ms of the last accepted one. On API 21+ with a live current activity, it
 * builds window params from the alignment, applies the theme background and schedules removal
 * through a Handler message. It then either hands the view to the platform Toast (API 25+) or adds
 * it straight to the WindowManager. Otherwise it shows a plain wrap-content Toast. initParams
 * creates the shared windowManager and mParams, so it must run before initAnimation and the
 * handler's removal.
 */
package com.didi.sdk.util.toast.dtoast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.didi.sdk.base.privatelib.R;
import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.sdk.util.DataEntity;
import com.didi.sdk.view.dialog.ProductControllerStyleManager;
import com.didi.sdk.view.dialog.ProductThemeStyle;

public class DToast extends Toast {
    private Logger logger = LoggerFactory.getLogger("DToast");
    private final int DEFAULT_MARGIN_BOTTON = 100;
    /**
     * Message code shared by hideToastView and the handler; pending messages with this code are
     * removed before each send, so at most one removal is scheduled.
     */
    private final int DEFAULT_MESSAGE_WHAT = 100;
    private Context mContext;
    WindowManager windowManager;
    WindowManager.LayoutParams mParams;
    /**
     * Minimum gap in ms between accepted show() calls; mLastClickTime starts at 0, so the first
     * call always passes.
     */
    private final long QUICK_CLICK_TIME = 100;
    private long mLastClickTime = 0;
    private boolean isAnimationEnd = false;

    private DataEntity align;

    public DToast(Context context, DataEntity align) {
        super(context);
        mContext = context.getApplicationContext();
        this.align = align;
    }

    @Override
    public void show() {
        // Example: a call at t=1000 is accepted, one at t=1050 returns (50 < 100), and one at
        // t=1100 proceeds.
        if (System.currentTimeMillis() - mLastClickTime < QUICK_CLICK_TIME) {
            return;
        }
        // Any exception during setup is caught and only logged, so show() itself does not throw.
        try {
            mLastClickTime = System.currentTimeMillis();
            final ProductControllerStyleManager productControllerStyleManager = ProductControllerStyleManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && productControllerStyleManager.getActivityDelegate() != null &&
                    productControllerStyleManager.getActivityDelegate().getCurrentActivity() != null
                    && !productControllerStyleManager.getActivityDelegate().getCurrentActivity().isFinishing()) {

                productControllerStyleManager.getActivityDelegate().getCurrentActivity();
                logger.info("show()");
                // initLayoutParams rebuilds windowManager and mParams; every later step reads
                // those fields.
                WindowManager.LayoutParams params = initLayoutParams();
                View view = getToastView();

                // A view still attached from an earlier show is detached first, because
                // WindowManager.addView fails for a view that already has a parent.
                if (view.getParent() != null) {
                    windowManager.removeView(view);
                }
                // initAnimation may reset mParams.gravity to CENTER and also schedules the removal
                // message.
                initAnimation(getToastView());
                initBackground(view);

                // On API 25+ the view is shown by the Toast itself, using the gravity from
                // mParams; below that it is added directly as a TYPE_TOAST window.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    view = getToastView();
                    view.setLayoutParams(mParams);
                    setGravity(mParams.gravity, 0, 0);
                    setView(view);
                    super.show();
                } else {
                    windowManager.addView(view, params);
                }
            } else {
                // Fallback when the API is below 21 or there is no usable, non-finishing activity.
                View view = getToastView();
                view.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
                setView(view);
                super.show();
            }
        } catch (Exception e) {
            logger.info("toast error:" + e.getMessage());
        }

    }


    /**
     * 初始化弹框的位置
     */
    private WindowManager.LayoutParams initLayoutParams() {
        initParams();
        // With a null align, the defaults from initParams stay: wrap content and gravity TOP.
        if (align != null) {
            if (align.getAlign() != null) {

                if (align.getAlign() == DataEntity.Align.FILL_BOTTOM_HORIZONTAL
                        || align.getAlign() == DataEntity.Align.FILL_HORIZONTAL
                        || align.getAlign() == DataEntity.Align.FILL_TOP_HORIZONTAL) {
                    mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    // LEFT and RIGHT together stretch the window horizontally; the BOTTOM branch
                    // below replaces this gravity, while the TOP branch ORs onto it.
                    mParams.gravity = mParams.gravity | Gravity.RIGHT | Gravity.LEFT;
                } else {
                    // 宽度和高度依据view的大小填充
                    mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                }

                if (align.getAlign() == DataEntity.Align.BOTTON || align.getAlign() == DataEntity.Align.FILL_BOTTOM_HORIZONTAL) {
                    mParams.gravity = Gravity.BOTTOM;
                    if (align.getOffset() != null) {
                        // WindowManager margins are fractions of the screen size; the offset
                        // values are used unchanged.
                        mParams.verticalMargin = align.getOffset().y;
                        mParams.horizontalMargin = align.getOffset().x;
                    }
                } else if (align.getAlign() == DataEntity.Align.TOP || align.getAlign() == DataEntity.Align.FILL_TOP_HORIZONTAL) {
                    mParams.gravity = mParams.gravity | Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    if (align.getOffset() != null) {
                        mParams.verticalMargin = align.getOffset().y;
                        mParams.horizontalMargin = align.getOffset().x;
                    }
                } else if (align.getAlign() == DataEntity.Align.CENTER) {
                    mParams.gravity = Gravity.CENTER;
                }
            } else {
                // An entity without an alignment centers the toast.
                mParams.gravity = Gravity.CENTER;
            }
        }
        return mParams;
    }

    private void initAnimation(View view) {
        // With a custom animation, removal is scheduled after a 1000 ms (long) or 600 ms (short)
        // delay, giving totals of 3000 or 2100 ms. Without one, the default style is used, gravity
        // is forced to CENTER and removal comes after 2000 or 1500 ms.
        if (align.getAnimationRes() != 0) {
            mParams.windowAnimations = align.getAnimationRes();
        } else {
            mParams.windowAnimations = R.style.toast_style;
            mParams.gravity = Gravity.CENTER;
        }

        if (align.getAnimationRes() != 0) {
            getToastView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideToastView(getToastView());
                }
            }, getDuration() == Toast.LENGTH_LONG ? 1000l : 600l);
        } else {
            hideToastView(view);
        }
    }

    public void initParams() {
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        // The window cannot be touched or focused and keeps the screen on while shown.
        mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.gravity = Gravity.TOP;
    }


    /**
     * 初始化背景
     */
    private void initBackground(View view) {
        ProductThemeStyle productThemeStyle = ProductControllerStyleManager.getInstance().getProductThemeStyle();
        if (productThemeStyle != null) {
            if (productThemeStyle.getToastStyle() != null) {
                // A zero background means no themed color, so the view keeps its own background.
                if (productThemeStyle.getToastStyle().getToastBackground() != 0) {
                    view.setBackgroundColor(productThemeStyle.getToastStyle().getToastBackground());
                }
            }
        }
    }

    private void hideToastView(View view) {
        logger.info("send Message DEFAULT_MESSAGE_WHAT");
        // Cancelling the pending removal makes a repeated show restart the timer.
        handler.removeMessages(DEFAULT_MESSAGE_WHAT);
        Message message = handler.obtainMessage();
        // The view travels in an Object array in message.obj; the handler unwraps index 0.
        message.obj = new Object[]{view};
        message.what = DEFAULT_MESSAGE_WHAT;
        handler.sendMessageDelayed(message, getDuration() == Toast.LENGTH_LONG ? 2000l : 1500l);
    }

    /**
     * Built with the Looper of the thread that constructs the DToast, so removal runs on that
     * thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == DEFAULT_MESSAGE_WHAT) {
                logger.info("process DEFAULT_MESSAGE_WHAT");
                View view = (View) ((Object[]) message.obj)[0];
                isAnimationEnd = false;
                // Removal happens only while the view is still attached, so a view already
                // detached by show() is not removed twice.
                if (view.getParent() != null) {
                    windowManager.removeView(view);
                }
            }
            return false;
        }
    });

    /**
     * Reads the view from align on every call, so the same view instance is reused across shows.
     */
    private View getToastView() {
        return align.getView();
    }

}
