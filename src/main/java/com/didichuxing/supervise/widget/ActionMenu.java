/*
 * Drops a popup menu from layout_action_menu below an anchor view. The popup is half the screen
 * width plus 40 pixels wide. The constructor reads the display size once, then sets the size,
 * focus and dismissal on outside touch, and a transparent background. The refresh item only closes
 * the popup. showPopupWindow opens it shifted left of the anchor and does nothing while it is
 * already open.
 */
package com.didichuxing.supervise.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.didichuxing.supervise.R;

public class ActionMenu extends PopupWindow {

    int screenWidth;
    int screenHeight;
    private View contentView;

    public ActionMenu(Activity context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_action_menu, null);
        // The display size is read once, so a later rotation does not change the stored width or
        // height.
        screenHeight = context.getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(contentView);
        // On a 1080-pixel-wide screen, 1080/2 + 40 gives a popup width of 580.
        this.setWidth(screenWidth/2 + 40);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // Fully transparent (alpha 0), so only the inflated layout is visible.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));


        View refreshBtn = contentView.findViewById(R.id.refresh);
        // Tapping refresh closes the menu and does nothing else.
        refreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showPopupWindow(View parent){
        if(!this.isShowing()){
            // Shifts left by half the screen width minus the anchor's layout width, e.g. a 1080 screen
            // and width 100 give -440. Calls made while already showing do nothing.
            int xPos = -(screenWidth/2) + (parent.getLayoutParams().width);
            this.showAsDropDown(parent, xPos, 5);
        }
    }
}
