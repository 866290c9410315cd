/*
 * Carries the app id, fixed at construction, and three public listeners; OneLoginFacade.init reads
 * each listener only when the login library calls back.
 */
package com.didi.unifylogin.api;

import com.didi.unifylogin.base.net.LoginNetModeListener;
import com.didi.unifylogin.listener.LoginListeners;

/**
 * What the app hands to OneLoginFacade.init.
 */
public class LoginInitParam {

    public final int appId;
    public LoginNetModeListener netModeListener;
    public LoginListeners.LocationListener locationListener;
    public LoginListeners.WebViewListener webViewListener;

    public LoginInitParam(int appId) {
        this.appId = appId;
    }
}
