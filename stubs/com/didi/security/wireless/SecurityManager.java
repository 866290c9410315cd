// Stand-in for the native request-signing library (not to be had): there is no native side to
// report to, so the dispatcher goes unused.
package com.didi.security.wireless;

import android.content.Context;

public class SecurityManager {

    public static void initialize(Context context, Object options, ISecurityDispatcher securityDispatcher)
            throws DAQException {
    }
}
