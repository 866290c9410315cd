/*
 * Hosts every screen of the app in one activity and swaps fragments under a shared title bar and
 * bottom navigation bar. On creation it sets up these parts in order: registers itself and a
 * LeaderCheck marker as extensions, requests permissions, subscribes to EventBus, starts the
 * daemon service, builds the bars, and shows the first page (login or task, chosen from the stored
 * user type). It then fetches the task badge, starts location, ties authentication changes to
 * upgrade checks, listens for network changes and sets up push. Tab taps, new intents and
 * notification clicks all build a tag-and-class MIntent for startFragment. Exit and token-invalid
 * events log the user out, clear every fragment and reopen login; onDestroy undoes the
 * registrations made in onCreate.
 */
package com.didichuxing.supervise.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.torlaren.config.ConfigHelper;
import com.torlaren.fragment.MIntent;
import com.torlaren.fragment.MasterActivity;
import com.torlaren.fragment.MasterFragment;
import com.torlaren.logging.FLog;
import com.torlaren.popup.ToastUtil;
import com.torlaren.popup.dialog.BottomPopupDialog;
import com.torlaren.utils.AppUtil;
import com.torlaren.utils.GsonUtil;
import com.torlaren.utils.permission.PermissionReqListener;
import com.torlaren.utils.permission.PermissionUtils;
import com.torlaren.vgt.KopBaseConfig;
import com.torlaren.vgt.ReqSignUtil;
import com.torlaren.vgt.SignInfo;
import com.torlaren.vgt.mapping.UnfinishedNumReq;
import com.torlaren.vgt.mapping.UnfinishedNumResp;
import com.torlaren.webload.H5Fragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.didi.unifylogin.api.OneLoginFacade;
import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.supervise.R;
import com.didichuxing.supervise.daemon.Service1;
import com.didichuxing.supervise.fragment.BundleFactory;
import com.didichuxing.supervise.fragment.IActivity;
import com.didichuxing.supervise.fragment.PersonalCenterFragment;
import com.didichuxing.supervise.location.LocationHelper;
import com.didichuxing.supervise.login.CombineUserInfo;
import com.didichuxing.supervise.login.LoginFragment;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.login.SSOHandler;
import com.didichuxing.supervise.network.NetworkConnectChangedReceiver;
import com.didichuxing.supervise.network.NetworkState;
import com.didichuxing.supervise.network.NetworkStateChangeListener;
import com.didichuxing.supervise.notification.GetuiIntentService;
import com.didichuxing.supervise.notification.GetuiPushService;
import com.didichuxing.supervise.notification.MessageContent;
import com.didichuxing.supervise.sdk.omega.OmegaHelper;
import com.didichuxing.supervise.statistics.StatisticsHelper;
import com.didichuxing.supervise.upgrade.UpgradeManager;
import com.didichuxing.supervise.webload.JsOpenH5Fragment;
import com.didichuxing.supervise.webload.NormalH5Fragment;
import com.didichuxing.supervise.webload.TaskJumpH5Fragment;
import com.didichuxing.supervise.widget.NavigationBar;
import com.didichuxing.supervise.widget.TitleBar;
import com.didichuxing.swarm.launcher.SwarmLauncher;
import com.didichuxing.swarm.toolkit.AuthenticationChangeEvent;
import com.didichuxing.swarm.toolkit.AuthenticationService;
import com.didichuxing.swarm.toolkit.OnAuthenticationStateChangeListener;
import com.igexin.sdk.PushManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.osgi.framework.BundleContext;

