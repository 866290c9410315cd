/*
 * Runs a bar of four tabs (statistics, task, instrument and me) inside a view it is given. It
 * keeps one selected NavigationType. Both setNavigation (from code) and onClick (from a tap) first
 * reset all four tabs to the normal icon and grey text, then highlight the chosen tab in orange.
 * Only a tap tells the listener, and only when the tapped tab differs from the current one. The
 * bar also shows a number badge on the task tab and a dot on the me tab, and can hide itself
 * completely.
 */
package com.didichuxing.supervise.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.didichuxing.supervise.R;

public class NavigationBar implements View.OnClickListener {
    private View navBar;

    /**
     * Clickable tab containers. The highlight methods look up separate icon and label views inside
     * them by other ids.
     */
    private View navStatistics,navInstrument,navTask,navMe;
    private ImageView navMeDot;
    /**
     * Null until setNavigation runs or a tab is tapped, so the first tap always counts as a
     * change.
     */
    private NavigationType selectedType;
    private OnNavigationSelectListener listener;

    /**
     * Opaque ARGB colors: orange for the selected tab's label and grey for the others.
     */
    private int highlightedColor = 0xfffc9153;
    private int normalColor = 0xff999999;

    /**
     * Changes the selection from code without calling the listener.
     */
    public void setNavigation(NavigationType type){
        this.selectedType = type;
        reset();
        // type must not be null, because a switch on a null enum throws NullPointerException.
        switch (selectedType){
            case STATISTICS:
                highlightStatistics(true);
                break;
            case TASK:
                highlightTask(true);
                break;
            case INSTRUMENT:
                highlightInstrument(true);
                break;
            case ME:
                highlightMe(true);
                break;
            default:
                break;
        }
    }

    /**
     * A count of zero or less hides the badge. Any positive count is shown as text, so 3 shows
     * "3".
     */
    public void setTaskBadge(int num) {
        BadgeButton navTaskBadge = navBar.findViewById(R.id.task);
        if (num <= 0) {
            navTaskBadge.setBadgeVisible(false);
        } else {
            navTaskBadge.setBadgeText(num + "");
            navTaskBadge.setBadgeVisible(true);
        }
        // Applies the task tab's icon and color again, highlighted only when TASK is the current
        // selection.
        highlightTask(selectedType == NavigationType.TASK);
    }

    public void setOnNavigationSelectListener(OnNavigationSelectListener listener){
        this.listener = listener;
    }

    /**
     * All four containers share this object as their click listener, and onClick tells them apart
     * by view id.
     */
    public NavigationBar(View navBar){
        this.navBar = navBar;
        navStatistics = navBar.findViewById(R.id.nav_statistics);
        navTask = navBar.findViewById(R.id.nav_task);
        navInstrument = navBar.findViewById(R.id.nav_instrument);
        navMe = navBar.findViewById(R.id.nav_me);

        navMeDot = navBar.findViewById(R.id.me_dot);

        navStatistics.setOnClickListener(this);
        navTask.setOnClickListener(this);
        navInstrument.setOnClickListener(this);
        navMe.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected returns early, with no redraw and no listener
        // call.
        if(selectedType == toType(v.getId())){
            return;
        }else{
            selectedType = toType(v.getId());
        }
        // The reset comes before the highlight, so exactly one tab ends up highlighted.
        reset();
        switch (v.getId()){
            case R.id.nav_statistics:
                highlightStatistics(true);
                break;
            case R.id.nav_task:
                highlightTask(true);
                break;
            case R.id.nav_instrument:
                highlightInstrument(true);
                break;
            case R.id.nav_me:
                highlightMe(true);
                break;
            default:break;
        }
        // The listener is optional. With none set, a tap still changes the selection and the
        // highlight.
        if(listener != null){
            listener.onSelect(selectedType);
        }
    }

