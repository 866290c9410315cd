/*
 * Keeps the login session for the app and sends every passport, SMS-code, server-code and captcha
 * request. Session values such as the ticket, uid, pid, role, pop and phone are kept in the
 * BaseStore cache under the CACHE_KEY constants, and are read back through getInnerString, which
 * accepts either a String or raw bytes. Each request method builds an RpcService callback, creates
 * the RPC service instances on first use, and sends through the test or the production instance
 * depending on LoginAPI.isTestNow(). Login-type responses write the returned ticket and ids into
 * the cache before the caller's listener runs, and most callbacks hand the result to the UI
 * thread. setContext must be called before the first getInstance, because the singleton captures
 * the static context when it is built.
 */
package com.didi.one.login.store;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.didi.one.login.io.BitmapDeserializer;
import com.didi.one.login.log.TraceUtil;
import com.didi.one.login.model.CaptchaGetParam;
import com.didi.one.login.model.CaptchaVerifyParam;
import com.didi.one.login.model.DriverResetPasswordParam;
import com.didi.one.login.model.ErrorNum;
import com.didi.one.login.model.GetCodeParam;
import com.didi.one.login.model.GetKeeperParam;
import com.didi.one.login.model.GetPublicKeyParam;
import com.didi.one.login.model.GetServerCode4Test;
import com.didi.one.login.model.GetServerCodeParam;
import com.didi.one.login.model.GetTokenParamV2;
import com.didi.one.login.model.IdentityAuthParam;
import com.didi.one.login.model.PasswordParam;
import com.didi.one.login.model.PasswordVerifyParam;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.model.SetPasswordParam;
import com.didi.one.login.model.UserInfo;
import com.didi.one.login.net.LoginAPI;
import com.didi.one.login.net.LoginNet;
import com.didi.one.login.util.SignatureHelper;
import com.didi.sdk.store.BaseStore;
import com.didi.sdk.store.util.ParcelableUtil;
import com.didi.sdk.util.TextUtil;
import com.didi.sdk.util.UiThreadHandler;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.RpcServiceFactory;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Process-wide singleton over a named BaseStore. The public getters and setters read and write
 * cache entries, while the request methods fill those same entries from server responses, so a
 * value read here may have been written by an earlier network callback.
 */
public class LoginStore extends BaseStore {

    public static final String TAG = "LoginStore";

    /**
     * Static, so one context serves all cache reads and writes and the RPC factory. It stays null
     * until setContext runs.
     */
    private static Context mContext;

    public static final String CACHE_KEY_TOKEN = "Token";
    public static final String CACHE_KEY_TOKEN_REFRESH_TIME = "token_refresh_time";
    public static final String CACHE_KEY_USER_INFO = "UserInfo";
    public static final String CACHE_KEY_POP = "pop";
    public static final String CACHE_KEY_SKIP = "skip";
    public static final String CACHE_KEY_UID = "uid";
    public static final String CACHE_KEY_PID = "pid";
    public static final String CACHE_KEY_KD_UID = "kd_uid";
    public static final String CACHE_KEY_KD_TOKEN = "kd_token";
    public static final String CACHE_KEY_KD_PID = "kd_pid";
    public static final String CACHE_TMP_TOKEN = "tmp_token";
    public static final String CACHE_TMP_TOKEN_LAST_TIME = "tmp_token_last_time";
    public static final String CACHE_KEY_ROLE = "role";
    public static final String CACHE_KEY_DOUBLE_IDENTITY = "double_identity";

    public static final String CACHE_KEY_PHONE = "phone";
    public static final String CACHE_KEY_COUNTRY_CODE = "country_code";
    public static final String CACHE_KEY_LOC_COUNTRY = "loc_country";
    public static final String CACHE_KEY_LNG = "lng";
    public static final String CACHE_KEY_LAT = "lat";
    public static final String CACHE_KEY_PASSWORD = "password";
    public static final String CACHE_KEY_IS_LAW_CHECKED = "is_law_checked";
    public static final String CACHE_KEY_IS_SET_PASSWORD = "is_set_password";

    public static final String CACHE_KEY_GW = "gw";
    public static final String CACHE_KEY_USER_TYPE = "usertype";

    public static final String CACHE_KEY_PUBKEY = "pubkey";
    public static final String CACHE_KEY_RSAKEY = "rsakey";

    public static final String CACHE_KEY_SOURCE = "source";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile LoginStore mLoginStore;
    /**
     * Held only in memory. Unlike the cached keys, it resets to 0 whenever the process restarts.
     */
    private int source = 0;
    private String originId = "1";
    /**
     * Every service field below stays null until lazyloadPassportService or lazyloadXJService
     * fills it, so each request path calls the lazy loader before it touches a service.
     */
    private LoginNet.PassportService passportService;
    private LoginNet.PassportService passportService4test;
    /**
     * The short-timeout pair is used only by loginOut(listener). The other passport pair carries
     * all remaining passport requests.
     */
    private LoginNet.PassportService passportService4ShortTimeout;
    private LoginNet.PassportService passportService4ShortTimeouttest;
    private LoginNet.CaptchaService captchaService;
    private LoginNet.CaptchaService captchaService4test;
    private String client_tag = "didi";
    /**
     * Built once, at construction, with whatever mContext holds at that moment. Calling setContext
     * later does not change the factory's context.
     */
    private final RpcServiceFactory factory = new RpcServiceFactory(mContext);

    /**
     * These queues are iterated from network callback threads, and the listeners in them are
     * called on those threads rather than on the UI thread. Their weakly consistent iteration lets
     * entries be added or removed while a notification loop is running.
     */
    private final ConcurrentLinkedQueue<LoginListeners.LoginListener> mLoginListeners = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<LoginListeners.TokenListener> mTokenListeners = new ConcurrentLinkedQueue<>();

