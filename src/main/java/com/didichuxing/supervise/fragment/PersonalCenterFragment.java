/*
 * Builds the personal-center screen, whose rows and labels depend on the logged-in user's type.
 * onViewCreated binds the row views and registers this fragment as their click listener. Each time
 * the fragment is shown, onShown refreshes the user info, recommend row, avatar and About badge,
 * so it relies on the fields already being bound. For drivers, a status request caches the
 * returned driver tag and then reapplies the verify-row layout when the reply arrives. Clicks open
 * H5 pages through startFragment, confirm logout and post an exit event, or call the team leader.
 */
package com.didichuxing.supervise.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlaren.config.ConfigHelper;
import com.torlaren.fragment.MIntent;
import com.torlaren.fragment.MasterFragment;
import com.torlaren.logging.FLog;
import com.torlaren.utils.AppUtil;
import com.torlaren.utils.JsonUtil;
import com.torlaren.utils.PhoneCallUtil;
import com.torlaren.utils.permission.PermissionReqListener;
import com.torlaren.utils.permission.PermissionUtils;
import com.torlaren.vgt.KopBaseConfig;
import com.torlaren.vgt.mapping.GetVerifyStatusReq;
import com.torlaren.vgt.mapping.GetVerifyStatusResp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.supervise.R;
import com.didichuxing.supervise.login.CombineUserInfo;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.main.AppHelper;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.didichuxing.supervise.main.SuperviseApp;
import com.didichuxing.supervise.webload.JsOpenH5Fragment;
import com.didichuxing.supervise.webload.PersonalH5Fragment;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

public class PersonalCenterFragment extends MasterFragment implements View.OnClickListener {
    // 查看资格展示城市
    public static final String DRIVER_CERTIFICATE_CITY_CONFIG = "driver_certificate_city_config";
    // 推荐有奖展示城市
    public static final String DRIVER_RECOMMEND_CITY_CONFIG = "recommend_award_city_config";
    /**
     * Badge on the About row, visible while the installed version code is higher than the version
     * code last stored through AppHelper.
     */
    private ImageView aboutDot;
    private TextView userName;
    private TextView userType;
    private TextView appVersion;
    private TextView leaderName;
    private TextView groupName;
    private TextView memberGroupName;
    private TextView mentorName;
    private CircleImageView imageView;
    private View rlAbout;
    private View rlRecommend;
    private View rlVerify;
    private View lawView;
    /**
     * Shown only for drivers with a non-empty group name, and it gets its click listener only in
     * that case, so tapping it calls the leader's phone.
     */
    private View rlLeader; // 带队长条预览
    private View rlMember; // 小队长
    private View rlMentor; // 师傅介绍

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Child views are looked up inside their own row view, so each name field belongs to the
        // row that holds it.
        rlMember = view.findViewById(R.id.group_view);
        rlMember.setOnClickListener(this);
        memberGroupName = rlMember.findViewById(R.id.group_name);

        rlMentor = view.findViewById(R.id.mentor_view);
        rlMentor.setOnClickListener(this);
        mentorName = rlMentor.findViewById(R.id.mentor_name);

        View logoutView = view.findViewById(R.id.exit_view);
        logoutView.setOnClickListener(this);

        rlLeader = view.findViewById(R.id.rly_leader);
        leaderName = rlLeader.findViewById(R.id.tv_leader_name);
        groupName = rlLeader.findViewById(R.id.tv_group_name);

        rlRecommend = view.findViewById(R.id.rl_recommend);
        rlRecommend.setOnClickListener(this);

        rlVerify = view.findViewById(R.id.rl_verify);
        rlVerify.setOnClickListener(this);

        rlAbout = view.findViewById(R.id.rl_about);
        rlAbout.setOnClickListener(this);
        aboutDot = rlAbout.findViewById(R.id.about_dot);
        appVersion = rlAbout.findViewById(R.id.tv_version);

        lawView = view.findViewById(R.id.law);
        lawView.setOnClickListener(this);

        userName = view.findViewById(R.id.user_name);
        userType = view.findViewById(R.id.user_type);

