// Stand-in for the remote feature-toggle service (not to be had): a toggle is on only when the JVM
// system property "apollo.<name>" is "true" (or, unset, the given default); with no fetched
// experiment, every parameter keeps its default. Nothing is fetched, so the context and the
// server host go unused.
package com.didichuxing.apollo.sdk;

import android.content.Context;

public class Apollo {

    public static void setContext(Context appContext) {
    }

    public static void setServerHost(String host) {
    }

    public static IToggle getToggle(final String name) {
        return getToggle(name, false);
    }

    public static IToggle getToggle(final String name, boolean defaultAllow) {
        final boolean allow = Boolean.parseBoolean(System.getProperty("apollo." + name, String.valueOf(defaultAllow)));
        return new IToggle() {
            @Override
            public boolean allow() {
                return allow;
            }

            @Override
            public IExperiment getExperiment() {
                return new IExperiment() {
                    @Override
                    public <T> T getParam(String key, T defaultValue) {
                        return defaultValue;
                    }
                };
            }
        };
    }
}
