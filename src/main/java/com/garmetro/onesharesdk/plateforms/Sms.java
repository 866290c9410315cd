/*
 * Opens the device's SMS composer with a recipient and message body taken from OneKeyShareInfo.
 * getDisplayInfo caches the label and icon after its first call. share builds a smsto: intent,
 * starts it from the given activity and notifies the listener. Unlike the QQ and WeChat platforms,
 * share checks no platform config.
 */
package com.garmetro.onesharesdk.plateforms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.garmetro.onesharesdk.R;
import com.garmetro.onesharesdk.callback.ShareCallBack;
import com.garmetro.onesharesdk.module.OneKeyShareInfo;

final class Sms extends PlatForm {


    @Override
    public String getName() {
        return Sms.class.getSimpleName();
    }


    @Override
    public PlatFormDisplayInfo getDisplayInfo(Context context) {

        if (null == displayInfo) {
            displayInfo = new PlatFormDisplayInfo();
            displayInfo.alias = context.getString(R.string.display_info_sms_alias);
            displayInfo.productName = context.getString(R.string.display_info_sms_productname);
            displayInfo.resourceId = R.drawable.tone_share_btn_message_selector;
        }
        return displayInfo;
    }

    @Override
    public boolean share(Activity activity, OneKeyShareInfo info, ShareCallBack listener) {

        try {
            // The phone number is appended to "smsto:" as is, e.g. phone "12345" gives the URI
            // smsto:12345.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + info.phone));
            sendIntent.putExtra("sms_body", info.smsMessage);
            activity.startActivity(sendIntent);
            if (null != listener) {
                // onSuccess fires as soon as the composer activity starts, before the user sends
                // anything.
                listener.onSuccess(sendIntent);
            }
        } catch (Exception e) {
            // A failure, such as startActivity finding no app for the intent, is only logged; the
            // listener hears nothing.
            Log.d("sendSMS Exception", "--->>>" + e.getMessage());
        }


        // Always true; the listener hears of success once the composer is open.
        return true;
    }

    @Override
    protected int getShareScene() {
        return 0;
    }
}
