/*
 * Adapts the app's login API to the library's LoginFacade through four holder objects made once
 * and handed out by the static getters. init wraps the app's listeners in the library's own types;
 * each wrapper reads the LoginInitParam field at call time and converts values to the library's
 * form. ConfigApi only stores settings, which Action.go2Login reads when it opens the screen, so
 * they must be set before that call. Function and Store forward to LoginFacade.
 */
package com.didi.unifylogin.api;

import android.app.Activity;
import android.content.Context;

import com.didi.one.login.LoginFacade;
import com.didi.one.login.globalization.LocationListener;
import com.didi.one.login.net.DevModeListener;
import com.didi.one.login.param.DriverLoginParam;
import com.didi.one.login.store.LoginFinishListener;
import com.didi.one.login.webview.WebViewListener;
import com.didi.one.login.webview.WebViewModelProxy;
import com.didi.unifylogin.listener.LoginListeners;
import com.didi.unifylogin.listener.pojo.WebViewModel;

/**
 * The app's login API, served by the login library in com.didi.one.login.
 */
public class OneLoginFacade {

    /**
     * Built once at class load, so every caller of getConfigApi shares the same settings.
     */
    private static final ConfigApi CONFIG_API = new ConfigApi();
    private static final Action ACTION = new Action();
    private static final Function FUNCTION = new Function();
    private static final Store STORE = new Store();

    public static ConfigApi getConfigApi() {
        return CONFIG_API;
    }

    public static Action getAction() {
        return ACTION;
    }

    public static Function getFunction() {
        return FUNCTION;
    }

    public static Store getStore() {
        return STORE;
    }

    /**
     * Hands the app's environment, location and page listeners to the login library.
     */
    public static void init(Context context, final LoginInitParam param) {
        // Fully qualified because the library has its own LoginInitParam besides this package's
        // one.
        com.didi.one.login.LoginInitParam initParam = new com.didi.one.login.LoginInitParam()
                .setDevModeListener(new DevModeListener() {
                    @Override
                    public LoginEnvironment getDevMode() {
                        // DEBUG maps to Debug, PRE_RELEASE to PreRelease, and RELEASE or any other
                        // value to Release.
                        switch (param.netModeListener.getDevMode()) {
                            case DEBUG:
                                return LoginEnvironment.Debug;
                            case PRE_RELEASE:
                                return LoginEnvironment.PreRelease;
                            default:
                                return LoginEnvironment.Release;
                        }
                    }
                })
                .setLocationListener(new LocationListener() {
                    @Override
                    public String getLat() {
                        // The library takes strings, so doubles go through String.valueOf, e.g.
                        // 39.9 becomes "39.9"; the int city id is converted the same way.
                        return String.valueOf(param.locationListener.getLat());
                    }

                    @Override
                    public String getLng() {
                        return String.valueOf(param.locationListener.getLng());
                    }

                    @Override
                    public String getMapType() {
                        return param.locationListener.getMapType();
                    }

                    @Override
                    public String getCityId() {
                        return String.valueOf(param.locationListener.getCityId());
                    }
                })
                .setWebViewListener(new WebViewListener() {
                    @Override
                    public void callWebView(WebViewModelProxy model) {
                        // Only the URL is carried over into the app's page model.
                        param.webViewListener.callWebView(new WebViewModel(model.getUrl()));
                    }
                });
        LoginFacade.init(context, initParam);
    }

    public static class ConfigApi {
        private String lawHint;
        private String lawUrl;
        private boolean optLoginByCode;

        public void setLawHint(String lawHint) {
            this.lawHint = lawHint;
        }

        public void setLawUrl(String lawUrl) {
            this.lawUrl = lawUrl;
        }

        public void setOptLoginByCode(boolean optLoginByCode) {
            this.optLoginByCode = optLoginByCode;
        }
    }

    public static class Action {
        /**
         * Opens the login library's phone screen with the agreement text and page set through
         * getConfigApi().
         */
        public void go2Login(Context context) {
            DriverLoginParam loginParam = new DriverLoginParam();
            // A hint or page never set is passed on as null.
            loginParam.setLawStr(CONFIG_API.lawHint);
            loginParam.setLawUrl(CONFIG_API.lawUrl);
            LoginFacade.go2LoginActivityForDriver(context, loginParam);
        }

        public void loginOut(Context context) {
            LoginFacade.loginOut();
        }
    }

    public static class Function {
        /**
         * The library keeps one finish listener, so the last one added is the one told.
         */
        public void addLoginListener(final LoginListeners.LoginListener listener) {
            // Each call replaces the library's finish listener; the token is read when login
            // finishes, not when the listener is added.
            LoginFacade.setLoginFinishListener(new LoginFinishListener() {
                @Override
                public void onFinish(Activity activity) {
                    listener.onSuccess(activity, LoginFacade.getToken());
                }
            });
        }
    }

    public static class Store {
        /**
         * Each getter asks the library anew, so values follow the current login state without
         * caching here.
         */
        public String getToken() {
            return LoginFacade.getToken();
        }

        public String getUid() {
            return LoginFacade.getUid();
        }

        public String getPhone() {
            return LoginFacade.getPhone();
        }
    }
}
