/*
 * Holds the event-name strings that OmegaHelper passes to OmegaSDK.trackEvent, one constant per
 * tracked event. Most of them come in CAPTAIN, MANAGER and DRIVER variants of the same event, and
 * OmegaHelper picks one of the three from the logged-in user's type. The rest are single events
 * sent the same way whatever the role.
 */
package com.didichuxing.supervise.sdk.omega;

/**
 * Only the string values reach OmegaSDK, so renaming a constant changes nothing that is reported,
 * while editing a value changes the event key. Because these are static final String constants,
 * Java inlines them into the classes that use them, so those classes must be recompiled after a
 * value changes.
 */
public class OmegaConfig {

    /**
     * 安静升级弹窗确定按钮点击量
     */
    public static final String SILENTUP_CONFIRM_CK = "cici_silentup_confirm_ck";

    /**
     * 分享渠道点击
     */
    public static final String ABOUT_SHARECHANNEL = "cici_about_sharechannel";

    /**
     * 分享url点击量
     */
    public static final String ABOUT_SHARE_CK = "cici_about_share_ck";

    /**
     * 作业仪表点击
     */
    public static final String CAPTAIN_INSTRUMENT_SW = "cici_captain_instrument_sw";

    /**
     * 司机仪表点击
     */
    public static final String DRIVER_INSTRUMENT_SW = "cici_driver_instrument_sw";

    /**
     * 运维仪表点击
     */
    public static final String MANAGER_INSTRUMENT_SW = "cici_manager_instrument_sw";

    /**
     * 作业个人中心点击
     */
    public static final String CAPTAIN_PERSONALCENTER_SW = "cici_captain_personalcenter_sw";

    /**
     * 司机个人中心点击
     */
    public static final String DRIVER_PERSONALCENTER_SW = "cici_driver_personalcenter_sw";

    /**
     * 运维个人中心点击
     */
    public static final String MANAGER_PERSONALCENTER_SW = "cici_manager_personalcenter_sw";

    /**
     * 作业任务点击
     */
    public static final String CAPTAIN_MISSION_SW = "cici_captain_mission_sw";

    /**
     * 司机任务点击
     */
    public static final String DRIVER_MISSION_SW = "cici_driver_mission_sw";

    /**
     * 运维任务点击
     */
    public static final String MANAGER_MISSION_SW = "cici_manager_mission_sw";

    /**
     * 作业 个人资料 点击
     */
    public static final String CAPTAIN_PERSONALDATA_SW = "cici_captain_data_sw";

    /**
     * 司机 个人资料 点击
     */
    public static final String DRIVER_PERSONALDATA_SW = "cici_driver_personaldata_sw";

    /**
     * 运维 个人资料 点击
     */
    public static final String MANAGER_PERSONALDATA_SW = "cici_manager_personaldata_sw";

    /**
     * 作业 个人资料 --> 团队资料 点击 量
     */
    public static final String CAPTAIN_GROUPDATA_CK = "cici_captain_groupdata_ck";

    /**
     * 作业 个人资料 --> 个人资料 点击 量
     */
    public static final String CAPTAIN_PERSONALDATA_CK = "cici_captain_personaldata_ck";

    /**
     * 运维 手动输入手机号 点击量
     */
    public static final String MANAGER_INPUTPHONE_CK = "cici_manager_inputphone_ck";

}
