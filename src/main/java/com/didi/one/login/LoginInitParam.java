/*
 * Builder-style holder of settings for LoginFacade.init. Every setter stores one value and returns
 * this, so calls can be chained, and the getters read the values back. init takes the origin id,
 * role, source and the web view, dev mode, trace log and location listeners from it and passes
 * them on to LoginStore, LoginAPI, GlobalizationController and the listener holders.
 */
package com.didi.one.login;

import com.didi.one.login.globalization.LocCountryListener;
import com.didi.one.login.globalization.LocaleCodeListener;
import com.didi.one.login.globalization.LocationListener;
import com.didi.one.login.log.TraceLogListener;
import com.didi.one.login.net.DevModeListener;
import com.didi.one.login.webview.WebViewListener;

public class LoginInitParam {

    /**
     * Defaults to "1" when setOriginId is never called; role and source default to 0 and every
     * listener to null.
     */
    private String originId = "1";
    private int role;
    private int source;
    /**
     * A listener left unset stays null, and init passes that null on unchanged.
     */
    private WebViewListener webViewListener;
    private DevModeListener devModeListener;
    private LocCountryListener locCountryListener;
    private TraceLogListener traceLogListener;
    private LocaleCodeListener localeCodeListener;
    private LocationListener locationListener;

    /**
     * Passing null here replaces the default "1", and init then hands null to LoginStore.
     */
    public LoginInitParam setOriginId(String originId) {
        this.originId = originId;
        return this;
    }

    public LoginInitParam setRole(int role) {
        this.role = role;
        return this;
    }

    public LoginInitParam setSource(int source) {
        this.source = source;
        return this;
    }

    public LoginInitParam setWebViewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
        return this;
    }

    public LoginInitParam setDevModeListener(DevModeListener devModeListener) {
        this.devModeListener = devModeListener;
        return this;
    }

    public LoginInitParam setLocCountryListener(LocCountryListener locCountryListener) {
        this.locCountryListener = locCountryListener;
        return this;
    }


    public LoginInitParam setTraceLogListener(TraceLogListener traceLogListener) {
        this.traceLogListener = traceLogListener;
        return this;
    }

    public LoginInitParam setLocaleCodeListener(LocaleCodeListener localeCodeListener) {
        this.localeCodeListener = localeCodeListener;
        return this;
    }

    public LocationListener getLocationListener() {
        return locationListener;
    }

    /**
     * This setter is the one LoginFacade.init reads back through getLocationListener and hands to
     * GlobalizationController.
     */
    public LoginInitParam setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
        return this;
    }

    public String getOriginId() {
        return originId;
    }

    public int getRole() {
        return role;
    }

    public int getSource() {
        return source;
    }

    public WebViewListener getWebViewListener() {
        return webViewListener;
    }

    public DevModeListener getDevModeListener() {
        return devModeListener;
    }

    public LocCountryListener getLocCountryListener() {
        return locCountryListener;
    }

    public TraceLogListener getTraceLogListener() {
        return traceLogListener;
    }

    public LocaleCodeListener getLocaleCodeListener() {
        return localeCodeListener;
    }
}
