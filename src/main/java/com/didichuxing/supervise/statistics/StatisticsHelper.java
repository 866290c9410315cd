/*
 * Routes the user to a statistics page chosen by their login role. gotoStatistics picks a tag from
 * the user type and, for leaders, from a flag toggled by showLeaderStatistics and
 * showDriverStatistics. gotoStatisticsByTag starts that page in the current activity, or
 * relaunches the activity with the tag when it is finishing. startFragmentByTag maps each tag to
 * an H5 fragment bundle; for the leader and driver pages it also records which page is active in
 * the activity's LeaderCheck object.
 */
package com.didichuxing.supervise.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torlaren.fragment.MIntent;
import com.torlaren.fragment.MasterActivity;
import com.didichuxing.supervise.fragment.BundleFactory;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.didichuxing.supervise.main.SuperviseApp;
import com.didichuxing.supervise.sdk.omega.OmegaHelper;
import com.didichuxing.supervise.webload.NormalH5Fragment;

public class StatisticsHelper {
    private static StatisticsHelper helper;

    /**
     * Double-checked creation of the single instance on the first call.
     */
    public static StatisticsHelper getInstance() {
        if (helper == null) {
            synchronized (StatisticsHelper.class) {
                if (helper == null) {
                    helper = new StatisticsHelper();
                }
            }
        }
        return helper;
    }

    /**
     * Read only for leader users. It is true by default, so leaders land on their own statistics
     * until showDriverStatistics is called.
     */
    private boolean showLeaderStatistics = true;

    public void showLeaderStatistics() {
        showLeaderStatistics = true;
    }

    public void showDriverStatistics() {
        showLeaderStatistics = false;
    }

    public void gotoStatistics(MasterActivity activity) {
        // A user type matching none of the three cases opens nothing and records no tracking
        // event.
        switch (LoginHelper.getInstance().getUserInfo().userType) {
            case LoginHelper.TYPE_LEADER:
                if (showLeaderStatistics) {
                    gotoStatisticsByTag(activity, "tag_leader_statistics");
                } else {
                    gotoStatisticsByTag(activity, "tag_driver_statistics");
                }
                break;
            case LoginHelper.TYPE_SUPERVISER:
                gotoStatisticsByTag(activity, "tag_supervise_statistics");
                break;
            case LoginHelper.TYPE_DRIVER:
                gotoStatisticsByTag(activity, "tag_driver_statistics");
                break;
        }
    }

    private void gotoStatisticsByTag(MasterActivity activity, String tag) {
        // A null activity or an empty tag returns before the tracking event as well.
        if (activity == null || TextUtils.isEmpty(tag)) {
            return;
        }

        // A finishing activity cannot host a new fragment, so a fresh activity of the same class
        // is started with the tag in the tag_fragment extra. FLAG_ACTIVITY_NEW_TASK is required
        // because the app context is not an activity.
        if (activity.isFinishing()) {
            Context context = SuperviseApp.appContext;
            Intent intent = new Intent(context, activity.getClass());
            intent.putExtra("tag_fragment", tag);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            startFragmentByTag(activity, tag);
        }

        // Tracked on both branches, after the page has been requested.
        OmegaHelper.personaldataTrackEvent();
    }

    /**
     * Unknown tags leave bundle and clazz null, and nothing starts. The driver and leader branches
     * expect the activity to have registered a LeaderCheck under extension_key_leader_check and
     * cast it directly. All three pages use NormalH5Fragment and differ only by their factory
     * bundle.
     */
    public void startFragmentByTag(MasterActivity activity, String tag) {
        Bundle bundle = null;
        Class clazz = null;//需要跳转的Fragment

        if ("tag_driver_statistics".equals(tag)) {
            bundle = BundleFactory.createDriverBundle();
            clazz = NormalH5Fragment.class;

            SuperviseActivity.LeaderCheck leaderCheck = (SuperviseActivity.LeaderCheck) activity.getExtensionManager().getObject("extension_key_leader_check");
            leaderCheck.leaderMark = SuperviseActivity.LeaderCheck.DRIVER;
        } else if ("tag_leader_statistics".equals(tag)) {
            bundle = BundleFactory.createLeaderBundle();
            clazz = NormalH5Fragment.class;

            SuperviseActivity.LeaderCheck leaderCheck = (SuperviseActivity.LeaderCheck) activity.getExtensionManager().getObject("extension_key_leader_check");
            leaderCheck.leaderMark = SuperviseActivity.LeaderCheck.LEADER;
        } else if ("tag_supervise_statistics".equals(tag)) {
            bundle = BundleFactory.createSuperviseBundle();
            clazz = NormalH5Fragment.class;
        }

        if (bundle != null && clazz != null) {
            MIntent intent = new MIntent.Builder()
                    .setTag(tag)
                    .setClass(clazz)
                    .build();
            // Copies the factory bundle's entries into the intent's extras before the fragment
            // starts.
            intent.getExtras().putAll(bundle);

            activity.startFragment(intent);
        }
    }

    private void gotoSuperviseStatistics(MasterActivity activity) {
        gotoStatisticsByTag(activity, "tag_supervise_statistics");
    }

    /**
     * Opens the leader page regardless of user type or the showLeaderStatistics flag.
     */
    public void gotoLeaderStatistics(MasterActivity activity) {
        gotoStatisticsByTag(activity, "tag_leader_statistics");
    }

    /**
     * Opens the driver page regardless of user type or the flag.
     */
    public void gotoDriverStatistics(MasterActivity activity) {
        gotoStatisticsByTag(activity, "tag_driver_statistics");
    }
}
