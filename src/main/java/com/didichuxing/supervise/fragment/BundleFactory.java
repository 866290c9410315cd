/*
 * Each factory method builds a one-entry Bundle through page(), keyed by H5Fragment.KEY_URL, for
 * the web page its name points to; most pages sit under H5_HOST, two use their own hosts.
 */
package com.didichuxing.supervise.fragment;

import android.os.Bundle;

import com.torlaren.webload.H5Fragment;

/**
 * The arguments of each web page: its address under "url".
 */
public class BundleFactory {

    /**
     * The trailing slash is needed because paths are appended directly, e.g. H5_HOST + "task".
     */
    private static final String H5_HOST = "https://h5.example/";

    public static Bundle createTaskBundle() {
        return page(H5_HOST + "task");
    }

    public static Bundle createInstrumentBundle() {
        return page(H5_HOST + "instrument");
    }

    public static Bundle createLeaderBundle() {
        return page(H5_HOST + "statistics/leader");
    }

    public static Bundle createDriverBundle() {
        return page(H5_HOST + "statistics/driver");
    }

    public static Bundle createSuperviseBundle() {
        return page(H5_HOST + "statistics/supervise");
    }

    public static Bundle createSuperviseLoginBundle() {
        return page("https://sso.example/login");
    }

    public static Bundle createLawBundle() {
        return page("https://law.example/protocol");
    }

    public static Bundle createGroupBundle() {
        return page(H5_HOST + "group");
    }

    /**
     * Takes any address unchanged, with no H5_HOST prefix.
     */
    public static Bundle createGroupBundle(String url) {
        return page(url);
    }

    public static Bundle createRecommendBundle() {
        return page(H5_HOST + "recommend");
    }

    public static Bundle createVerifyBundle() {
        return page(H5_HOST + "verify");
    }

    public static Bundle createVersionDetailBundle() {
        return page(H5_HOST + "version");
    }

    /**
     * A new Bundle each call, so callers may add their own entries.
     */
    private static Bundle page(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(H5Fragment.KEY_URL, url);
        return bundle;
    }
}