    /**
     * Maps a container id to its tab. Any other id throws IllegalArgumentException.
     */
    private NavigationType toType(int id){
        NavigationType type;
        switch (id){
            case R.id.nav_statistics:
                type = NavigationType.STATISTICS;
                break;
            case R.id.nav_task:
                type = NavigationType.TASK;
                break;
            case R.id.nav_instrument:
                type = NavigationType.INSTRUMENT;
                break;
            case R.id.nav_me:
                type = NavigationType.ME;
                break;
            default:
                throw new IllegalArgumentException("Argument id " + id + " is not supported!");
        }
        return type;
    }

    /**
     * Swaps the top compound drawable and the label color. setBounds to the minimum size is needed
     * because setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws nothing for a
     * drawable without bounds. The task, instrument and me methods below use the same steps.
     */
    private void highlightStatistics(boolean isHighlighted){
        BadgeButton statistics = navBar.findViewById(R.id.statistics);
        TextView statisticsView = navBar.findViewById(R.id.statistics_content);
        if(isHighlighted){
            Drawable drawable = navBar.getResources().getDrawable(R.mipmap.ic_statistics_highlighted);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            statistics.setCompoundDrawables(null, drawable, null, null);
            statisticsView.setTextColor(highlightedColor);
        }else {
            Drawable drawable = navBar.getResources().getDrawable(R.mipmap.ic_statistics_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            statistics.setCompoundDrawables(null, drawable, null, null);
            statisticsView.setTextColor(normalColor);
        }
    }

    private void highlightTask(boolean isHighlighted){
        BadgeButton task = navBar.findViewById(R.id.task);
        TextView taskView = navBar.findViewById(R.id.task_content);
        if(isHighlighted){
            Drawable drawable = navBar.getResources().getDrawable(R.mipmap.ic_task_highlighted);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            task.setCompoundDrawables(null, drawable, null, null);
            taskView.setTextColor(highlightedColor);
        }else {
            Drawable drawable = navBar.getResources().getDrawable(R.mipmap.ic_task_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            task.setCompoundDrawables(null, drawable, null, null);
            taskView.setTextColor(normalColor);
        }
    }

    private void highlightInstrument(boolean isHighlighted){
        BadgeButton instrument = navBar.findViewById(R.id.instrument);
        TextView instrumentView = navBar.findViewById(R.id.instrument_content);
        if(isHighlighted){
            Drawable drawable = navBar.getResources().getDrawable(R.mipmap.ic_instrument_highlighted);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            instrument.setCompoundDrawables(null, drawable, null, null);
            instrumentView.setTextColor(highlightedColor);
        }else {
            Drawable drawable = navBar.getResources().getDrawable(R.mipmap.ic_instrument_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            instrument.setCompoundDrawables(null, drawable, null, null);
            instrumentView.setTextColor(normalColor);
        }
    }

    private void highlightMe(boolean isHighlighted){
        BadgeButton me = navBar.findViewById(R.id.me);
        TextView meView = navBar.findViewById(R.id.me_content);
        if(isHighlighted){
            Drawable drawable = navBar.getResources().getDrawable(R.mipmap.ic_me_highlighted);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            me.setCompoundDrawables(null, drawable, null, null);
            meView.setTextColor(highlightedColor);
        }else {
            Drawable drawable = navBar.getResources().getDrawable(R.mipmap.ic_me_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            me.setCompoundDrawables(null, drawable, null, null);
            meView.setTextColor(normalColor);
        }
    }

    /**
     * Sets all four tabs to normal before one is highlighted again.
     */
    private void reset(){
        highlightStatistics(false);
        highlightTask(false);
        highlightInstrument(false);
        highlightMe(false);
    }

    /**
     * Returns null before any selection is made.
     */
    public NavigationType getSelectType(){
        return selectedType;
    }

    public void hide() {
        navBar.setVisibility(View.GONE);
    }

    public void show() {
        navBar.setVisibility(View.VISIBLE);
    }

    /**
     * The dot on the me tab is separate from the selection and the badge.
     */
    public void showMeDot() {
        navMeDot.setVisibility(View.VISIBLE);
    }

    public void hideMeDot() {
        navMeDot.setVisibility(View.GONE);
    }

    public enum NavigationType{
        TASK,STATISTICS,INSTRUMENT,ME
    }

    public interface OnNavigationSelectListener{
        void onSelect(NavigationType type);
    }
}