    private FurtherAuthListener mFurtherAuthListener;
    private LoginFinishListener mLoginFinishListener;

    /**
     * -1 means no role has been offered yet. The first setRole call replaces it, and getRole falls
     * back to it whenever the cache holds no usable role.
     */
    private int defaultRole = -1;

    private LoginStore() {
        super("com.didi.sdk.login.c.j");
    }

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
     * second test inside the lock stops two threads from each building an instance.
     */
    public static LoginStore getInstance() {
        if (mLoginStore == null) {
            synchronized (LoginStore.class) {
                if (mLoginStore == null) {
                    mLoginStore = new LoginStore();
                }
            }
        }
        return mLoginStore;
    }

    /**
     * The flag is stored as the text "true" or "false", since the cache here is written through
     * the String overload of saveToCache.
     */
    public void setIsLawChecked(boolean isChecked) {
        if (isChecked) {
            getInstance().saveToCache(CACHE_KEY_IS_LAW_CHECKED, "true");

        } else {
            getInstance().saveToCache(CACHE_KEY_IS_LAW_CHECKED, "false");
        }
    }

    /**
     * Only the exact text "true" yields true. A missing value, an empty value or any other text
     * yields false, so the default is unchecked.
     */
    public boolean getIsLawChecked() {
        String value = getInstance().getInnerString(CACHE_KEY_IS_LAW_CHECKED);
        if (TextUtil.isEmpty(value) || !"true".equals(value)) {
            return false;
        }
        return true;
    }

    public void setIsSetPassword(boolean isSetPassword) {
        if (isSetPassword) {
            getInstance().saveToCache(CACHE_KEY_IS_SET_PASSWORD, "true");

        } else {
            getInstance().saveToCache(CACHE_KEY_IS_SET_PASSWORD, "false");
        }
    }

    /**
     * The default here is the opposite of getIsLawChecked: only the exact text "false" yields
     * false. For example, nothing stored gives true, "true" gives true, and "false" gives false.
     */
    public boolean getIsSetPassword() {
        String value = getInstance().getInnerString(CACHE_KEY_IS_SET_PASSWORD);
        if (TextUtil.isEmpty(value) || !"false".equals(value)) {
            return true;
        }
        return false;
    }

    public String getClientTag() {
        return client_tag;
    }

    public void setClientTag(String client_tag) {
        this.client_tag = client_tag;
    }

    /**
     * This must run before getInstance first builds the singleton, because the RPC factory takes
     * mContext at construction. Cache access, by contrast, reads mContext on every call.
     */
    public static void setContext(Context context) {
        mContext = context;
    }

    public static String getLat() {
        return getInstance().getInnerString(CACHE_KEY_LAT);
    }

    public static String getLng() {
        return getInstance().getInnerString(CACHE_KEY_LNG);
    }

    public static String getPhone() {
        return getInstance().getInnerString(CACHE_KEY_PHONE);
    }

    public static String getCountryCode() {
        return getInstance().getInnerString(CACHE_KEY_COUNTRY_CODE);
    }

    public static void setPhone(String phone) {
        getInstance().saveToCache(CACHE_KEY_PHONE, phone);
    }

    public static void setCountryCode(String countryCode) {
        getInstance().saveToCache(CACHE_KEY_COUNTRY_CODE, countryCode);
    }

    /**
     * The ticket stored here is written by setPassword, passwordLogin4Driver, identityAuth and
     * fetchTokenV2. It is removed by clearToken and by the failure paths of passwordLogin4Driver
     * and identityAuth.
     */
    public static String getToken() {

        return getInstance().getInnerString(CACHE_KEY_TOKEN);
    }

    public static String getUid() {
        return getInstance().getInnerString(CACHE_KEY_UID);
    }

    public static String getPid() {
        return getInstance().getInnerString(CACHE_KEY_PID);
    }

    public static String getTmpToken() {
        return getInstance().getInnerString(CACHE_TMP_TOKEN);
    }

    public static String getPop() {
        return getInstance().getInnerString(CACHE_KEY_POP);
    }

    public static String getSkip() {
        return getInstance().getInnerString(CACHE_KEY_SKIP);
    }

    private String mGW = "1";

    /**
     * Held only in memory and starts as "0". fetchWay overwrites it with a non-empty usertype from
     * its response, and setPassword chooses its tracking event by comparing it with "0".
     */
    private String mUserType = "0";

    public static String getUserType() {
        return getInstance().mUserType;
    }

    /**
     * The cache may hold the user info as raw bytes. In that case it is rebuilt here with
     * UserInfo.CREATOR; any other stored object is cast directly and must already be a UserInfo.
     */
    public static UserInfo getUserInfo() {
        Object inner = getInstance().getInner(CACHE_KEY_USER_INFO);
        // 自己反序列化
        if (inner instanceof byte[]) {
            inner = ParcelableUtil.unmarshall((byte[]) inner, UserInfo.CREATOR);
        }
        return (UserInfo) inner;
    }

    /**
     * The first call fixes defaultRole. Later calls change the cached role only while there is no
     * token, so once logged in the role stays as stored. For example, setRole(1) and then
     * setRole(2) with no token gives defaultRole 1 and a cached "2". After a ticket is saved,
     * setRole(3) changes nothing.
     */
    public void setRole(int role) {
        if (defaultRole == -1) {
            defaultRole = role;
        }
        if (TextUtils.isEmpty(getToken()))
            saveToCache(CACHE_KEY_ROLE, String.valueOf(role));
    }

