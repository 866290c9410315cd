/*
 * Opens a share sheet whose channels and payloads come from a ShareConfig. share builds and
 * initialises a ShareFacade, narrows its platforms to the config sections that are filled, and
 * hands it a base OneKeyShareInfo that only sets the launcher icon. When the user picks a channel,
 * the onStart callback clones that base and fills it from the matching config section before the
 * platform uses it. The outcome reaches the caller's ShareFunction as a numeric code.
 */
package com.didichuxing.supervise.share;

import android.app.Activity;

import com.torlaren.logging.FLog;
import com.torlaren.popup.ToastUtil;
import com.didichuxing.supervise.R;
import com.didichuxing.supervise.sdk.omega.OmegaHelper;
import com.didichuxing.supervise.webload.function.ShareFunction;
import com.garmetro.onesharesdk.callback.SimpleShareCallBack;
import com.garmetro.onesharesdk.exception.ShareException;
import com.garmetro.onesharesdk.module.OneKeyShareInfo;
import com.garmetro.onesharesdk.plateforms.PlatForm;
import com.garmetro.onesharesdk.plateforms.ShareFacade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareHelper {
    private static ShareHelper instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    /**
     * Builds the platform list from the config sections that are non-null, in the order SMS,
     * WeChat session, WeChat timeline. For example, setting only wx_timeline gives just
     * WeChatTimeLine.
     */
    private void checkSharePlatform(ShareFacade shareFacade, ShareConfig config) {
        if (config == null) {
            return;
        }

        List<String> platforms = new ArrayList<>();

        if (config.share_sms != null) {
            platforms.add("Sms");
        }

        if (config.wx_appmsg != null) {
            platforms.add("WeChatSession");
        }

        if (config.wx_timeline != null) {
            platforms.add("WeChatTimeLine");
        }

        // With no section set, setPlatForms is never called, so the facade keeps the platform list
        // that init gave it.
        if (platforms.size() == 0) {
            return;
        }

        String[] platformStrings = new String[platforms.size()];
        platforms.toArray(platformStrings);
        shareFacade.setPlatForms(platformStrings);
    }

    public void share(final Activity activity, final ShareConfig config, final ShareFunction func) {
        // A null config shows the share_empty toast and returns before any tracking or facade
        // setup.
        if (config == null) {
            ToastUtil.show(activity, R.string.share_empty);
            return;
        }

        // The click is recorded before the sheet opens, whether or not the user goes on to share.
        OmegaHelper.aboutShareCk();

        final JSONObject reportObj = new JSONObject();

        ShareFacade facade = new ShareFacade(activity);
        facade.init();
        // Runs after init and before share, so the narrowed list is in place when the sheet opens.
        checkSharePlatform(facade, config);

        // Template shared by all channels. Each onStart clones it, so per-channel fields never
        // leak into the template or into another channel.
        final OneKeyShareInfo oneKeyShareInfo = new OneKeyShareInfo();
        oneKeyShareInfo.drawableId = R.mipmap.ic_launcher;
        facade.share(oneKeyShareInfo, new SimpleShareCallBack() {
            @Override
            public void onSuccess(Object o) {
                FLog.i("onSuccess");
                // Result codes passed to the caller are 1 for success, 2 for cancel and 3 for
                // error.
                func.handleShareResult(1);
            }

            @Override
            public void onError(ShareException e) {
                FLog.i("onError");
                func.handleShareResult(3);
            }

            @Override
            public void onCancel() {
                FLog.i("onCancel");
                func.handleShareResult(2);
            }

            @Override
            public void onStart(PlatForm form) {
                FLog.i("onStart");
                super.onStart(form);
                try {
                    if (form.getName().equalsIgnoreCase(PlatForm.PLATFORM_TYPE_WECAHT_SESSION)) {
                        reportObj.put("type", "wx_appmsg");
                        OneKeyShareInfo appInfo = (OneKeyShareInfo) oneKeyShareInfo.clone();
                        appInfo.title = config.wx_appmsg.title;
                        appInfo.content = config.wx_appmsg.desc;
                        appInfo.url = config.wx_appmsg.url;
                        appInfo.imageUrl = config.wx_appmsg.icon;

                        // Channel tracking sends 0 for the WeChat session and 1 for the timeline,
                        // while SMS sends none.
                        OmegaHelper.sharechannelTrackEvent(0);
                        form.setOneKeyShareInfo(appInfo);
                    } else if (form.getName().equalsIgnoreCase(PlatForm.PLATFORM_TYPE_WECAHT_TIMELINE)) {
                        reportObj.put("type", "wx_timeline");
                        OneKeyShareInfo timeLineInfo = (OneKeyShareInfo) oneKeyShareInfo.clone();
                        timeLineInfo.title = config.wx_timeline.title;
                        timeLineInfo.url = config.wx_timeline.url;
                        timeLineInfo.imageUrl = config.wx_timeline.icon;
                        timeLineInfo.content = config.wx_timeline.desc;

                        OmegaHelper.sharechannelTrackEvent(1);
                        form.setOneKeyShareInfo(timeLineInfo);
                    } else if (form.getName().equalsIgnoreCase(PlatForm.PLATFORM_TYPE_SMS)) {
                        reportObj.put("type", "share_sms");
                        OneKeyShareInfo smsInfo = (OneKeyShareInfo) oneKeyShareInfo.clone();
                        // The SMS payload adds only the recipient and body from share_sms to the
                        // icon template.
                        smsInfo.phone = config.share_sms.phone;
                        smsInfo.smsMessage = config.share_sms.content;

                        form.setOneKeyShareInfo(smsInfo);
                    }
                } catch (Exception e) {
                    // Any exception here, such as from clone or the JSON put, is only printed.
                    // setOneKeyShareInfo is then skipped for that channel.
                    e.printStackTrace();
                }
            }
        });
    }
}
