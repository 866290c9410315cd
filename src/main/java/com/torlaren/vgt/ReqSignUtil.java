/*
 * Initializes the security SDK with a dispatcher that serves location, identifiers and phone from
 * a SignInfo, and signs a request from its URL and body.
 */
package com.torlaren.vgt;

import android.content.Context;

import com.didi.security.wireless.DAQException;
import com.didi.security.wireless.ISecurityDispatcher;
import com.didi.security.wireless.adapter.SecurityWrapper;

public class ReqSignUtil {
    public static void init(Context context, final SignInfo info) {
        // Null input skips initialization without any error.
        if (context == null || info == null) {
            return;
        }
        try {
            // The dispatcher reads the captured SignInfo on every call, so later changes to its
            // fields reach the SDK.
            com.didi.security.wireless.SecurityManager.initialize(context, null, new ISecurityDispatcher() {
                @Override
                public double getLng() {
                    return info.lnt;
                }

                @Override
                public double getLat() {
                    return info.lat;
                }

                @Override
                public String getA3() {
                    return info.A3;
                }

                @Override
                public String getSuuid() {
                    return info.uuid;
                }

                @Override
                public String getPhone() {
                    return info.phone;
                }

                @Override
                public boolean sendMsg(int i, byte[] bytes) {
                    // Reports every message as sent without acting on it.
                    return true;
                }
            });

        } catch (DAQException e) {
            e.printStackTrace();
        }
    }

    public static String getSign(ReqToSign req) {
        // Used by BaseConfig.writeHeaders to fill the wsgsig header.
        return SecurityWrapper.doSign(SecurityWrapper.prepareSign(req.url, req.body));
    }
}
