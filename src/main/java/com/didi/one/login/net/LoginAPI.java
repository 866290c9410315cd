/*
 * Holds process-wide, mutable base URLs and endpoint path strings for the login services, plus a
 * test flag. Static calls switch environments. runTest moves the passport, common, XJ and KD URLs
 * to test hosts, but only when a listener reports Undefine. kdRunTest and kdRunStable change just
 * the KD URL. isTestNow reports the test flag and, in PreRelease, also rewrites the passport URL.
 * Nothing here is synchronized, so the order of calls decides what the getters return.
 */
package com.didi.one.login.net;

import android.util.Log;

public class LoginAPI {

    /**
     * Only setDebugMode and runTest change this flag, and both set it to true; no shown call
     * resets it.
     */
    private static boolean isTest = false;

    /**
     * Starts at 0. It becomes 2 after setDebugMode or 1 after setDevModeListener, and the later of
     * the two calls wins. Only the dev-mode value changes what isTestNow returns.
     */
    private static int sType = 0;
    private static DevModeListener sDevModeListener = null;

    private static final int TYPE_DEV_MODE = 1;
    private static final int TYPE_DEBUG = 2;

    public static final String API_SERVER_CODE = "getloginsms";
    public static final String API_GET_CODE = "login/smsMt";
    public static final String TEST_API_GET_CODE = "user/smsMt";
    public static final String API_GET_TOKEN = "login/sms";
    public static final String API_GET_TMP_TOKEN = "login/getTTicket";
    public static final String API_GET_PROFILE = "passenger/getprofile";
    public static final String API_LOGIN = "passenger/login";
    public static final String API_LOGIN_OUT = "login/logout";

    public static final String API_GET_KD_TOKEN = "gateway";

    /**
     * Base URL of Passport on product.
     */
    public static final String BASE_PASSPORT_URL = "https://login.example/passport";

    public static final String BASE_CAPTCHA_URL = "https://captcha.example/risk-pic/verification-code/img/create-get.htm";

    /**
     * Base URL of Passport on test.
     */
    public static final String TEST_PASSPORT_URL = "http://login-test.example/passport";

    /**
     * Base URL of Common on product.
     */
    public static final String BASE_COMMON_URL = "https://common.example";

    /** Base URL of XJ on product. */
    public static final String BASE_XJ_URL = "https://sms.example";

    private static String sBaseKDURL = "https://kd.example";
    public static final String TEST_CAPTCHA_URL = "http://captcha-test.example/risk-pic/verification-code/img/create-get.htm";

    /** Base URL of Common on test. */
    public static final String TEST_COMMON_URL = "http://common-test.example/qa";

    public static final String TEST_XJ_URL = "http://login-test.example/";

    /**
     * The current URLs start at production values. sKdURL copies sBaseKDURL once, at class init.
     */
    private static String sPassportURL = BASE_PASSPORT_URL;
    private static String sCommonURL = BASE_COMMON_URL;
    private static String sXjURL = BASE_XJ_URL;
    private static String sKdURL = sBaseKDURL;

    private static String sTestKDURL = "https://kd-test.example:9002";

    private static String sCaptchaURL = BASE_CAPTCHA_URL;

    /** url of taxi service term to web page */
    public static String TAXI_SERVICE_TERM_WEB_URL = "http://static.example/webapp/pages/service-items.html";

    public static void setCommonAPI(String api) {
    }

    public static void setDebugMode() {
        sType = TYPE_DEBUG;
        isTest = true;
    }

    public static void setDevModeListener(DevModeListener listener) {
        sDevModeListener = listener;
        sType = TYPE_DEV_MODE;
    }

    /**
     * Needs setDevModeListener first. With no listener, or with any mode other than Undefine, no
     * URL changes. The captcha URL is never switched here.
     */
    public static void runTest() {
        if (sDevModeListener != null && sDevModeListener.getDevMode() == DevModeListener.LoginEnvironment.Undefine) {
            sPassportURL = TEST_PASSPORT_URL;
            sCommonURL = TEST_COMMON_URL;
            sXjURL = TEST_XJ_URL;
            sKdURL = sTestKDURL;
            isTest = true;
        }
    }

    /**
     * Touches only the KD URL; the passport, common and XJ URLs and isTest stay as they are.
     */
    public static void kdRunTest() {
        sKdURL = sTestKDURL;
    }

    public static void kdRunStable() {
        sKdURL = sBaseKDURL;
    }

    /**
     * Returns isTest except in dev mode with a listener. There, Release gives false, Debug gives
     * true, and PreRelease gives false and also rewrites the passport URL. getDevMode is asked up
     * to four times, so a listener whose answer changes between calls can fall through to the
     * final else.
     */
    public static boolean isTestNow() {
        if (sType == TYPE_DEV_MODE) {
            if (sDevModeListener != null) {
                if (sDevModeListener.getDevMode() == DevModeListener.LoginEnvironment.Release) {
                    return false;
                } else if (sDevModeListener.getDevMode() == DevModeListener.LoginEnvironment.Debug) {
                    return true;
                } else if (sDevModeListener.getDevMode() == DevModeListener.LoginEnvironment.Undefine) {
                    return isTest;
                } else if (sDevModeListener.getDevMode() == DevModeListener.LoginEnvironment.PreRelease) {
                    // This side effect is not undone by any shown call. Example: in PreRelease
                    // mode, calling isTestNow returns false, and afterwards getPassportURL returns
                    // the pre-release passport host instead of the production one.
                    Log.d("LoginStore", "====== change to pre release mode =====");
                    sPassportURL = "https://login-pre.example/passport";
                    Log.d("LoginStore", "====== " + sPassportURL + " =====");
                    return false;
                } else {
                    return isTest;
                }
            } else {
                return isTest;
            }
        } else if (sType == TYPE_DEBUG) {
            return isTest;
        } else {
            return isTest;
        }
    }

    public static void setCommonURL(String url) {
        sCommonURL = url;
    }

    public static String getPassportURL() {
        return sPassportURL;
    }

    public static String getCommonURL() {
        return sCommonURL;
    }

    public static String getXjURL() {
        return sXjURL;
    }

    public static String getKdURL() {
        return sKdURL;
    }

    public static String getTestKDURL() {
        return sTestKDURL;
    }

    public static String getBaseKDURL() {
        return sBaseKDURL;
    }

    /**
     * Changes only the value that kdRunStable copies in. The current KD URL stays the same until
     * kdRunStable runs.
     */
    public static void setBaseKDURL(String url) {
        sBaseKDURL = url;
    }

    public static void setTestKDURL(String url) {
        sTestKDURL = url;
    }

    public static String getCaptchaURL() {
        return sCaptchaURL;
    }

    public static void setCaptchaURL(String url) {
        sCaptchaURL = url;
    }
}
