/*
 * Decides which share platforms are offered and opens the picker dialog over them. The static all
 * set holds the platform instances. init reads assets/platform.json and fills the static available
 * set with those whose getName matches a channel of an enabled config, attaching that config to
 * each one. setPlatForms and the three-argument share narrow available, and share shows a
 * ShareDialog over what remains. init must run before any share call, and since available is
 * static, narrowing it through one facade is seen by every other.
 */
package com.garmetro.onesharesdk.plateforms;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.didi.sdk.log.Logger;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.google.gson.Gson;
import com.garmetro.onesharesdk.callback.ShareCallBack;
import com.garmetro.onesharesdk.exception.ShareException;
import com.garmetro.onesharesdk.module.OneKeyShareInfo;
import com.garmetro.onesharesdk.module.PlatFormConfigInfo;
import com.garmetro.onesharesdk.view.ShareDialog;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class ShareFacade {

    /**
     * Set only by init; share throws IllegalStateException while it is false.
     */
    private boolean init;

    private static Set<PlatForm> all = new HashSet<>();
    /**
     * A TreeSet with no comparator, so both ordering and duplicate detection come from PlatForm's
     * natural ordering.
     */
    private static Set<PlatForm> available = new TreeSet<>();

    private Activity activity;

    // Omega SDK 只初始化一次
    private boolean mOmegaInit;

    static {
        all.add(new Sms());
        all.add(new WeChatSession());
        all.add(new WeChatTimeLine());
    }

    public ShareFacade(@NonNull Activity ctx) {

        if (null == ctx) {
            throw new NullPointerException("context  can not be null");
        }
        // An activity that is already destroyed (API 18 and up) or finishing (below 18) is not
        // stored, so activity stays null.
        if (Build.VERSION.SDK_INT >= 18) {
            if (ctx.isDestroyed()) {
                return;
            }
        } else {
            if (ctx.isFinishing()) {
                return;
            }
        }
        this.activity = ctx;
    }

    public void init() {
        collectAvailableSharePlatForms();
        init = true;
    }

    /**
     * 设置要显示的分享的平台
     *
     * @param platFormNames PlatForm.getName()
     */
    public void setPlatForms(String[] platFormNames) {

        // A null or empty array leaves the current set unchanged rather than clearing it.
        if (null == platFormNames || platFormNames.length == 0) {
            return;
        }

        Set<PlatForm> temp = new TreeSet<>();

        // Only platforms already available can survive, matched ignoring case; e.g. available
        // {Sms, WeChatSession} with names ["wechatsession", "QQ"] leaves {WeChatSession}.
        for (PlatForm target : available) {
            for (String name : platFormNames) {
                if (target.getName().equalsIgnoreCase(name)) {
                    temp.add(target);
                }
            }
        }
        // Replaces the static set, so every facade sees the narrowed list until init runs again.
        available = temp;
    }

    public void share(OneKeyShareInfo info) {
        share(info, null);
    }


    public void share(OneKeyShareInfo info, ShareCallBack callBack) {

        if (!init) {
            throw new IllegalStateException("SharedSDK has not inited !!!!");
        }
        // Omega is initialised on the first share through this facade, even when nothing turns out
        // to be available.
        initOmega(activity);
        // With nothing available no dialog is shown; the callback, if given, receives a
        // ShareException instead.
        if (available.isEmpty()) {
            if (null != callBack) {
                callBack.onError(new ShareException("没有可用的分享平台,或者代码有没有加混淆配置"));
            }

            return;
        }
        new ShareDialog(activity, available, info, callBack).show();
        Logger.d("OneKeyShareInfo" + info.toString());
    }

    /**
     * 直接分享某一个渠道
     *
     * @param info         分享内容
     * @param platFormName 渠道名称
     * @param callBack     回调接口
     */
    public void share(OneKeyShareInfo info, @NonNull final String platFormName, ShareCallBack callBack) {

        // 支持点击指定渠道直接分享
        if (!TextUtils.isEmpty(platFormName)) {
            Set<PlatForm> temp = null;
            // The first case-insensitive name match becomes the only available platform and stays
            // so for later share calls; with no match or an empty name the full set is kept and
            // the dialog lists everything.
            if (!available.isEmpty()) {
                for (PlatForm pt : available) {
                    if (pt.getName().equalsIgnoreCase(platFormName)) {
                        temp = new TreeSet<>();
                        temp.add(pt);
                        break;
                    }
                }
            }
            if (null != temp && !temp.isEmpty()) {
                available = temp;
            }
        }
        share(info, callBack);

    }

    private void collectAvailableSharePlatForms() {

        // Cleared first so that calling init again rebuilds the set from the file instead of
        // adding to old results.
        available.clear();
        InputStream inputStream = null;
        try {
            inputStream = activity.getAssets().open("platform.json");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A missing or unreadable platform.json leaves available empty, which share later reports
        // through the callback.
        if (null == inputStream) {
            return;
        }
        Gson gson = new Gson();
        PlatFormConfigInfo info = gson.fromJson(new BufferedReader(new InputStreamReader(inputStream)), PlatFormConfigInfo.class);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (null == info || null == info.platforms) {
            return;
        }
        Logger.d(info.toString());
        PlatFormConfigInfo.PlatFormConfig[] platFormConfigs = info.platforms;

        // Every platform is checked against every enabled config; e.g. one config listing
        // ["WeChatSession", "WeChatTimeLine"] makes both available with that same config. If two
        // enabled configs list one channel, the later config is the one left on the platform.
        for (PlatForm p : all) {
            for (PlatFormConfigInfo.PlatFormConfig config : platFormConfigs) {
                if (!config.shouldCompiled) {
                    continue;
                }
                if (config.availableChannels != null && config.availableChannels.length > 0) {
                    for (String channel : config.availableChannels) {
                        if (p.getName().equalsIgnoreCase(channel)) {
                            p.platFormConfig = config;
                            available.add(p);
                        }
                    }
                }

            }
        }
    }

    private void initOmega(Activity activity) {
        // The flag lives on this instance, so the once-only guard applies per ShareFacade object.
        if (!mOmegaInit) {
            mOmegaInit = true;
            OmegaSDK.init(activity.getApplicationContext());
        }
    }

}