    /**
     * A cached numeric string wins. An empty or missing value leaves defaultRole in place, and so
     * does unparsable text such as "x", after its NumberFormatException is logged. With no setRole
     * call at all, the result is -1.
     */
    public int getRole() {
        String roleString = getInnerString(CACHE_KEY_ROLE);
        int role = defaultRole;
        try {
            if (!TextUtils.isEmpty(roleString)) {
                role = Integer.parseInt(roleString);
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, "", e);
        }
        return role;
    }

    public void setDoubleIdentity(boolean isDoubleIdentity) {
        saveToCache(CACHE_KEY_DOUBLE_IDENTITY,String.valueOf(isDoubleIdentity));
    }

    public boolean isDoubleIdentity() {
        // Boolean.parseBoolean returns false for null or for any text other than "true" (case
        // ignored), so a cleared entry reads as false.
        return Boolean.parseBoolean(getInnerString(CACHE_KEY_DOUBLE_IDENTITY));
    }

    public void setSource(int src) {
        source = src;
    }

    public int getSource() {
        return source;
    }

    public String getOriginId() {
        return originId;
    }

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    /**
     * The logout request reads the current ticket synchronously while it builds its request,
     * before clearToken runs, so the server receives the old ticket. The local caches are then
     * cleared at once, without waiting for the server's answer, which is only logged.
     */
    public void loginOut() {
        loginOut(new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo res) {
                Log.d(TAG, "loginOut onNotify onSuccess: " + res);
            }

            @Override
            public void onFail(Throwable e) {
                Log.d(TAG, "loginOut onNotify onFail: " + e);
            }
        });
        clearToken();
        clearUid();
        clearOther();
    }

    /**
     * Runs the same steps as loginOut(): send the logout request, then clear the token, the ids,
     * the role and the double-identity flag straight away.
     */
    public void loginOutWithClear() {
        loginOut(new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo res) {
                Log.d(TAG, "loginOut onNotify onSuccess: " + res);
            }

            @Override
            public void onFail(Throwable e) {
                Log.d(TAG, "loginOut onNotify onFail: " + e);
            }
        });
        clearToken();
        clearUid();
        clearOther();
    }

    /**
     * Removes both the main ticket and the kd ticket. The uid/pid entries are left to clearUid.
     */
    public void clearToken() {
        clearAll(CACHE_KEY_TOKEN);
        clearAll(CACHE_KEY_KD_TOKEN);
    }

    public void clearUid() {
        clearAll(CACHE_KEY_UID);
        clearAll(CACHE_KEY_PID);
        clearAll(CACHE_KEY_KD_PID);
        clearAll(CACHE_KEY_KD_UID);
    }

    /**
     * Clearing the role entry makes getRole fall back to defaultRole. It also lets setRole write
     * again, because the token has normally been cleared just before this runs.
     */
    public void clearOther() {
        clearAll(CACHE_KEY_DOUBLE_IDENTITY);
        clearAll(CACHE_KEY_ROLE);
    }

    /**
     * Bytes are turned into a String with the platform default charset. A stored value that is
     * neither bytes nor a String makes the cast throw ClassCastException.
     */
    private String getInnerString(String key) {
        Object value = getInstance().getInner(key);
        return value instanceof byte[] ? new String((byte[]) value) : (String) value;
    }

    private Object getInner(String key){
        return getInner(mContext,key);
    }

    /**
     * Static entry point that uses the stored static context, so setContext must have supplied one
     * beforehand.
     */
    public static void fetchServerCode(String phone, final ResponseListener<ResponseInfo> listener) {
        getInstance().fetchServerCode(mContext, phone, listener);
    }

    /**
     * synchronized so that concurrent first requests cannot create duplicate service instances.
     * Each field is filled only while it is still null, which makes later calls cheap no-ops.
     */
    private synchronized void lazyloadPassportService() {

        if (passportService == null) {
            passportService = factory.newRpcService(
                    LoginNet.PassportService.class, LoginAPI.getPassportURL());
        }
        if (passportService4test == null) {
            passportService4test = factory.newRpcService(
                    LoginNet.PassportService.class,
                    "http://passport-test.example/passport");
        }
        if (passportService4ShortTimeout == null) {
            passportService4ShortTimeout = factory.newRpcService(
                    LoginNet.PassportService.class, LoginAPI.getPassportURL());
        }
        if (passportService4ShortTimeouttest == null) {
            passportService4ShortTimeouttest = factory.newRpcService(
                    LoginNet.PassportService.class,
                    "http://passport-test.example/passport");
        }

        if (captchaService == null) {
            captchaService = factory.newRpcService(
                    LoginNet.CaptchaService.class, LoginAPI.getCaptchaURL());
        }
        if (captchaService4test == null) {
            captchaService4test = factory.newRpcService(
                    LoginNet.CaptchaService.class,
                    "http://captcha-test.example/risk-pic/verification-code/img/create-get.htm");
        }
    }

    private LoginNet.XJService xjService;

    /**
     * Declared as a PassportService although its name pairs it with xjService. fetchServerCode
     * calls getServerCode4Test on it in test mode.
     */
    private LoginNet.PassportService xjService4test;

    /**
     * Follows the same null-checked, synchronized lazy creation as the passport services.
     * fetchServerCode calls it before choosing between the test and production paths.
     */
    private synchronized void lazyloadXJService() {
        if (xjService == null) {
            xjService = factory.newRpcService(
                    LoginNet.XJService.class, "http://smsgw.example");
        }
        if (xjService4test == null) {
            xjService4test = factory.newRpcService(
                    LoginNet.PassportService.class,
                    "http://passport-test.example/passport");
        }
    }

    public FurtherAuthListener getFurtherAuthListener() {
        return mFurtherAuthListener;
    }

    public void setFurtherAuthListener(
            FurtherAuthListener mFurtherAuthListener) {
        this.mFurtherAuthListener = mFurtherAuthListener;
    }

    public LoginFinishListener getLoginFinishListener() {
        return mLoginFinishListener;
    }

    public void setLoginFinishListener(LoginFinishListener mLoginFinishListener) {
        this.mLoginFinishListener = mLoginFinishListener;
    }

    /**
     * Each overload writes through BaseStore.putAndSave with the static context, so a value is
     * persisted as soon as it is set.
     */
    private void saveToCache(String key, String value) {
        super.putAndSave(mContext, key, value);
    }

    /**
     * Unboxing happens here, so a null Long throws NullPointerException before anything is saved.
     */
    private void saveToCache(String key, Long value) {
        super.putAndSave(mContext, key, value.longValue());
    }

    private void saveToCache(String key, Parcelable value) {
        super.putAndSave(mContext, key, value);
    }

    /**
     * Asks the passport service which login way applies to the given parameters. A successful,
     * non-null response may also update the in-memory user type that setPassword later relies on.
     */
    public void fetchWay(GetKeeperParam param, final ResponseListener<ResponseInfo> listener) {
        Log.d(TAG, "fetchWay param: " + param);
        TraceUtil.addLogWithTab("fetchWay param: " + param);
        RpcService.Callback<ResponseInfo> callback = new RpcService.Callback<ResponseInfo>() {
            @Override
            public void onSuccess(final ResponseInfo rsp) {
                Log.d(TAG, "fetchWay success: " + rsp);
                TraceUtil.addLogWithTab("fetchWay success: " + rsp);
                if (rsp != null) {
                    if (listener != null) {
                        // The user type is taken only when a listener was supplied and the
                        // response carries a non-empty value. With a null listener, the response
                        // has no effect.
                        if (!TextUtils.isEmpty(rsp.getUsertype())) {
                            mUserType = rsp.getUsertype();
                        }
                        // The network callback thread hands the result to the UI thread, so the
                        // caller's listener can touch views. A null response reaches neither the
                        // listener nor the user type.
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(rsp);
                            }
                        });
                    }

                }
            }

            @Override
            public void onFailure(final IOException t) {
                Log.d(TAG, "fetchWay onFailure: " + t.getMessage());
                TraceUtil.addLogWithTab("fetchWay onFailure: " + t);
                t.printStackTrace();
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(t);
                        }
                    });
                }
            }
        };
        // The lazy load must come before the service lookup, or the chosen service field could
        // still be null.
        lazyloadPassportService();
        if (LoginAPI.isTestNow()) {
            passportService4test.fetchLoginWay(param, callback);
        } else {
            passportService.fetchLoginWay(param, callback);
        }
    }

    /**
     * Sends the request to the passport public-key endpoint, and passes a non-null response or the
     * IOException to the listener on the UI thread. The response is not cached here.
     */
    public void fetchPublicKey(GetPublicKeyParam param, final ResponseListener<ResponseInfo> listener) {
        Log.d(TAG, "fetchPublicKey param: " + param);
        TraceUtil.addLogWithTab("fetchPublicKey Request：" + param);
        RpcService.Callback<ResponseInfo> callback = new RpcService.Callback<ResponseInfo>() {
            @Override
            public void onSuccess(final ResponseInfo rsp) {
                Log.d(TAG, "fetchPublicKey success: " + rsp);
                TraceUtil.addLogWithTab("fetchPublicKey success: " + rsp);
                if (rsp != null && listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(rsp);
                        }
                    });

                }
            }

            @Override
            public void onFailure(final IOException e) {
                Log.d(TAG, "fetchPublicKey onFailure: " + e);
                TraceUtil.addLogWithTab("fetchPublicKey onFailure: " + e);
                e.printStackTrace();
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(e);
                        }
                    });
                }
            }
        };
        lazyloadPassportService();
        if (LoginAPI.isTestNow()) {
            passportService4test.fetchPublicKey(param, callback);
        } else {
            passportService.fetchPublicKey(param, callback);
        }
    }

    /**
     * The tracking status is 1 on success and 0 on failure. The event name depends on whether the
     * in-memory user type is "0", so the fetchWay call that runs earlier affects which event is
     * sent.
     */
    public void setPassword(SetPasswordParam param, final ResponseListener<ResponseInfo> listener) {
        Log.d(TAG, "setPassword request");
        TraceUtil.addLogWithTab("setPassword Request");
        RpcService.Callback<ResponseInfo> callback = new RpcService.Callback<ResponseInfo>() {

            @Override
            public void onSuccess(final ResponseInfo rsp) {
                Log.d(TAG, "setPassword success");
                TraceUtil.addLogWithTab("setPassword success");

                Map<String, Object> map = new HashMap<>();
                map.put("status", 1);
                if ("0".equals(getUserType())) {
                    OmegaSDK.trackEvent("tone_p_x_psptset_ok_ck", "", map);
                } else {
                    OmegaSDK.trackEvent("tone_p_x_reliefpsptset_ok_ck", "", map);
                }

                // The returned ticket and the refresh time in milliseconds are saved only when
                // both the response and the listener are non-null, so a call without a listener
                // does not store the new ticket.
                if (rsp != null && listener != null) {
                    saveToCache(CACHE_KEY_TOKEN, rsp.getTicket());
                    saveToCache(CACHE_KEY_TOKEN_REFRESH_TIME, String.valueOf(System.currentTimeMillis()));
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(rsp);
                        }
                    });
                }
            }

            @Override
            public void onFailure(final IOException t) {
                Log.d(TAG, "setPassword onFailure: " + t);
                TraceUtil.addLogWithTab("setPassword onFailure: " + t);
                Map<String, Object> map = new HashMap<>();
                map.put("status", 0);

                if ("0".equals(getUserType())) {
                    OmegaSDK.trackEvent("tone_p_x_psptset_ok_ck", "", map);
                } else {
                    OmegaSDK.trackEvent("tone_p_x_reliefpsptset_ok_ck", "", map);
                }

                t.printStackTrace();
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(t);
                        }
                    });
                }
            }
        };

        lazyloadPassportService();
        if (LoginAPI.isTestNow()) {
            passportService4test.setPassword(param, callback);
        } else {
            passportService.setPassword(param, callback);
        }
    }

    /**
     * The tracking status is 1 when errno is 0 and 0 on a wrong password, which also sends a
     * separate event; any other errno gives -1. Session values are written, and registered login
     * listeners are told of success, only when errno is 0.
     */
    public void passwordLogin4Driver(PasswordParam param, final ResponseListener<ResponseInfo> listener) {
        Log.d(TAG, "passwordLogin request");
        TraceUtil.addLogWithTab("passwordLogin Request");
        RpcService.Callback<ResponseInfo> callback = new RpcService.Callback<ResponseInfo>() {

            @Override
            public void onSuccess(final ResponseInfo rsp) {
                Log.d(TAG, "passwordLogin success");
                TraceUtil.addLogWithTab("passwordLogin success");

                Map<String, Object> map = new HashMap<>();
                // An empty errno counts as -1, for example "" gives -1 and status -1. A
                // non-numeric errno makes Integer.parseInt throw NumberFormatException inside the
                // callback, before the listener is reached.
                int errno = Integer.parseInt(TextUtils.isEmpty(rsp.getErrno()) ? "-1" : rsp.getErrno());
                if (errno == 0) {
                    map.put("status", 1);
                } else if (errno == ErrorNum.ERRNO_PW_WRONG) {
                    map.put("status", 0);
                    OmegaSDK.trackEvent("tone_p_x_pswd_false_sw");
                } else {
                    map.put("status", -1);
                }

                OmegaSDK.trackEvent("tone_p_x_pswd_login_ck", "", map);

                // The role is set before the ticket is saved. setRole writes the cached role only
                // while getToken() is empty, so reversing these steps would stop the role from
                // being stored.
                if (rsp != null && listener != null) {
                    if (errno == 0) {
                        setRole(rsp.getRole());
                        saveToCache(CACHE_KEY_TOKEN, rsp.getTicket());
                        saveToCache(CACHE_KEY_TOKEN_REFRESH_TIME, String.valueOf(System.currentTimeMillis()));
                        saveToCache(CACHE_KEY_UID, rsp.getUid());
                        saveToCache(CACHE_KEY_PID, rsp.getPid());
                    }
                    // The pop entry is cleared on every non-null response, whatever the errno. The
                    // caller's listener then receives the response even when errno reports a
                    // failure.
                    clearAll(CACHE_KEY_POP);
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(rsp);
                        }
                    });

                    // This loop variable hides the outer listener parameter inside the loop. When
                    // errno is not 0 no registered login listener is called at all, neither onSucc
                    // nor onFail.
                    for (LoginListeners.LoginListener listener : mLoginListeners) {
                        if (errno == 0)
                            listener.onSucc();
                    }
                }

            }

            @Override
            public void onFailure(final IOException t) {
                Log.d(TAG, "passwordLogin onFailure " + t);
                TraceUtil.addLogWithTab("passwordLogin onFailure: " + t);

                Map<String, Object> map = new HashMap<>();
                map.put("status", -1);
                OmegaSDK.trackEvent("tone_p_x_pswd_login_ck", "", map);

                // On a transport failure, the cached phone and ticket are both dropped, and every
                // registered login listener gets onFail on the callback thread.
                clearAll(CACHE_KEY_PHONE);
                clearAll(CACHE_KEY_TOKEN);
                t.printStackTrace();

                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(t);
                        }
                    });
                }

                for (LoginListeners.LoginListener listener : mLoginListeners) {
                    listener.onFail();
                }
            }
        };

        lazyloadPassportService();
        if (LoginAPI.isTestNow()) {
            passportService4test.loginByPassword4Driver(param, callback);
        } else {
            passportService.loginByPassword4Driver(param, callback);
        }
    }

    /**
     * Unlike most requests here, both outcomes call the listener directly on the network callback
     * thread, not through UiThreadHandler.
     */
    public void identityAuth(IdentityAuthParam param, final ResponseListener<ResponseInfo> listener) {
        Log.d(TAG, "identityAuth4Driver request");
        TraceUtil.addLogWithTab("identityAuth4Driver Request");
        RpcService.Callback<ResponseInfo> callback = new RpcService.Callback<ResponseInfo>() {

            @Override
            public void onSuccess(final ResponseInfo rsp) {
                Log.d(TAG, "identityAuth4Driver success");
                TraceUtil.addLogWithTab("identityAuth4Driver success");
                if (rsp != null) {
                    // An empty errno becomes -1, so the session is written only for an explicit
                    // "0". The role is set first for the same reason as in passwordLogin4Driver.
                    int errno = TextUtils.isEmpty(rsp.getErrno()) ? -1 : Integer.valueOf(rsp.getErrno());

                    if (errno == 0) {
                        setRole(rsp.getRole());
                        saveToCache(CACHE_KEY_TOKEN, rsp.getTicket());
                        saveToCache(CACHE_KEY_TOKEN_REFRESH_TIME, String.valueOf(System.currentTimeMillis()));
                        // An empty uid leaves the earlier cached uid in place, while the pop value
                        // is always overwritten on success.
                        if (!TextUtils.isEmpty(rsp.getUid()))
                            saveToCache(CACHE_KEY_UID, rsp.getUid());
                        saveToCache(CACHE_KEY_POP, rsp.getPop());
                    }

                    if (listener != null) {
                        listener.onSuccess(rsp);
                    }

                }

            }

            @Override
            public void onFailure(final IOException e) {
                Log.d(TAG, "identityAuth4Driver onFailure " + e);
                TraceUtil.addLogWithTab("identityAuth4Driver onFailure:" + e);
                // On a transport failure, the cached phone and ticket are both removed, so
                // getToken() is empty afterwards.
                clearAll(CACHE_KEY_PHONE);
                clearAll(CACHE_KEY_TOKEN);
                e.printStackTrace();

                if (listener != null) {
                    listener.onFail(e);
                }
            }
        };

        lazyloadPassportService();
        if (LoginAPI.isTestNow()) {
            passportService4test.identityAuth4Driver(param, callback);
        } else {
            passportService.identityAuth4Driver(param, callback);
        }
    }

    /**
     * withCode selects between the fetchCode and fetchCodeNcu endpoints. Both send the signature
     * of the same parameter object.
     */
    public void fetchSMSCode(@NonNull final Context context, String phone, int smsType, boolean withCode
            , final ResponseListener<ResponseInfo> listener) {
        final GetCodeParam param = new GetCodeParam(context, phone, smsType);

        TraceUtil.addLogWithTab("fetchSMSCode Request: " + param);

        // The signature is computed over Gson's JSON form of the exact param object that is sent,
        // so the param must not be changed between these steps.
        String json = new Gson().toJson(param);

        RpcService.Callback<ResponseInfo> callback = new RpcService.Callback<ResponseInfo>() {
            @Override
            public void onSuccess(final ResponseInfo rsp) {
                Log.d(TAG, "fetchSMSCode: onResponse: " + rsp);
                TraceUtil.addLogWithTab("fetchSMSCode: onSuccess: " + rsp);
                if (rsp != null && listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(rsp);
                        }
                    });
                }
            }

            @Override
            public void onFailure(final IOException err) {
                Log.d(TAG, "fetchSMSCode: onErrorResponse: " + err);
                TraceUtil.addLogWithTab("fetchSMSCode: onFailure: " + err);
                err.printStackTrace();
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(err);
                        }
                    });
                }
            }
        };

        lazyloadPassportService();
        if (LoginAPI.isTestNow()) {
            if (withCode)
                passportService4test.fetchCode(param, SignatureHelper.getParamSig(json),
                        callback);
            else
                passportService4test.fetchCodeNcu(param, SignatureHelper.getParamSig(json),
                        callback);
        } else {
            if (withCode)
                passportService.fetchCode(param, SignatureHelper.getParamSig(json), callback);
            else
                passportService.fetchCodeNcu(param, SignatureHelper.getParamSig(json), callback);
        }

    }

    /**
     * Builds the parameter with a null fourth argument and the given scene, and always uses the
     * fetchCode endpoint, never fetchCodeNcu.
     */
    public void fetchSMSCode(@NonNull final Context context, String phone, int smsType, String scene
            , final ResponseListener<ResponseInfo> listener) {
        final GetCodeParam param = new GetCodeParam(context, phone, smsType, null, scene);
        String json = new Gson().toJson(param);

        Log.d(TAG, "fetchSMSCode: onResponse: " + param);
        TraceUtil.addLogWithTab("fetchSMSCode Request: " + param);
        RpcService.Callback<ResponseInfo> callback = new RpcService.Callback<ResponseInfo>() {
            @Override
            public void onSuccess(final ResponseInfo rsp) {
                Log.d(TAG, "fetchSMSCode: onResponse: " + rsp);
                TraceUtil.addLogWithTab("fetchSMSCode: onSuccess: " + rsp);
                if (rsp != null && listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(rsp);
                        }
                    });
                }
            }

            @Override
            public void onFailure(final IOException err) {
                Log.d(TAG, "fetchSMSCode: onErrorResponse: " + err);
                TraceUtil.addLogWithTab("fetchSMSCode: onFailure: " + err);
                err.printStackTrace();
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(err);
                        }
                    });
                }
            }
        };

        lazyloadPassportService();
        if (LoginAPI.isTestNow()) {
            passportService4test.fetchCode(param, SignatureHelper.getParamSig(json), callback);
        } else {
            passportService.fetchCode(param, SignatureHelper.getParamSig(json), callback);
        }

    }

    /**
     * A null literal cannot match the boolean overload, so this call resolves to the scene
     * overload with scene null.
     */
    public void fetchSMSCode(@NonNull final Context context, String phone, int smsType
            , final ResponseListener<ResponseInfo> listener) {
        fetchSMSCode(context, phone, smsType, null, listener);
    }

    /**
     * Same as fetchSMSCode with withCode false: the parameters are built the same way and sent,
     * with their signature, to the fetchCodeNcu endpoint only.
     */
    public void fetchSMSCodeNcu(@NonNull final Context context, String phone, int smsType
            , final ResponseListener<ResponseInfo> listener) {
        final GetCodeParam param = new GetCodeParam(context, phone, smsType);
        TraceUtil.addLogWithTab("fetchSMSCode Request: " + param);
        String json = new Gson().toJson(param);
        RpcService.Callback<ResponseInfo> callback = new RpcService.Callback<ResponseInfo>() {
            @Override
            public void onSuccess(final ResponseInfo rsp) {
                Log.d(TAG, "fetchSMSCode: onResponse: " + rsp);
                TraceUtil.addLogWithTab("fetchSMSCode: onSuccess: " + rsp);
                if (rsp != null && listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(rsp);
                        }
                    });
                }
            }

            @Override
            public void onFailure(final IOException err) {
                Log.d(TAG, "fetchSMSCode: onErrorResponse: " + err);
                TraceUtil.addLogWithTab("fetchSMSCode: onFailure: " + err);
                err.printStackTrace();
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(err);
                        }
                    });
                }
            }
        };
        lazyloadPassportService();
        if (LoginAPI.isTestNow()) {
            passportService4test.fetchCodeNcu(param, SignatureHelper.getParamSig(json), callback);
        } else {
            passportService.fetchCodeNcu(param, SignatureHelper.getParamSig(json), callback);
        }
    }


    /**
     * Exchanges the given parameters for a session. A non-null response is stored in full, and
     * then the caller's listener, every token listener and every login listener are notified.
     */
    public void fetchTokenV2(GetTokenParamV2 param, final ResponseListener<ResponseInfo> listener) {
        Log.d(TAG, "fetchTokenV2 request");
        TraceUtil.addLogWithTab("fetchTokenV2 Request");
        RpcService.Callback<ResponseInfo> callback = new RpcService.Callback<ResponseInfo>() {
            @Override
            public void onSuccess(final ResponseInfo rsp) {
                Log.d(TAG, "fetchTokenV2: onResponse");
                TraceUtil.addLogWithTab("fetchTokenV2: onSuccess");
                if (rsp != null) {
                    // No errno is checked here: any non-null response overwrites the ticket, pop,
                    // skip, uid and pid, even if some of those values are empty.
                    saveToCache(CACHE_KEY_TOKEN, rsp.getTicket());
                    saveToCache(CACHE_KEY_TOKEN_REFRESH_TIME, String.valueOf(System.currentTimeMillis()));
                    saveToCache(CACHE_KEY_POP, rsp.getPop());
                    saveToCache(CACHE_KEY_SKIP, rsp.getSkip());
                    saveToCache(CACHE_KEY_UID, rsp.getUid());
                    saveToCache(CACHE_KEY_PID, rsp.getPid());
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(rsp);
                            }
                        });
                    }

                    // Token listeners receive the new ticket and login listeners get onSucc. Both
                    // run on the network callback thread, while the caller's listener runs on the
                    // UI thread.
                    for (LoginListeners.TokenListener listener : mTokenListeners) {
                        listener.onSucc(rsp.getTicket());
                    }

                    for (LoginListeners.LoginListener listener : mLoginListeners) {
                        listener.onSucc();
                    }

                }
            }

            @Override
            public void onFailure(final IOException err) {
                Log.d(TAG, "fetchTokenV2: onErrorResponse: " + err);
                TraceUtil.addLogWithTab("fetchTokenV2: onFailure: " + err);
                // On a transport failure only the cached phone is dropped; the existing ticket is
                // kept, unlike in the password and identity failure paths.
                clearAll(CACHE_KEY_PHONE);
                err.printStackTrace();
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(err);
                        }
                    });
                }
                for (LoginListeners.TokenListener listener : mTokenListeners) {
                    listener.onFail();
                }
                for (LoginListeners.LoginListener listener : mLoginListeners) {
                    listener.onFail();
                }
            }
        };

        lazyloadPassportService();
        if (LoginAPI.isTestNow()) {
            passportService4test.fetchTokenV2(param, callback);
        } else {
            passportService.fetchTokenV2(param, callback);
        }
    }

    /**
     * The response, even a null one, and the failure both reach the listener directly on the
     * callback thread. Nothing is cached.
     */
    public void resetpassword(DriverResetPasswordParam param, final ResponseListener<ResponseInfo> listener) {
        Log.d(TAG, "resetpassword request");

        RpcService.Callback<ResponseInfo> callback = new RpcService.Callback<ResponseInfo>() {

            @Override
            public void onSuccess(final ResponseInfo rsp) {
                Log.d(TAG, "resetpassword: onResponse");
                TraceUtil.addLogWithTab("resetpassword: onSuccess");
                if (listener != null) {
                    listener.onSuccess(rsp);
                }
            }

            @Override
            public void onFailure(final IOException e) {
                Log.d(TAG, "resetpassword: onErrorResponse: " + e);
                TraceUtil.addLogWithTab("resetpassword: onFailure: " + e);
                if (listener != null) {
                    listener.onFail(e);
                }
            }
        };

        lazyloadPassportService();
        if (LoginAPI.isTestNow()) {
            passportService4test.resetpassword(param, callback);
        } else {
            passportService.resetpassword(param, callback);
        }

    }

    /**
     * Uses the short-timeout services, which are not used by any other request. The ticket is read
     * from the cache when the call starts, so a caller that clears the token afterwards still
     * sends the old ticket.
     */
    public void loginOut(final ResponseListener<ResponseInfo> listener) {

        lazyloadPassportService();
        LoginNet.PassportService myPassportService;
        if (LoginAPI.isTestNow()) {
            myPassportService = passportService4ShortTimeouttest;
        } else {
            myPassportService = passportService4ShortTimeout;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("ticket", getToken());
        myPassportService.loginOut(map, new RpcService.Callback<ResponseInfo>() {

            @Override
            public void onSuccess(final ResponseInfo responseInfo) {
                Log.d(TAG, "loginOut onSuccess: " + responseInfo);
                TraceUtil.addLogWithTab("loginOut onSuccess: " + responseInfo);
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(responseInfo);
                        }
                    });
                }
            }

            @Override
            public void onFailure(final IOException t) {
                Log.d(TAG, "loginOut onFailure: " + t);
                TraceUtil.addLogWithTab("loginOut onFailure: " + t);
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(t);
                        }
                    });
                }
            }
        });

    }

    /**
     * Test mode sends only the phone and the current role to the test service. Production builds a
     * full parameter from the context through ParamMaker and sends it to xjService.
     */
    public void fetchServerCode(@NonNull final Context context, String phone, final ResponseListener<ResponseInfo> listener) {

        lazyloadXJService();
        lazyloadPassportService();
        if (LoginAPI.isTestNow()) {
            GetServerCode4Test param4Test = new GetServerCode4Test();
            param4Test.setPhone(phone);
            // getRole() returns -1 here when no role was ever set or cached.
            param4Test.setRole(getRole());
            xjService4test.getServerCode4Test(param4Test,
                    new RpcService.Callback<ResponseInfo>() {
                        @Override
                        public void onSuccess(final ResponseInfo rsp) {
                            if (rsp != null && listener != null) {
                                UiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSuccess(rsp);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(final IOException err) {
                            if (listener != null) {
                                UiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFail(err);
                                    }
                                });
                            }
                        }
                    }
            );
        } else {
            final GetServerCodeParam param = ParamMaker.buildGetServerCodeParam(context, phone);
            TraceUtil.addLogWithTab("fetchServerCode Request: " + param);
            RpcService.Callback<ResponseInfo> callback = new RpcService.Callback<ResponseInfo>() {
                @Override
                public void onSuccess(final ResponseInfo rsp) {
                    TraceUtil.addLogWithTab("fetchServerCode onSuccess:" + rsp);
                    if (rsp != null && listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(rsp);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(final IOException err) {
                    TraceUtil.addLogWithTab("fetchServerCode onFailure:" + err);
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFail(err);
                            }
                        });
                    }
                }
            };

            xjService.fetchServerCode(param, callback);
        }

    }

    /**
     * Requests a captcha image for the given key, business type and location. The result reaches
     * the listener as a BitmapWapper on the UI thread.
     */
    public void getCaptcha(@NonNull final Context context, String key
            , String bizType, String lat, String lng
            , final ResponseListener<BitmapDeserializer.BitmapWapper> listener) {
        final CaptchaGetParam param = ParamMaker.buildCaptchaGetParam(context
                , key, bizType, lat, lng);
        RpcService.Callback<BitmapDeserializer.BitmapWapper> callback = new RpcService.Callback<BitmapDeserializer.BitmapWapper>() {

            @Override
            public void onSuccess(final BitmapDeserializer.BitmapWapper rsp) {
                TraceUtil.addLogWithTab("getCaptcha onSuccess");
                if (rsp != null && listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(rsp);
                        }
                    });
                }
            }

            @Override
            public void onFailure(final IOException t) {
                TraceUtil.addLogWithTab("getCaptcha onFailure:" + t);
                t.printStackTrace();
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(t);
                        }
                    });
                }
            }

        };

        lazyloadPassportService();
        // This local variable hides the captchaService field, which is why the production branch
        // reads the field through this.
        LoginNet.CaptchaService captchaService;
        Log.d(TAG, "getCaptcha param: " + param);
        if (LoginAPI.isTestNow()) {
            captchaService = captchaService4test;
        } else {
            captchaService = this.captchaService;
        }

        captchaService.getCaptcha(param, callback);
    }

    /**
     * The listener runs directly on the network callback thread with the raw response or the
     * IOException. Nothing is cached.
     */
    public void passwordVerify(@NonNull final Context context, PasswordVerifyParam param
            , final ResponseListener<ResponseInfo> listener) {
        RpcService.Callback<ResponseInfo> callback = new RpcService.Callback<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo res) {
                Log.i(TAG, "passwordVerify: onSuccess: " + res);
                TraceUtil.addLogWithTab("passwordVerify: onSuccess: " + res);
                if (listener != null) {
                    listener.onSuccess(res);
                }
            }

            @Override
            public void onFailure(IOException err) {
                Log.i(TAG, "passwordVerify: onFailure: " + err);
                TraceUtil.addLogWithTab("passwordVerify: onFailure: " + err);
                if (listener != null) {
                    listener.onFail(err);
                }
            }
        };
        Log.d(TAG, "passwordVerify: request");
        lazyloadPassportService();
        if (LoginAPI.isTestNow()) {
            passportService4test.passwordVerify(param, callback);
        } else {
            passportService.passwordVerify(param, callback);
        }
    }

    /**
     * Sends the captcha answer, and passes a non-null response or the IOException to the listener
     * on the UI thread. Any follow-up request is left to the caller.
     */
    public void verifyCaptcha(CaptchaVerifyParam param, final ResponseListener<ResponseInfo> listener) {
        Log.d(TAG, "verifyCaptcha param: " + param);
        TraceUtil.addLogWithTab("verifyCaptcha Request: " + param);
        RpcService.Callback<ResponseInfo> callback = new RpcService.Callback<ResponseInfo>() {

            @Override
            public void onSuccess(final ResponseInfo rsp) {
                Log.d(TAG, "verifyCaptcha: onResponse: " + rsp);
                TraceUtil.addLogWithTab("verifyCaptcha: onSuccess: " + rsp);
                if (rsp != null && listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(rsp);
                        }
                    });
                }
            }

            @Override
            public void onFailure(final IOException err) {
                Log.d(TAG, "verifyCaptcha: onErrorResponse: " + err);
                TraceUtil.addLogWithTab("verifyCaptcha: onFailure: " + err);
                err.printStackTrace();
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(err);
                        }
                    });
                }
            }
        };

        lazyloadPassportService();
        if (LoginAPI.isTestNow()) {
            passportService4test.verifyCaptcha(param, callback);
        } else {
            passportService.verifyCaptcha(param, callback);
        }
    }

}
