/*
 * Gathers device, app, location and login-state values into one request parameter object and turns
 * it into a string map for sending. Subclasses add their own fields and call buildCommonParam from
 * a constructor or builder. getBaseMap calls buildCommonParam again and then reads every instance
 * field up the class chain. As a result, the subclass fields and the common ones end up in one map
 * keyed by field name. The common fields have no getters, so getBaseMap is the only path shown
 * that reads them.
 */
package com.didi.one.login.model;

import android.content.Context;
import android.os.Build;

import com.didi.one.login.globalization.GlobalizationController;
import com.didi.one.login.store.CountryManager;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.util.DeviceUtils;
import com.didi.one.login.util.SecurityUtil;
import com.didi.one.login.util.SignatureHelper;
import com.didi.one.login.util.VersionUtils;
import com.didi.sdk.util.SystemUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用参数基类
 */
public class BaseParam implements Serializable {
    // 统一设备标识
    private String suuid;
    // 设备唯一标识
    private String imei;
    // 数据格式类型
    private int datatype;
    // 客户端版本号
    private String appversion;
    // 手机型号
    private String model;
    // 渠道号
    private String channel;
    // 版本号
    private int vcode;
    // 当前城市id
    private String city_id;
    //纬度
    private String lat;
    // 经度
    private String lng;
    // 地图类型
    private String maptype;
    // 网络信息
    private String networkType;
    // 手机系统版本号
    private String os;
    // 业务线标识
    private String client_tag;
    // 角色标记
    private int role;
    // 来源标记
    private int source;
    // 被邀请者注册渠道id
    private String origin_id;
    // 当前区域id
    private String country_id;
    // 定位国家码
    private int loc_country;
    // 语言标示
    private String lang;

    private String cid;

    public BaseParam() {
    }

    /**
     * Fills every common field from global stores and the platform, overwriting earlier values, so
     * a second call just refreshes them. datatype is always set to 1.
     */
    protected void buildCommonParam(Context context) {
        suuid = SecurityUtil.getUUID();
        imei = DeviceUtils.getDeviceId(context);
        datatype = 1;
        appversion = VersionUtils.getVersionName();
        model = Build.MODEL;
        channel = SystemUtil.getChannelId();
        vcode = SystemUtil.getVersionCode();
        city_id = GlobalizationController.getCityId();
        lat = GlobalizationController.getLat();
        lng = GlobalizationController.getLng();
        maptype = GlobalizationController.getMapType();
        networkType = SystemUtil.getNetworkType();
        os = Build.VERSION.RELEASE;
        client_tag = LoginStore.getInstance().getClientTag();
        role = LoginStore.getInstance().getRole();
        source = LoginStore.getInstance().getSource();
        origin_id = LoginStore.getInstance().getOriginId();
        country_id = CountryManager.getInstance().getSelectCountryCode(context);
        // Replaces the plain country code read on the line before with its SignatureHelper.encode
        // form, so the map carries the encoded value and never the raw one.
        country_id = SignatureHelper.encode(country_id);
        loc_country = GlobalizationController.getLocCountry();
        lang = GlobalizationController.getLanguageName();
    }

    /**
     * Builds a flat string map from the fields the runtime class and its superclasses declare, so
     * a subclass's map also holds the common fields set above.
     */
    public Map<String, String> getBaseMap(Context context) {
        // Refreshes the common fields before reading them, so an object built earlier still
        // reports current state.
        buildCommonParam(context);
        Map<String, String> map = new HashMap<String, String>();
        List<Field> fields = new ArrayList<Field>();
        // Climbs from the runtime class up to, but not including, Object, adding subclass fields
        // first. If a subclass declared a field with the same name as one here, this class's field
        // would be put later and win. For example, a subclass field lat would be overwritten by
        // BaseParam's lat.
        for (Class<?> cls = getClass(); cls != Object.class; cls = cls.getSuperclass()) {
            fields.addAll(Arrays.asList(cls.getDeclaredFields()));
        }
        for (Field field : fields) {
            try {
                // A field named $change is skipped so it never reaches the map.
                if (field.getName().equals("$change")) {
                    continue;
                }
                // Static fields, such as the TYPE_ constants in CaptchaVerifyParam, are left out;
                // only instance fields are sent.
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    String realValue = null;
                    // A null value fails instanceof, so any null field, String or not, becomes the
                    // text "null" rather than a missing key. For example, an unset origin_id is
                    // sent as "null" and an int role of 0 as "0".
                    if (!(value instanceof String)) {
                        realValue = String.valueOf(value);
                    } else {
                        realValue = (String) value;
                    }
                    map.put(field.getName(), realValue);
                }
            } catch (Exception e) {
                // A field that cannot be read is printed and skipped; the loop goes on and the
                // rest of the map is still built.
                e.printStackTrace();
            }
        }
        return map;
    }
}
