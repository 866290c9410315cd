/*
 * start creates one Authentication, subscribes it to the login and logout local broadcasts and
 * publishes it in the framework as the AuthenticationService; stop unsubscribes it from the
 * broadcasts. Each broadcast becomes an AuthenticationChangeEvent passed to every listener
 * registered at that moment.
 */
package com.didichuxing.supervise.activator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.didichuxing.supervise.main.SuperviseApp;
import com.didichuxing.swarm.toolkit.AuthenticationChangeEvent;
import com.didichuxing.swarm.toolkit.AuthenticationService;
import com.didichuxing.swarm.toolkit.OnAuthenticationStateChangeListener;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's activator in the host framework: registers the AuthenticationService, which tells its
 * listeners when the user logs in or out (the app's own login broadcasts).
 */
public class Activator implements BundleActivator {

    /** Bundles the launcher installs from assets; the app ships none. */
    public static final String[] ASSET_BUNDLES = {};

    /**
     * Only broadcasts sent through LocalBroadcastManager in this process with these actions reach
     * the receiver.
     */
    private static final String ACTION_LOGIN_SUCCESS = "didi.intent.action.login_success";
    private static final String ACTION_LOGOUT_SUCCESS = "didi.intent.action.loginOut_success";

    private Authentication mAuthentication;

    @Override
    public void start(BundleContext context) {
        mAuthentication = new Authentication();
        IntentFilter filter = new IntentFilter(ACTION_LOGIN_SUCCESS);
        filter.addAction(ACTION_LOGOUT_SUCCESS);
        LocalBroadcastManager.getInstance(SuperviseApp.appContext).registerReceiver(mAuthentication, filter);
        context.registerService(AuthenticationService.class, mAuthentication, null);
    }

    @Override
    public void stop(BundleContext context) {
        // Uses the same receiver instance that start registered.
        LocalBroadcastManager.getInstance(SuperviseApp.appContext).unregisterReceiver(mAuthentication);
    }

    private static class Authentication extends BroadcastReceiver implements AuthenticationService {

        /**
         * Copy-on-write, so listeners may add or remove themselves during onReceive without
         * breaking the loop, and each broadcast goes to a snapshot of the list.
         */
        private final List<OnAuthenticationStateChangeListener> mListeners = new CopyOnWriteArrayList<>();

        @Override
        public void addAuthenticationChangeListener(OnAuthenticationStateChangeListener listener) {
            // Adding the same listener twice makes it hear each event twice.
            mListeners.add(listener);
        }

        @Override
        public void removeAuthenticationChangeListener(OnAuthenticationStateChangeListener listener) {
            mListeners.remove(listener);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // True only for the login action; the logout action, the only other one filtered,
            // gives false.
            AuthenticationChangeEvent event = new AuthenticationChangeEvent(ACTION_LOGIN_SUCCESS.equals(intent.getAction()));
            for (OnAuthenticationStateChangeListener listener : mListeners) {
                listener.onAuthenticationStateChanged(event);
            }
        }
    }
}
