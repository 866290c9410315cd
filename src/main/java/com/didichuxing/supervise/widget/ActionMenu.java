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

    int w;
    int h;
    private View conentView;

    public ActionMenu(Activity context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.layout_action_menu, null);
        // Raw display size in pixels. The popup width is half of it plus 40, e.g. 1080 wide gives
        // 580.
        h = context.getWindowManager().getDefaultDisplay().getHeight();
        w = context.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(conentView);
        this.setWidth(w/2 + 40);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // Fully transparent. Older Android versions only dismiss on outside touch when a
        // background drawable is set.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);


        // Only this item is wired, and it just closes the menu.
        View deleteBtn = conentView.findViewById(R.id.refresh);
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showPopupWindow(View parent){
        if(!this.isShowing()){
            // Shifts left by half the screen width minus the anchor's layout width, e.g. w=1080
            // and width 100 give -440. Calls made while already showing do nothing.
            int xPos = -(w/2) + (parent.getLayoutParams().width);
            this.showAsDropDown(parent, xPos, 5);
        }
    }
}
