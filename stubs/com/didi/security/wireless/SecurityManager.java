// Stand-in for the native request-signing library (not to be had): keeps the dispatcher.
package com.didi.security.wireless;

import android.content.Context;

public class SecurityManager {

    private static ISecurityDispatcher dispatcher;

    public static void initialize(Context context, Object options, ISecurityDispatcher securityDispatcher)
            throws DAQException {
        dispatcher = securityDispatcher;
    }
}
