/*
 * Abstract base for every share platform, holding its display info, config and share payload.
 * Subclasses supply a name, display info and share. Platforms sort by config priority and then by
 * name, and equality and the hash are based on the name. compareTo reads platFormConfig on both
 * sides, so each compared platform needs a config.
 */
package com.garmetro.onesharesdk.plateforms;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.garmetro.onesharesdk.callback.ShareCallBack;
import com.garmetro.onesharesdk.exception.ShareException;
import com.garmetro.onesharesdk.module.OneKeyShareInfo;
import com.garmetro.onesharesdk.module.PlatFormConfigInfo;

import java.io.Serializable;

/**
 * 各个平台分享实现基类
 */
public abstract class PlatForm implements Comparable{
    /**
     * Type constants are simple class names, matching what the Alipay subclasses return from
     * getName.
     */
    public static final String PLATFORM_TYPE_QQ = QQ.class.getSimpleName();
    public static final String PLATFORM_TYPE_QQZONE = QQZone.class.getSimpleName();
    public static final String PLATFORM_TYPE_ALIPAY_SESSION = AlipaySession.class.getSimpleName();
    public static final String PLATFORM_TYPE_ALIPAY_TIMELINE = AlipayTimeLine.class.getSimpleName();
    public static final String PLATFORM_TYPE_WECAHT_SESSION = WeChatSession.class.getSimpleName();
    public static final String PLATFORM_TYPE_WECAHT_TIMELINE = WeChatTimeLine.class.getSimpleName();
    public static final String PLATFORM_TYPE_SMS = Sms.class.getSimpleName();

    public static class PlatFormDisplayInfo implements Serializable {
        /**
         * 各平台面板展示别名
         */
        public String alias;

        /**
         * 各平台的产品名称
         */
        public String productName;

        /**
         * 对应的ResourceId
         */
        public int resourceId;
    }


    /**
     * Filled lazily and cached by subclass getDisplayInfo implementations.
     */
    public PlatFormDisplayInfo displayInfo;

    public PlatFormConfigInfo.PlatFormConfig platFormConfig;

    public OneKeyShareInfo oneKeyShareInfo;

    public abstract String getName();

    public abstract PlatFormDisplayInfo getDisplayInfo(Context context);

    /**
     * Default scene 0; AlipayTimeLine overrides it with 1.
     */
    protected int getShareScene(){
        return 0;
    }

    /**
     * 平台分享调用，不同平台有不同实现，由具体子类实现
     */
    public abstract boolean share(Activity activity, OneKeyShareInfo info, ShareCallBack callBack);

    /**
     * 生成分享唯一标识
     */
    protected static String buildTransaction(String type) {
        // "webpage" gives "webpage" followed by the current milliseconds, and null gives the
        // milliseconds alone. Two calls within the same millisecond return the same id.
        if (type == null) {
            return  String.valueOf(System.currentTimeMillis());
        }
        return type + System.currentTimeMillis();
    }

    public OneKeyShareInfo getOneKeyShareInfo() {
        return oneKeyShareInfo;
    }

    public void setOneKeyShareInfo(OneKeyShareInfo oneKeyShareInfo) {
        this.oneKeyShareInfo = oneKeyShareInfo;
    }

    public boolean checkConfig(PlatFormConfigInfo.PlatFormConfig platFormConfig, ShareCallBack callBack) {
        // Fails when this platform has no config, or when the passed config's appKey is null or
        // empty. The error goes to callBack if one is given.
        if(this.platFormConfig == null || TextUtils.isEmpty(platFormConfig.appKey)){
            if(callBack != null){
                callBack.onError(new ShareException("platform:"+getName() + "   configration incurrently"));
            }
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(Object o) {
        // A higher priority sorts later. For example, priority 1 against 3 returns -1. Equal
        // priorities compare by name, and a non-PlatForm argument compares as 0.
        if(o instanceof PlatForm){
            PlatForm platForm = (PlatForm) o;
            if(platFormConfig.priority>platForm.platFormConfig.priority){
                return 1;
            }else if(platFormConfig.priority==platForm.platFormConfig.priority){
                return this.getName().compareTo(platForm.getName());
            }else {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public int hashCode() {
        int hashCode =16337;
        // Adds the name's hash to a fixed seed; a null name adds 0.
        hashCode+= getName() != null?getName().hashCode():0;
        return hashCode;
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof PlatForm)){
            return false;
        }
        PlatForm platForm = (PlatForm) o;
        // Names matching case-insensitively are equal; otherwise it falls back to Object identity.
        if(platForm.getName().equalsIgnoreCase(getName())){
            return true;
        }
        return super.equals(o);
    }

}