public class SuperviseActivity extends MasterActivity implements NavigationBar.OnNavigationSelectListener,
        TitleBar.OnActionClickListener, NetworkStateChangeListener, IActivity {

    /**
     * Stored count of how often the notification-permission hint has been shown; onResume shows
     * the hint only while this count is below 1, so at most once.
     */
    public static final String KEY_NOTIFICATION_PERMISSION_DLG_TIMES = "key_notification_permission_dlg_times";

    // 公共的变量
    public static final String INTENT_EXTRA_JUMP = "INTENT_EXTRA_JUMP";
    /**
     * Key of the URL string inside the INTENT_EXTRA_JUMP bundle; onNewIntent opens that URL in the
     * task tab.
     */
    public static final String INTENT_EXTRA_URL = "INTENT_EXTRA_URL";
    /**
     * Int extra with a badge count; onNewIntent reads it with a default of -1 and applies only
     * values of 0 or more.
     */
    public static final String INTENT_EXTRA_BADGE = "INTENT_EXTRA_BADGE";

    /**
     * Built lazily in onResume and dropped in onPause, so a shown dialog never outlives the
     * visible activity.
     */
    private AlertDialog mNotificationPermissionDlg;
    private NavigationBar navigationBar;
    private TitleBar titleBar;
    private NetworkConnectChangedReceiver mNetworkConnectChangedReceiver;
    private AuthenticationService mAuthenticationService;
    private OnAuthenticationStateChangeListener mAuthenticationListener;

    public static final int EVENT_EXIT = 0x01;
    public static final int EVENT_TOKEN_INVALID = 0x02;

    //extension key
    public static final String EXTENSION_KEY_BIZ = "extension_key_biz";
    /**
     * Key under which the single LeaderCheck instance is stored; handleNotificationClick fetches
     * it by this key and casts it back.
     */
    public static final String EXTENSION_KEY_LEADER_CHECK = "extension_key_leader_check";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册扩展
        getExtensionManager().registObject(EXTENSION_KEY_BIZ, this);
        // One LeaderCheck object is registered here and later changed in place by
        // handleNotificationClick, so anyone reading it through the extension manager sees the
        // last role set.
        getExtensionManager().registObject(EXTENSION_KEY_LEADER_CHECK, new LeaderCheck());
        setExitConfirm(true);
        // Runs before the layout exists; on Android M and later, refusing any requested permission
        // leads to a dialog that finishes this activity.
        checkPermissions();
        // 进行事件监听
        EventBus.getDefault().register(this);
        // 日志初始化
        initLog();
        // Must come before initView, which looks up title_bar and nav_bar, and before
        // initFragment, which puts pages into fragment_container.
        setContentView(R.layout.activity_supervise);
        // 启动daemon
        startService(new Intent(this, Service1.class));
        // 页面初始化
        initView();
        // 第一个页面
        initFragment();
        // 更新角标
        updateBadge();
        // 启动定位
        LocationHelper.getInstance().start(this);
        LocationHelper.getInstance().updateCityId();
        // 初始化其他需要提供的组件
        initService();
        // The network receiver registered here calls back into stateChange; onDestroy unregisters
        // it.
        registerReceiver();

        // 初始化个推信息
        PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);
        // The push intent service is registered right after the push SDK is initialised with the
        // same application context.
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(),
                GetuiIntentService.class);
    }

    @Override protected void onResume() {
        super.onResume();
        // A one-time hint appears only when notifications are turned off for the app.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            int times = ConfigHelper.getAppConfig(this).getInt(KEY_NOTIFICATION_PERMISSION_DLG_TIMES, 0);
            // The count is saved already increased before the dialog shows (stored 0 becomes 1),
            // so later resumes skip it even if the user never answers.
            if (times < 1) {
                ConfigHelper.getAppConfig(this).saveInt(KEY_NOTIFICATION_PERMISSION_DLG_TIMES, ++times);
                if (mNotificationPermissionDlg == null) {
                    mNotificationPermissionDlg =
                            new AlertDialog.Builder(this).setTitle(R.string.notification_permissin_dlg_title)
                                    .setMessage(R.string.notification_permissin_dlg_message)
                                    .setNegativeButton(R.string.notification_permissin_dlg_btn_text, null)
                                    .create();
                }
                mNotificationPermissionDlg.show();
            }
        }
    }

    @Override protected void onPause() {
        super.onPause();
        // Dismissing and clearing the field here lets the next onResume build a fresh dialog if
        // one is still due.
        if (mNotificationPermissionDlg != null) {
            mNotificationPermissionDlg.dismiss();
            mNotificationPermissionDlg = null;
        }
    }

    private void initLog() {
        // The log flag comes from a remote toggle and is kept in a static on SuperviseApp; when it
        // is off, FLog is set to TYPE_NONE for the whole application context.
        SuperviseApp.enableLog = Apollo.getToggle("enable_log").allow();
        if (!SuperviseApp.enableLog) {
            FLog.setEnable(getApplicationContext(), FLog.LogType.TYPE_NONE);
        }
    }

    /**
     * Handles a new intent reaching the running instance in this order: a jump URL, a badge count,
     * then a notification click.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getBundleExtra(INTENT_EXTRA_JUMP);
        // Needs both the jump bundle and a non-empty URL; without them only the badge and
        // notification steps run.
        if (bundle != null && !TextUtils.isEmpty(bundle.getString(INTENT_EXTRA_URL))) {
            // The tab is switched before the page starts, so the navigation bar matches the task
            // page being opened.
            navigationBar.setNavigation(NavigationBar.NavigationType.TASK);
            Bundle args = new Bundle();
            args.putString("url", bundle.getString(INTENT_EXTRA_URL));
            MIntent mIntent = new MIntent.Builder().setTag("tag_task_jump")
                    .setClass(TaskJumpH5Fragment.class).build();
            // The URL is copied under the key "url" into the MIntent's extras, where the task-jump
            // page reads it.
            mIntent.getExtras().putAll(args);
            startFragment(mIntent);
            updateBadge();
        }
        // For example, an extra of 3 sets the badge to 3, and 0 clears it; a missing extra gives
        // -1 and leaves the badge unchanged.
        int badge = intent.getIntExtra(INTENT_EXTRA_BADGE, -1);
        if (badge >= 0) {
            setTaskBadge(badge);
        }
        // Saves the newest intent so later getIntent calls see it instead of the launch intent.
        setIntent(intent);

        //handle notifications
        handleNotificationClick(intent);
    }

    /**
     * On EVENT_EXIT (main thread), push info is reported with the logout flag, then exit runs,
     * then a local broadcast tells other in-process listeners.
     */
    @Subscribe(eventId = EVENT_EXIT, threadMode = ThreadMode.MAIN) public void onExit(String reason) {
        FLog.d("user exit>>>" + reason);
        // 发送注销push消息
        GetuiIntentService.reportGetuiInfo(null, this, true);
        exit();
        // 通知其他的Application已退出登录
        sentLoginOutBroadcast();
    }

    /**
     * On EVENT_TOKEN_INVALID, the reason is shown as a toast before logging out; unlike logout,
     * this sends a normal system broadcast, which can reach receivers outside this process.
     */
    @Subscribe(eventId = EVENT_TOKEN_INVALID, threadMode = ThreadMode.MAIN) public void onTokenInvalid(String reason) {
        ToastUtil.show(this, reason);
        exit();
        sentKickOffBroadcast();
    }

    /**
     * 通知其他的Application被挤下线
     */
    private void sentKickOffBroadcast() {
        Intent intent = new Intent("didi.intent.action.KICK_OFF");
        SuperviseApp.appContext.sendBroadcast(intent);
    }

    /**
     * 通知其他的Application已退出登录
     */
    private void sentLoginOutBroadcast() {
        // LocalBroadcastManager delivers only to receivers registered in this process.
        Intent intent = new Intent("didi.intent.action.loginOut_success");
        LocalBroadcastManager.getInstance(SuperviseApp.appContext).sendBroadcast(intent);
    }

    /**
     * Static so login code can call it without an activity; it uses SuperviseApp.appContext, which
     * is set only once SuperviseApp.onCreate has run.
     */
    public static void sentLoginSuccessBroadcast() {
        Intent intent = new Intent("didi.intent.action.login_success");
        LocalBroadcastManager.getInstance(SuperviseApp.appContext).sendBroadcast(intent);
    }

    /**
     * Logs out by role: leader and driver through OneLoginFacade, supervisor through SSOHandler;
     * other roles skip the remote logout but are still cleared locally.
     */
    private void exit() {
        // 退出登录
        CombineUserInfo userInfo = LoginHelper.getInstance().getUserInfo();
        if (userInfo.userType == LoginHelper.TYPE_LEADER
                || userInfo.userType == LoginHelper.TYPE_DRIVER) {
            OneLoginFacade.getAction().loginOut(getApplicationContext());
        } else if (userInfo.userType == LoginHelper.TYPE_SUPERVISER) {
            SSOHandler.getInstance().logout(this);
        }
        // Runs after the role branches because they read userType from the stored user info, which
        // this clears.
        LoginHelper.getInstance().clear();
        // 清除历史
        clearAllFragments();
        // 跳转到登录页面
        startFragment(new MIntent.Builder().setTag("tag_login")
                .setClass(LoginFragment.class).build());

    }

    public NavigationBar.NavigationType getNavigationType() {
        // Returns null when called before initView has created the navigation bar.
        return navigationBar == null ? null : navigationBar.getSelectType();
    }

    @Override public void initNavigation() {
        // The null check allows callers to run before initView without failing.
        if (navigationBar != null) {
            navigationBar.setNavigation(NavigationBar.NavigationType.TASK);
        }
    }

    @Override public void setTaskBadge(int num) {
        if (navigationBar != null) {
            navigationBar.setTaskBadge(num);
        }
    }

    private void initView() {
        // Both bars wrap views from the layout and report clicks back to this activity through
        // onActionClick and onSelect.
        titleBar = new TitleBar(findViewById(R.id.title_bar), this);
        titleBar.setOnActionClickListener(this);
        titleBar.setTitle(getString(R.string.task));
        navigationBar = new NavigationBar(findViewById(R.id.nav_bar));
        navigationBar.setOnNavigationSelectListener(this);
        navigationBar.setNavigation(NavigationBar.NavigationType.TASK);

        refreshNavigation();
    }

    @Override public void refreshNavigation() {
        // Shows the "me" tab dot when the stored app version is lower than the installed version
        // code; for example, stored 10 with installed 11 shows it, and equal values hide it.
        if (AppHelper.getAppVersion() < AppUtil.getVersionCode(this)) {
            navigationBar.showMeDot();
        } else {
            navigationBar.hideMeDot();
        }
    }

    private void initFragment() {
        // A "tag_fragment" extra takes priority: StatisticsHelper opens that page, and the early
        // return also skips notification handling for this launch.
        String tag = getIntent().getStringExtra("tag_fragment");
        if (!TextUtils.isEmpty(tag)) {
            StatisticsHelper.getInstance().startFragmentByTag(this, tag);
            return;
        }
        CombineUserInfo userInfo = LoginHelper.getInstance().getUserInfo();
        // 初始化页面
        if (userInfo.userType == -1) {
            // 初始化请求签名
            ReqSignUtil.init(getApplicationContext(), new SignInfo(userInfo.getPhone()));
            startFragment(new MIntent.Builder().setTag("tag_login")
                    .setClass(LoginFragment.class).build());
        } else {
            startFragment(new MIntent.Builder().setTag("tag_task")
                    .setClass(H5Fragment.class).build());
            // For a logged-in user, the task page opens and a detail info request is sent.
            LoginHelper.getInstance().requestDetailDriverInfo(this);
        }

        //handle notifications
        handleNotificationClick(getIntent());
    }

    private void initService() {
        // Gets the AuthenticationService from the Swarm framework's OSGi bundle context, so the
        // framework must already be launched.
        BundleContext bundleContext = SwarmLauncher.getInstance().getFramework().getBundleContext();
        mAuthenticationService = bundleContext.getService(
                bundleContext.getServiceReference(AuthenticationService.class));
        // The listener is kept in a field so onDestroy removes this same instance; each change to
        // authenticated starts an upgrade check.
        mAuthenticationListener = new OnAuthenticationStateChangeListener() {
            @Override public void onAuthenticationStateChanged(AuthenticationChangeEvent event) {
                if (event.isAuthenticated()) {
                    UpgradeManager.getInstance().checkUpgrade(SuperviseActivity.this);
                }
            }
        };
        mAuthenticationService.addAuthenticationChangeListener(mAuthenticationListener);
    }

    private void registerReceiver() {

        mNetworkConnectChangedReceiver = new NetworkConnectChangedReceiver();
        IntentFilter filter = new IntentFilter();
        // These three actions cover general connectivity changes and Wi-Fi state changes.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        this.registerReceiver(mNetworkConnectChangedReceiver, filter);
        // Passes this activity, which implements NetworkStateChangeListener, to the receiver's
        // static registry.
        NetworkConnectChangedReceiver.register(this);
    }

    private void unregisterReceiver() {
        // Unregisters only if registerReceiver created the receiver, so it is never unregistered
        // without being registered.
        if (mNetworkConnectChangedReceiver != null) {
            NetworkConnectChangedReceiver.unRegister(this);
            this.unregisterReceiver(mNetworkConnectChangedReceiver);
        }
    }

    @Override public void onActionClick(TitleBar.ActionType actionType) {
        // The fragment is captured when the action is clicked, so a later REFRESH from the popup
        // refreshes that fragment, not whatever is current when the item is tapped.
        final MasterFragment curFragment = getCurFragment();
        switch (actionType) {
            case BACK:
                if (curFragment != null) {
                    curFragment.handleBackAction();
                }
                break;
            case MORE:
                new BottomPopupDialog(this, new BottomPopupDialog.OnClickListener() {
                    @Override public void onClick(BottomPopupDialog.ItemType type) {
                        // Only REFRESH is handled; other popup item types do nothing.
                        switch (type) {
                            case REFRESH:
                                if (curFragment != null) {
                                    curFragment.refresh();
                                }
                                break;
                        }
                    }
                }).show();
                break;
        }
    }

    @Override public void onSelect(NavigationBar.NavigationType type) {
        // Each tab except STATISTICS starts a page with a fixed tag; STATISTICS is handed to
        // StatisticsHelper. Every branch logs an Omega event after navigating.
        switch (type) {
            case STATISTICS:
                StatisticsHelper.getInstance().gotoStatistics(this);
                // Omega统计
                OmegaHelper.personaldataTrackEvent();
                break;
            case TASK:
                MIntent mIntent = new MIntent.Builder().setTag("tag_task")
                        .setClass(NormalH5Fragment.class).build();
                // The page settings come from BundleFactory rather than being built here.
                mIntent.putExtras(BundleFactory.createTaskBundle());
                startFragment(mIntent);
                // The task badge is fetched again each time the task tab is selected.
                updateBadge();
                // Omega统计
                OmegaHelper.missionTrackEvent();
                break;
            case INSTRUMENT:
                mIntent = new MIntent.Builder().setTag("tag_instrument")
                        .setClass(NormalH5Fragment.class).build();
                mIntent.putExtras(BundleFactory.createInstrumentBundle());
                startFragment(mIntent);
                // Omega统计
                OmegaHelper.instrumentTrackEvent();
                break;
            case ME:
                startFragment(new MIntent.Builder().setTag("tag_me")
                        .setClass(PersonalCenterFragment.class).build());
                // Omega统计
                OmegaHelper.personalcenterTrackEvent();
                break;
        }
    }

    private void updateBadge() {
        // Asks the server for the number of unfinished tasks for the current role; errors are only
        // logged, and the badge keeps its last value.
        UnfinishedNumReq req =
                new UnfinishedNumReq(new Response.Listener<UnfinishedNumResp>() {
                    @Override public void onResponse(final UnfinishedNumResp response) {
                        // runOnUiThread makes the badge view update on the main thread, whatever
                        // thread delivers the response.
                        SuperviseActivity.this.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                // A null response or a null undoneTaskNum leaves the badge as it
                                // is; otherwise the boxed count is unboxed into setTaskBadge.
                                if (response != null) {
                                    if (response.undoneTaskNum != null) {
                                        SuperviseActivity.this.setTaskBadge(response.undoneTaskNum);
                                    }
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        FLog.e("try to get unfinished num failed: " + error.getMessage());
                    }
                }, new KopBaseConfig());
        // The role id is the user type as text; for example, userType 2 sends "2", and a
        // logged-out -1 sends "-1".
        req.roleId = "" + LoginHelper.getInstance().getUserInfo().userType;
        req.send();
    }

    public String getNavTitle() {
        // The title starts empty and stays empty for any tab type not listed below.
        String title = "";
        switch (navigationBar.getSelectType()) {
            case STATISTICS:
                title = this.getString(R.string.statistics);
                break;
            case TASK:
                title = this.getString(R.string.task);
                break;
            case INSTRUMENT:
                title = this.getString(R.string.instrument);
                break;
            case ME:
                title = this.getString(R.string.personal_center);
                break;
        }
        return title;
    }

    @Override public void setTitleText(String title) {
        // A null title falls back to the name of the selected tab, through getNavTitle.
        if (title != null) {
            titleBar.setTitle(title);
        } else {
            titleBar.setTitle(getNavTitle());
        }
    }

    @Override public void hideTitleBar() {
        titleBar.hide();
    }

    @Override public void hideNavigationBar() {
        navigationBar.hide();
    }

    @Override public void showTitleBar() {
        titleBar.show();
    }

    @Override public void showNavigationBar() {
        navigationBar.show();
    }

    @Override protected void onDestroy() {
        // Stops location and undoes the receiver, EventBus and authentication listener
        // registrations from onCreate, before the superclass tears down.
        LocationHelper.getInstance().stop();
        unregisterReceiver();
        EventBus.getDefault().unregister(this);
        mAuthenticationService.removeAuthenticationChangeListener(mAuthenticationListener);
        super.onDestroy();
    }

    @Override public void stateChange(int netType) {
        // Upgrade checks run only for a logged-in user on Wi-Fi; any other network type is
        // ignored.
        if (LoginHelper.getInstance().isLogin()) {
            if (netType == NetworkState.NETWORK_TYPE_WIFI) {
                // 检测更新
                UpgradeManager.getInstance().checkUpgrade(this);
            }
        }
    }

    private void handleNotificationClick(Intent intent) {

        // Each guard below returns quietly, with no click report: there must be an intent with the
        // click flag, a non-empty JSON message, and JSON that parses.
        if (intent == null) {
            return;
        }

        if (!intent.getBooleanExtra("extra_from_notification_click", false)) {
            return;
        }

        String msg = intent.getStringExtra("extra_message_content");
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        MessageContent message = GsonUtil.objectFromJson(msg, MessageContent.class);
        if (message == null) {
            return;
        }

        // Type 0 switches to a tab and refreshes it; type 1 opens a URL page; any other type opens
        // nothing but is still reported at the end.
        if (message.type == 0) {
            NavigationBar.NavigationType selectType = null;
            Class clazz = null;
            Bundle bundle = null;
            String tag = null;
            // Tabs 0 to 3 map to task, statistics, instrument and "me"; any other tab value
            // returns without reporting.
            switch (message.tab) {
                case 0:
                    selectType = NavigationBar.NavigationType.TASK;
                    bundle = BundleFactory.createTaskBundle();
                    clazz = NormalH5Fragment.class;
                    tag = "tag_task";
                    break;
                case 1:
                    selectType = NavigationBar.NavigationType.STATISTICS;
                    CombineUserInfo userInfo = LoginHelper.getInstance().getUserInfo();
                    // The statistics page depends on the role: leader or driver get their own page
                    // and mark the shared LeaderCheck, and any other role returns without
                    // reporting.
                    if (userInfo == null) {
                        return;
                    }
                    if (userInfo.userType == LoginHelper.TYPE_LEADER) {
                        bundle = BundleFactory.createLeaderBundle();
                        ((LeaderCheck) getExtensionManager().getObject(EXTENSION_KEY_LEADER_CHECK)).leaderMark = LeaderCheck.LEADER;
                        tag = "tag_leader_statistics";
                    } else if (userInfo.userType == LoginHelper.TYPE_DRIVER) {
                        bundle = BundleFactory.createDriverBundle();
                        ((LeaderCheck) getExtensionManager().getObject(EXTENSION_KEY_LEADER_CHECK)).leaderMark = LeaderCheck.DRIVER;
                        tag = "tag_driver_statistics";
                    } else {
                        return;
                    }
                    clazz = NormalH5Fragment.class;
                    break;
                case 2:
                    selectType = NavigationBar.NavigationType.INSTRUMENT;
                    bundle = BundleFactory.createInstrumentBundle();
                    clazz = NormalH5Fragment.class;
                    tag = "tag_instrument";
                    break;
                case 3:
                    selectType = NavigationBar.NavigationType.ME;
                    clazz = PersonalCenterFragment.class;
                    tag = "tag_me";
                    break;
                default:
                    return;
            }

            if (null != navigationBar) {
                // A new page starts only when the target tab is not already selected.
                if (navigationBar.getSelectType() != selectType) {
                    // need to switch tab first
                    navigationBar.setNavigation(selectType);

                    MIntent mIntent = new MIntent.Builder().setTag(tag).setClass(clazz).build();
                    if (bundle != null) {
                        mIntent.getExtras().putAll(bundle);
                    }
                    startFragment(mIntent);
                }
            }

            //for refresh
            MasterFragment fragment = getCurFragment();
            // The refresh runs in both cases; for example, tab 0 while TASK is already shown
            // starts nothing and just refreshes the current page.
            if (fragment != null) {
                fragment.refresh();
            }
        } else if (message.type == 1) {
            // Type 1 needs a non-empty openUrl, which is passed under "url" to the JS-open page;
            // an empty URL opens nothing but is still reported.
            if (!TextUtils.isEmpty(message.openUrl)) {
                Bundle bundle = new Bundle();
                bundle.putString("url", message.openUrl);
                MIntent mIntent = new MIntent.Builder().setTag("tag_js_open")
                        .setClass(JsOpenH5Fragment.class).build();
                mIntent.getExtras().putAll(bundle);
                startFragment(mIntent);
            }
        }

        // Reached by every message that passed the guards and was not returned from in the tab
        // switch; it reports the message's p_id with the fixed code "4".
        GetuiIntentService.reportMsgArrivedOrClicked(message.p_id, "4");
    }

    @Override protected int getFragmentContainer() {
        // The view id where MasterActivity places every fragment this activity starts.
        return R.id.fragment_container;
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Drops the support library's saved fragment state, so a recreated activity does not
        // restore old fragments and onCreate builds the first page again instead.
        outState.remove("android:support:fragments"); //v4支持库中管理fragment的key--，不保存
    }

    /**
     * Shared role marker; LEADER is 0 and DRIVER is 1, stored in a byte since both constants fit.
     */
    public static class LeaderCheck {
        public static final int LEADER = 0;
        public static final int DRIVER = 1;

        /**
         * Stays -1 until a statistics notification sets a role.
         */
        public byte leaderMark = -1;
    }

    private void checkPermissions() {

        // Below Android M, permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        PermissionUtils.requestPermission(this,
                new String[] { Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION },
                new PermissionReqListener() {
                    // If any of the three permissions is refused, a dialog appears; its dismiss
                    // listener finishes the activity however it is closed, whether by the button
                    // or by back.
                    @Override public void onNotAllGranted(boolean[] granteds) {
                        AlertDialog dialog = new AlertDialog.Builder(SuperviseActivity.this)
                                .setTitle("提示")
                                .setMessage("请授予相关权限，以便正常使用应用")
                                .setPositiveButton("好", null)
                                .create();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                SuperviseActivity.this.finish();
                            }
                        });
                        dialog.show();
                    }
                });
    }
}
