/*
 * Wraps OmegaSDK.trackEvent so that screens report analytics with one static call, and takes every
 * event name from OmegaConfig. The role-dependent methods read the current user's type from
 * LoginHelper at call time and map it to the matching per-role event. The other methods send a
 * fixed event, and sharechannelTrackEvent also attaches an attribute map.
 */
package com.didichuxing.supervise.sdk.omega;

import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.didichuxing.supervise.login.LoginHelper;

import java.util.HashMap;
import java.util.Map;

public class OmegaHelper {

    /**
     * 安静升级弹窗确定按钮点击量
     */
    public static void silentupTrackEvent() {
        OmegaSDK.trackEvent(OmegaConfig.SILENTUP_CONFIRM_CK);
    }

    /**
     * 分享渠道点击
     */
    public static void sharechannelTrackEvent(int flag_wx) {
        // The map becomes the event's custom attributes. The int is boxed and stored under the key
        // "channel", so passing 1 reports channel=1.
        Map<String, Object> customSlot = new HashMap<String, Object>();
        customSlot.put("channel", flag_wx);
        OmegaSDK.trackEvent(OmegaConfig.ABOUT_SHARECHANNEL, customSlot);
    }

    /**
     * 分享url点击量
     */
    public static void aboutShareCk() {
        OmegaSDK.trackEvent(OmegaConfig.ABOUT_SHARE_CK);
    }

    /**
     * 三种类型的仪表页点击量
     * userType: 1 作业, 2 运维, 3 司机
     */
    public static void instrumentTrackEvent() {
        // TYPE_LEADER maps to the CAPTAIN event, TYPE_SUPERVISER to the MANAGER event and
        // TYPE_DRIVER to the DRIVER event. A user type that matches none of the three cases sends
        // no event at all. The same mapping is repeated in the three methods below, so any new
        // user type has to be added to all four switches.
        switch (LoginHelper.getInstance().getUserInfo().userType) {
            case LoginHelper.TYPE_LEADER:
                OmegaSDK.trackEvent(OmegaConfig.CAPTAIN_INSTRUMENT_SW);
                break;
            case LoginHelper.TYPE_SUPERVISER:
                OmegaSDK.trackEvent(OmegaConfig.MANAGER_INSTRUMENT_SW);
                break;
            case LoginHelper.TYPE_DRIVER:
                OmegaSDK.trackEvent(OmegaConfig.DRIVER_INSTRUMENT_SW);
                break;
        }
    }

    /**
     * 用户身份为3种时，进入个人中心的点击量
     */
    public static void personalcenterTrackEvent() {
        switch (LoginHelper.getInstance().getUserInfo().userType) {
            case LoginHelper.TYPE_LEADER:
                OmegaSDK.trackEvent(OmegaConfig.CAPTAIN_PERSONALCENTER_SW);
                break;
            case LoginHelper.TYPE_SUPERVISER:
                OmegaSDK.trackEvent(OmegaConfig.MANAGER_PERSONALCENTER_SW);
                break;
            case LoginHelper.TYPE_DRIVER:
                OmegaSDK.trackEvent(OmegaConfig.DRIVER_PERSONALCENTER_SW);
                break;
        }
    }

    /**
     * 用户身份为3种时，进入任务网页的点击
     */
    public static void missionTrackEvent() {
        switch (LoginHelper.getInstance().getUserInfo().userType) {
            case LoginHelper.TYPE_LEADER:
                OmegaSDK.trackEvent(OmegaConfig.CAPTAIN_MISSION_SW);
                break;
            case LoginHelper.TYPE_SUPERVISER:
                OmegaSDK.trackEvent(OmegaConfig.MANAGER_MISSION_SW);
                break;
            case LoginHelper.TYPE_DRIVER:
                OmegaSDK.trackEvent(OmegaConfig.DRIVER_MISSION_SW);
                break;
        }
    }

    /**
     * 用户身份为3种时，进入个人资料的点击
     */
    public static void personaldataTrackEvent() {
        switch (LoginHelper.getInstance().getUserInfo().userType) {
            case LoginHelper.TYPE_LEADER:
                OmegaSDK.trackEvent(OmegaConfig.CAPTAIN_PERSONALDATA_SW);
                break;
            case LoginHelper.TYPE_SUPERVISER:
                OmegaSDK.trackEvent(OmegaConfig.MANAGER_PERSONALDATA_SW);
                break;
            case LoginHelper.TYPE_DRIVER:
                OmegaSDK.trackEvent(OmegaConfig.DRIVER_PERSONALDATA_SW);
                break;
        }
    }

    /**
     * 进入个人资料 -->团队资料 点击量
     */
    public static void captainGroupDataTrackEvent() {
        // Unlike the switch-based methods, this method and the next one report the
        // CAPTAIN-prefixed event whatever the current user type is.
        OmegaSDK.trackEvent(OmegaConfig.CAPTAIN_GROUPDATA_CK);
    }

    /**
     * 进入个人资料 -->个人资料 点击量
     */
    public static void captainPersonDataTrackEvent() {
        OmegaSDK.trackEvent(OmegaConfig.CAPTAIN_PERSONALDATA_CK);
    }

    /**
     * 点击手动输入手机号 点击量
     */
    public static void managerInputphoneTrackEvent() {
        OmegaSDK.trackEvent(OmegaConfig.MANAGER_INPUTPHONE_CK);
    }
}
