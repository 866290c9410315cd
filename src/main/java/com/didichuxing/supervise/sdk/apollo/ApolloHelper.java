/*
 * Gives the Apollo SDK the app context and, only when isDebug is true, points it at the offline
 * test host; otherwise the SDK keeps its default host.
 */
package com.didichuxing.supervise.sdk.apollo;

import android.content.Context;

import com.didichuxing.apollo.sdk.Apollo;

public class ApolloHelper {
    /**
     * apollo线下host
     */
    private static final String OFFLINE_HOST = "http://apollo-test.example:8000/";

    public static void initApollo(Context context, boolean isDebug) {
        Apollo.setContext(context);

        if (isDebug) {
            Apollo.setServerHost(OFFLINE_HOST);
        }
    }
}