        imageView = view.findViewById(R.id.profile_image);
        imageView.setOnClickListener(this);
    }



    /**
     * Chooses the display name and row visibility from the user type. The name falls back to the
     * unknown-name string when the type-specific name is empty; for example, a leader with an
     * empty leaderName shows that fallback. A type matching none of the three branches leaves
     * userType and the leader and member rows as they were, but still sets the name and mentor
     * row.
     */
    private void initUserInfo() {
        CombineUserInfo userInfo = LoginHelper.getInstance().getUserInfo();
        String name = getString(R.string.unknow_name);
        if (userInfo.userType == LoginHelper.TYPE_LEADER) {
            userType.setText(R.string.didi_leader);
            if (!TextUtils.isEmpty(userInfo.leaderName)) {
                name = userInfo.leaderName;
            }
            rlLeader.setVisibility(View.GONE);
            rlMember.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(userInfo.groupName)) {
                memberGroupName.setText(String.format(getResources().getString(R.string.member_name), userInfo.groupName));
            }
        } else if (userInfo.userType == LoginHelper.TYPE_SUPERVISER) {
            userType.setText(R.string.didi_supervise);
            rlLeader.setVisibility(View.GONE);
            rlMember.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(userInfo.superviseName)) {
                name = userInfo.superviseName;
            }
        } else if (userInfo.userType == LoginHelper.TYPE_DRIVER) {
            // Runs before the leader row is handled below: it may hide rlLeader from the cached
            // tag, and the lines below then show it again when groupName is non-empty. The
            // asynchronous reply can hide it once more.
            initVerifyInfo();
            if (!TextUtils.isEmpty(userInfo.driverName)) {
                name = userInfo.driverName;
            }
            if (!TextUtils.isEmpty(userInfo.groupName)) {
                rlLeader.setVisibility(View.VISIBLE);
                // The leader name is formatted even when it is empty, so only the group name
                // decides whether this row appears.
                leaderName.setText(String.format(getResources().getString(R.string.leader_name), userInfo.leaderName));
                groupName.setText(userInfo.groupName);
                rlLeader.setOnClickListener(this);
            }
            rlMember.setVisibility(View.GONE);
        }
        userName.setText(name);
        // The mentor row is hidden when there is no mentor text; a non-empty text only sets the
        // label and does not change visibility.
        if (!TextUtils.isEmpty(userInfo.mentorInfoText)) {
            mentorName.setText(userInfo.mentorInfoText);
        } else {
            rlMentor.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the avatar only when a URL is present; otherwise the image from the layout stays.
     * While loading or after a failure, ic_profile is shown.
     */
    private void initProfileImage() {
        String headImgUrl = LoginHelper.getInstance().getUserInfo().headImgUrl;
        if (!TextUtils.isEmpty(headImgUrl)) {
            Glide.with(getMasterActivity()).load(headImgUrl)
                    .placeholder(R.mipmap.ic_profile)
                    .error(R.mipmap.ic_profile)
                    .into(imageView);
        }
    }

    private void initAbout() {
        // For example, a stored code of 10 and an installed code of 12 show the dot and the
        // version name. Tapping the About row stores 12, so the next check takes the else branch.
        if (AppHelper.getAppVersion() < AppUtil.getVersionCode(getMasterActivity())) {
            aboutDot.setVisibility(View.VISIBLE);
            appVersion.setVisibility(View.VISIBLE);
            appVersion.setText(String.format(getResources().getString(R.string.app_version),
                    AppUtil.getVersionName(getMasterActivity())));
        } else {
            aboutDot.setVisibility(View.GONE);
            appVersion.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every show, so driver status is re-requested each time. The host's business
     * interface is fetched from the extension manager under "extension_key_biz" and cast before
     * the navigation bar is shown.
     */
    @Override
    public void onShown() {
        super.onShown();
        IActivity bizIActivity = (IActivity) getMasterActivity().getExtensionManager().getObject(
                "extension_key_biz");
        bizIActivity.showNavigationBar();
        initUserInfo();
        initRecommend();
        initProfileImage();
        initAbout();
    }

    // 请求资格认证信息
    private void initVerifyInfo() {
        // Both views start hidden, so they stay hidden when the toggle is off until the network
        // reply changes them.
        rlVerify.setVisibility(View.GONE);
        userType.setVisibility(View.GONE);
        // When the toggle is on, the cached driver tag, or -1 if none is stored, gives an
        // immediate layout before the request returns. Tag 13 shows the verified label; any other
        // value shows the verify entry and hides the leader row.
        boolean showVerify = Apollo.getToggle(DRIVER_CERTIFICATE_CITY_CONFIG).allow();
        if (showVerify) {
            int tag = ConfigHelper.getAppConfig(SuperviseApp.appContext).getInt(
                    "key_driver_tag", -1);
            if (tag == 13) {
                rlVerify.setVisibility(View.GONE);
                userType.setVisibility(View.VISIBLE);
                userType.setText(R.string.didi_verify_driver);
            } else {
                rlVerify.setVisibility(View.VISIBLE);
                rlLeader.setVisibility(View.GONE);
                userType.setVisibility(View.GONE);
            }
        }
        // Sent whether or not the toggle allows the row; the flag only decides whether the reply
        // may show the verify entry.
        requestVerification(showVerify);
    }


    /**
     * On a reply with a non-null driverTag, the tag is saved under the same key that
     * initVerifyInfo reads, and the same layout rules are applied again. Tag 13 shows the verified
     * label even when showVerify is false, because that branch does not check the flag.
     */
    private void requestVerification(final boolean showVerify) {
        GetVerifyStatusReq req = new GetVerifyStatusReq(new Response.Listener<GetVerifyStatusResp>() {
            @Override
            public void onResponse(GetVerifyStatusResp response) {
                FLog.i(JsonUtil.jsonFromObject(response));
                // A null reply or tag leaves the cache and the views as initVerifyInfo set them.
                if (response != null && response.driverTag != null) {
                    ConfigHelper.getAppConfig(SuperviseApp.appContext).saveInt(
                            "key_driver_tag", response.driverTag);
                    if (response.driverTag == 13) {
                        rlVerify.setVisibility(View.GONE);
                        userType.setVisibility(View.VISIBLE);
                        userType.setText(R.string.didi_verify_driver);
                    } else {
                        if (showVerify) {
                            rlVerify.setVisibility(View.VISIBLE);
                        } else {
                            rlVerify.setVisibility(View.GONE);
                        }
                        rlLeader.setVisibility(View.GONE);
                        userType.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, so the layout built from the cached tag stays on
                // screen.
                FLog.e(error.getMessage());
            }
        }, new KopBaseConfig());
        try {
            // A uid that cannot be parsed is only logged by the catch, and the request is still
            // sent without driverId being set here.
            req.driverId = Long.parseLong(LoginHelper.getInstance().getUserInfo().uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        req.send();
    }

    private void initRecommend() {
        // Read again on each show, so a change in the remote toggle takes effect the next time the
        // screen appears.
        boolean showRecommend = Apollo.getToggle(DRIVER_RECOMMEND_CITY_CONFIG).allow();
        if (showRecommend) {
            rlRecommend.setVisibility(View.VISIBLE);
        } else {
            rlRecommend.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_view:
                // Only the positive button posts the exit event, with a reason string; the
                // negative button has no listener and just closes the dialog.
                new AlertDialog.Builder(getContext()).setTitle("提示").setMessage("退出登录后收不到推送消息，确认要退出登录吗？")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventBus.getDefault().post(SuperviseActivity.EVENT_EXIT, "exit from login");
                            }
                        }).setNegativeButton("取消", null).create().show();
                break;
            case R.id.law:
                // The law page uses the same tag as the version-detail page.
                startFragment(TagConfig.TAG_VERSION_DETAIL, JsOpenH5Fragment.class, BundleFactory.createLawBundle());
                break;
            case R.id.group_view:
                startFragment(TagConfig.TAG_PERSONAL, PersonalH5Fragment.class, BundleFactory.createGroupBundle());
                break;
            case R.id.rl_recommend:
                startFragment(TagConfig.TAG_RECOMMEND, JsOpenH5Fragment.class, BundleFactory.createRecommendBundle());
                break;
            case R.id.rl_verify:
                startFragment(TagConfig.TAG_VERIFY, JsOpenH5Fragment.class, BundleFactory.createVerifyBundle());
                break;
            case R.id.rl_about:
                // Storing the installed version code makes the next initAbout hide the badge. The
                // views are also hidden here, so the change shows at once, and the navigation is
                // refreshed afterwards.
                AppHelper.setAppVersion(AppUtil.getVersionCode(getMasterActivity()));
                aboutDot.setVisibility(View.GONE);
                appVersion.setVisibility(View.GONE);
                startFragment(TagConfig.TAG_VERSION_DETAIL, JsOpenH5Fragment.class,
                        BundleFactory.createVersionDetailBundle());
                IActivity bizIActivity = (IActivity) getMasterActivity().getExtensionManager().getObject(
                        "extension_key_biz");
                bizIActivity.refreshNavigation();
                break;
            case R.id.rly_leader:
                // Captured as final so the permission callbacks can read the leader's phone
                // number. If the permission is granted, a direct call is placed; otherwise the
                // code falls back to jumpToDial.
                final CombineUserInfo info = LoginHelper.getInstance().getUserInfo();
                PermissionUtils.requestPermission(getContext(), new String[]{Manifest.permission.CALL_PHONE}, new PermissionReqListener() {
                    @Override
                    @SuppressLint("MissingPermission")
                    public void onAllGranted() {
                        PhoneCallUtil.jumpToCall(getContext(), info.leaderPhone);
                    }

                    @Override
                    public void onNotAllGranted(boolean[] result) {
                        PhoneCallUtil.jumpToDial(getContext(), info.leaderPhone);

                    }
                });
                break;
            case R.id.mentor_view:
                CombineUserInfo userInfo = LoginHelper.getInstance().getUserInfo();
                // Does nothing when there is no user info or no mentor URL; otherwise the group
                // bundle is built around that URL.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.mentorInfoUrl)) {
                    startFragment(TagConfig.TAG_PERSONAL, PersonalH5Fragment.class, BundleFactory.createGroupBundle(userInfo.mentorInfoUrl));
                }
                break;
            default:break;
        }
    }

    /**
     * Builds the fragment intent from the tag and class, then merges the bundle into its extras. A
     * null bundle starts the fragment with no added extras.
     */
    private void startFragment(String tag, Class<? extends MasterFragment> clazz, Bundle bundle) {
        MIntent mIntent = new MIntent.Builder()
                .setTag(tag)
                .setClass(clazz)
                .build();
        if (bundle != null) {
            mIntent.getExtras().putAll(bundle);
        }
        getMasterActivity().startFragment(mIntent);
    }
}
