/*
 * A small popup below the title that switches statistics between a leader view and a personal
 * (driver) view. show reads the leader mark stored in the activity's extension manager to pick
 * which entry starts highlighted. It then measures the content and centers the popup under the
 * anchor. Each highlight also fires an OmegaHelper tracking event, so simply opening the popup
 * records one. Tapping an entry tells StatisticsHelper to show and open the matching statistics,
 * highlights that entry and closes the popup.
 */
package com.didichuxing.supervise.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.didichuxing.supervise.R;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.didichuxing.supervise.sdk.omega.OmegaHelper;
import com.didichuxing.supervise.statistics.StatisticsHelper;

public class TitlePopMenu extends PopupWindow implements View.OnClickListener{
    private TextView tvLeader, tvPersonal;
    private SuperviseActivity activity;

    public TitlePopMenu(Context context, SuperviseActivity activity){
        super(context);
        this.activity = activity;
        setContentView(LayoutInflater.from(context).inflate(R.layout.layout_title_pop, null));
        tvLeader = getContentView().findViewById(R.id.tv_leader);
        tvPersonal = getContentView().findViewById(R.id.tv_personal);

        tvLeader.setOnClickListener(this);
        tvPersonal.setOnClickListener(this);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a transparent background and outside touch turned on, a tap outside the popup
        // closes it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void show(View v) {
        // The object stored under this key is cast to LeaderCheck. LEADER highlights the leader
        // entry, and any other mark highlights the personal entry.
        if (((SuperviseActivity.LeaderCheck) activity.getExtensionManager().getObject("extension_key_leader_check")).leaderMark == SuperviseActivity.LeaderCheck.LEADER) {
            highlightLeader(v);
        } else {
            highlightPersonal(v);
        }

        // The content is measured at its natural size because the popup is WRAP_CONTENT and has no
        // measured width until it is shown.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        getContentView().measure(widthSpec, heightSpec);
        // The x offset centers the popup under the anchor. For example, an anchor width of 300 and
        // a content width of 200 give 150 - 100 = 50.
        showAsDropDown(v, v.getWidth() / 2  - getContentView().getMeasuredWidth() / 2, 0);
    }

    /**
     * v can be the anchor or a tapped entry. Either one supplies the Resources used for the
     * colors.
     */
    private void highlightLeader(View v) {
        tvLeader.setTextColor(v.getResources().getColor(R.color.nav_item_highlighted));
        tvPersonal.setTextColor(v.getResources().getColor(R.color.color_title));
        OmegaHelper.captainGroupDataTrackEvent();
    }

    private void highlightPersonal(View v) {
        tvLeader.setTextColor(v.getResources().getColor(R.color.color_title));
        tvPersonal.setTextColor(v.getResources().getColor(R.color.nav_item_highlighted));
        OmegaHelper.captainPersonDataTrackEvent();
    }

    @Override
    public void onClick(View v) {
        // Each entry switches the statistics mode, marks the entry, opens that statistics page for
        // the activity and then closes the popup.
        switch (v.getId()) {
            case R.id.tv_leader:
                StatisticsHelper.getInstance().showLeaderStatistics();
                highlightLeader(v);
                StatisticsHelper.getInstance().gotoLeaderStatistics(activity);
                dismiss();
                break;
            case R.id.tv_personal:
                StatisticsHelper.getInstance().showDriverStatistics();
                highlightPersonal(v);
                StatisticsHelper.getInstance().gotoDriverStatistics(activity);
                dismiss();
                break;
        }
    }
}
