/*
 * Initializes the security SDK's SecurityManager with a dispatcher backed by a SignInfo. The
 * anonymous dispatcher reads the location, A3, uuid and phone fields each time it is asked, so
 * later changes to that SignInfo are seen. Nothing happens when context or info is null or
 * PhoneUtils rejects the phone.
 */
package com.didi.one.login.net;

import android.content.Context;

import com.didi.one.login.util.PhoneUtils;
import com.didi.security.wireless.DAQException;
import com.didi.security.wireless.ISecurityDispatcher;

public class ReqSignUtil {
    public static void init(Context context, final SignInfo info) {
        if ((context == null) || (info == null) || (!PhoneUtils.checkPhoneNumber(info.phone, context))) {
            return;
        }

        try {
            com.didi.security.wireless.SecurityManager.initialize(context, null, new ISecurityDispatcher() {
                @Override
                public boolean sendMsg(int i, byte[] bytes) {
                    return true;
                }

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

            });
        } catch (DAQException e) {
            // A failed initialize is only printed; the caller gets no signal.
            e.printStackTrace();
        }
    }
}
