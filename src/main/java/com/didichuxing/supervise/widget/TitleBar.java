/*
 * Wraps a title bar view that holds a title text, back and more buttons, and a clickable title
 * area with a down arrow. Taps on back or more are mapped to an ActionType and passed to the
 * listener set by setOnActionClickListener. setTitle shows the arrow only when the activity is on
 * the statistics tab and the logged-in user is a leader. A tap on the title area opens a
 * TitlePopMenu, but only while the arrow is visible, so setTitle decides whether the menu can
 * open.
 */
package com.didichuxing.supervise.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didichuxing.supervise.R;
import com.didichuxing.supervise.login.CombineUserInfo;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.main.SuperviseActivity;

public class TitleBar implements View.OnClickListener {
    private View titleBar;
    private TextView tvTitle;
    private ImageView btnBack;
    private ImageView btnMore;
    private LinearLayout layoutTitle;
    private ImageView btnDown;
    private SuperviseActivity activity;

    public void setBackVisible(boolean backVisible){
        if(backVisible){
            btnBack.setVisibility(View.VISIBLE);
        }else {
            btnBack.setVisibility(View.GONE);
        }
    }

    /**
     * The arrow's visibility is worked out again on each call, so calling setTitle after a tab
     * change updates it. getUserInfo must return a user here.
     */
    public void setTitle(String title){
        CombineUserInfo userInfo = LoginHelper.getInstance().getUserInfo();
        if (activity.getNavigationType() == NavigationBar.NavigationType.STATISTICS
                && userInfo.userType == LoginHelper.TYPE_LEADER) {
            btnDown.setVisibility(View.VISIBLE);
        } else {
            btnDown.setVisibility(View.GONE);
        }
        tvTitle.setText(title);
    }

    /**
     * Only back and more map to an action. Any other id throws, but onClick calls this method only
     * for those two ids.
     */
    private ActionType toType(int id){
        ActionType type;
        switch (id){
            case R.id.back:
                type = ActionType.BACK;
                break;
            case R.id.more:
                type = ActionType.MORE;
                break;
            default:
                throw new IllegalArgumentException("Argument id " + id + " is not supported!");
        }
        return type;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.more:
                if (listener != null) {
                    listener.onActionClick(toType(v.getId()));
                }
                break;
            case R.id.dropdown_title:
                // A new popup is built on each tap. While the arrow is hidden, the tap does
                // nothing.
                if (btnDown.getVisibility() == View.VISIBLE) {
                    TitlePopMenu titlePopMenu = new TitlePopMenu(v.getContext(), activity);
                    titlePopMenu.show(v);
                }
                break;
        }
    }

    public void setOnActionClickListener(OnActionClickListener listener){
        this.listener = listener;
    }

    /**
     * Optional. With none set, back and more taps are ignored.
     */
    private OnActionClickListener listener;

    /**
     * The title area, back and more all share this object as their click listener, and onClick
     * tells them apart by view id.
     */
    public TitleBar(View titleBar, SuperviseActivity activity) {
        this.titleBar = titleBar;
        this.activity = activity;
        this.tvTitle = titleBar.findViewById(R.id.title);
        this.btnBack = titleBar.findViewById(R.id.back);
        this.btnMore = titleBar.findViewById(R.id.more);
        this.layoutTitle = titleBar.findViewById(R.id.dropdown_title);
        this.btnDown = titleBar.findViewById(R.id.down);
        layoutTitle.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnMore.setOnClickListener(this);
    }

    public interface OnActionClickListener{
        void onActionClick(ActionType type);
    }

    public enum ActionType{
        BACK,MORE
    }

    public void hide() {
        titleBar.setVisibility(View.GONE);
    }

    public void show() {
        titleBar.setVisibility(View.VISIBLE);
    }

}
