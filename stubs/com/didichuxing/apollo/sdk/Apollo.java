// Stand-in for the remote feature-toggle service (not to be had): a toggle is on only when the JVM
// system property "apollo.<name>" is "true".
package com.didichuxing.apollo.sdk;

import android.content.Context;

public class Apollo {

    private static Context context;
    private static String serverHost;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static void setServerHost(String host) {
        serverHost = host;
    }

    public static IToggle getToggle(final String name) {
        final boolean allow = Boolean.getBoolean("apollo." + name);
        return new IToggle() {
            @Override
            public boolean allow() {
                return allow;
            }
        };
    }
}
