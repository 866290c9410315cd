/*
 * Reports analytics events through trackEvent and adds common attributes to each one. The string
 * constants are the parameter keys and event ids that callers pass in. sendEvent drops events
 * without an id and supplies an empty map when none is given. appendCommonAttrs then writes the
 * role and SDK version keys into that map before it is submitted.
 */
package com.didi.one.login.util;

import android.text.TextUtils;

import com.didi.one.login.store.LoginStore;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Omega Util
 */
public class OmegaUtil {
    /**
     * common_key
     */
    public static final String KEY_ROLE = "role";
    /**
     * Keys other than role and sdk_version are filled in by callers; appendCommonAttrs sets only
     * those two.
     */
    public static final String KEY_REASON = "reason";
    public static final String KEY_FROM = "from";
    public static final String KEY_STATUS = "status";
    public static final String KEY_SDK_VERSION = "sdk_version";

    /**
     * common_event
     */
    public static final String LOGNP_KNOW_CK = "lognp_know_ck";
    /**
     * Each value is the event id sent as-is, so changing a value changes which event is recorded,
     * while the Java names can change freely.
     */
    public static final String LOGNP_TAB_SW = "lognp_tab_sw";
    public static final String TONE_D_X_FULLLOGIN_CLEAR_CK = "tone_d_x_fulllogin_clear_ck";
    public static final String TONE_D_X_FULLLOGIN_FOGET_CK = "tone_d_x_fulllogin_foget_ck";
    public static final String TONE_D_X_FULLTEXT_RESEND_CK = "tone_d_x_fulltext_resend_ck";
    public static final String TONE_D_X_FULLTEXT_CALLBACK_CK = "tone_d_x_fulltext_callback_ck";
    public static final String TONE_D_X_FULLTEXT_NOREC_CK = "tone_d_x_fulltext_norec_ck";
    public static final String TONE_D_X_FULLTEXT_BACK_CK = "tone_d_x_fulltext_back_ck";
    public static final String TONE_D_X_FULLCODE_CALLBACK_CK = "tone_d_x_fullcode_callback_ck";
    public static final String TONE_D_X_FULLCODE_REFRESH_CK = "tone_d_x_fullcode_refresh_ck";
    public static final String TONE_D_X_FULLCODE_BACK_CK = "tone_d_x_fullcode_back_ck";
    public static final String TONE_D_X_SETPSPT_CLEAR_CK = "tone_d_x_setpspt_clear_ck";
    public static final String TONE_D_X_SETPSPT_OK_CK = "tone_d_x_setpspt_ok_ck";
    public static final String TONE_D_X_PSPT_FULLLOGIN_SW = "tone_d_x_pspt_fulllogin_sw";
    public static final String TONE_D_X_FGTPSPT_VERIFY_CK = "tone_d_x_fgtpspt_verify_ck";
    public static final String TONE_D_X_FULLLOGIN_LOGIN_OK = "tone_d_x_fulllogin_login_ck";
    public static final String TONE_D_X_FULLLOGIN_CODE_SW = "tone_d_x_fulllogin_code_sw";
    public static final String TONE_D_X_FULLCODE_TEXT_SW = "tone_d_x_fullcode_text_sw";
    public static final String SAFE_PHONE_CK = "safe_phone_ck";
    public static final String SAFE_LOGOFF_CK = "safe_logoff_ck";
    public static final String PHONE_TAB_SW = "phone_tab_sw";
    public static final String PHONE_CHANGE_CK = "phone_change_ck";
    public static final String OFFMESCODE_TAB_SW = "offmescode_tab_sw";
    public static final String OFFMESCODE_OFF_CK = "offmescode_off_ck";
    public static final String OFFMESCODE_GET_CK = "offmescode_get_ck";
    public static final String OFFMESCODE_AGAIN_CK = "offmescode_again_ck";
    public static final String OFFCODE_POPUP_SW = "offcode_popup_sw";
    public static final String OFFCODE_CLOSE_CK = "offcode_close_ck";
    public static final String LOGOFF_TAB_SW = "logoff_tab_sw";
    public static final String LOGOFF_LOGOFF_CK = "logoff_logoff_ck";
    public static final String LOGOFFSUC_POPUP_SW = "logoffsuc_popup_sw";
    public static final String LOGOFFNO_FAIL_SW = "logoffno_fail_sw";
    public static final String CONLOGOFF_POPUP_SW = "conlogoff_popup_sw";
    public static final String CONLOGOFF_OK_CK = "conlogoff_ok_ck";
    public static final String CONLOGOFF_CANCEL_CK = "conlogoff_cancel_ck";
    public static final String CHPHONE_POPUP_SW = "chphone_popup_sw";
    public static final String CHPHONE_NEXT_CK = "chphone_next_ck";

    /**
     * 上报事件
     *
     * @param omegaId omega id
     * @param params  Omega params
     */
    public static void sendEvent(String omegaId, Map<String, Object> params) {
        // A null or empty id returns before anything is tracked.
        if (TextUtils.isEmpty(omegaId)) {
            return;
        }
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        // The caller's own map is modified, so after this call it holds role and sdk_version,
        // replacing any values already under those keys.
        appendCommonAttrs(params);
        OmegaSDK.trackEvent(omegaId, params);
    }

    /**
     * 上报事件
     *
     * @param omegaId omega id
     */
    public static void sendEvent(String omegaId) {
        // A new map is passed each time, so only the common attributes are sent.
        sendEvent(omegaId, new HashMap<String, Object>());
    }

    /**
     * append common attrs
     */
    public static void appendCommonAttrs(Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        // The role is read from the login store at the moment the event is sent.
        params.put(KEY_ROLE, LoginStore.getInstance().getRole());
        // The SDK version key is present in every map that passes through here.
        params.put(KEY_SDK_VERSION, "");
    }
}
