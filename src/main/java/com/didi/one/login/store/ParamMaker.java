/*
 * Static builders that fill request parameter objects for the login endpoints. The values come
 * from device and system utilities, build constants, the caller's arguments and the LoginStore
 * singleton. Each builder returns the object it filled.
 */
package com.didi.one.login.store;

import android.content.Context;

import com.didi.one.login.model.CaptchaGetParam;
import com.didi.one.login.model.GetServerCodeParam;
import com.didi.one.login.model.SetPasswordParam;
import com.didi.one.login.util.SecurityUtil;
import com.didi.one.login.util.SignatureHelper;
import com.didi.one.login.util.VersionUtils;
import com.didi.sdk.util.SystemUtil;
import com.google.gson.Gson;

/**
 * 构建各种接口的参数
 *
 */
public class ParamMaker {

    /**
     * Order matters here. The signature is computed from the JSON of the fields set so far, so
     * fields assigned after it, from pixels through client_tag, are not part of the signed JSON.
     */
    public static GetServerCodeParam buildGetServerCodeParam(Context ctx, String phone) {

        GetServerCodeParam params = new GetServerCodeParam();

        params.phone = phone;
        params.vcode = SystemUtil.getVersionCode();
        // deviceid and imei both come from the same getIMEI call.
        params.deviceid = SystemUtil.getIMEI();// 设备ID（唯一标识符）
        params.appversion = VersionUtils.getVersionName();
        params.model = android.os.Build.MODEL;
        params.os = android.os.Build.VERSION.RELEASE;
        params.imei = SystemUtil.getIMEI();
        params.suuid = SecurityUtil.getUUID();
        params.channel = SystemUtil.getChannelId();
        params.datatype = 1;
        // Lowercase MD5 of suuid joined with a fixed suffix, with the literal "test" in front.
        params.cancel = "test" + SignatureHelper.toMD5(params.suuid + "SALT_PLACEHOLDER").toLowerCase();

        params.maptype = "soso";
        params.city_id = "1";
        params.sig = SignatureHelper.getParamSig(new Gson().toJson(params));

        // A fixed string rather than a value read from the display.
        params.pixels = "1440*2392";
        String mac = SystemUtil.getMacSerialno();
        String CPU = SystemUtil.getCPUSerialno();
        params.mac = mac;
        params.cpu = CPU;
        params.android_id = SecurityUtil.getAndroidID();

        params.networkType = SystemUtil.getNetworkType();

        // The three values are joined with no separators after them. For example, android id "ab",
        // imei "12" and cpu "x" give "1_ab2_123_x", which is then MD5-hashed into uuid.
        StringBuilder sb = new StringBuilder();
        sb.append("1_").append(params.android_id);
        sb.append("2_").append(params.imei);
        sb.append("3_").append(CPU);

        params.uuid = SignatureHelper.toMD5(sb.toString());

        // Read from LoginStore at build time, so values set on the store later do not reach this
        // object.
        params.role = LoginStore.getInstance().getRole();
        params.source = LoginStore.getInstance().getSource();
        params.origin_id = LoginStore.getInstance().getOriginId();
        params.client_tag = LoginStore.getInstance().getClientTag();

        // putAll is invoked only after every field above has been assigned.
        params.putAll();
        return params;
    }

    /**
     * Sets the six values through SetPasswordParam's chained setters and returns whatever
     * build(ctx) produces.
     */
    public static SetPasswordParam buildSetPasswordParam(Context ctx, String cell, String password, String rsakey,
            String code, String ticket, String scene) {

        SetPasswordParam params = new SetPasswordParam();

        params.cell(cell).password(password).rsakey(rsakey).code(code).ticket(ticket).scene(scene);

        return params.build(ctx);
    }

    /**
     * ctx is not read; lat, lng, key and bizType are stored exactly as passed, and the device
     * values are read at call time.
     */
    public static CaptchaGetParam buildCaptchaGetParam(Context ctx, String key, String bizType, String lat, String lng) {

        CaptchaGetParam params = new CaptchaGetParam();
        params.setAppversion(VersionUtils.getVersionName());
        params.setImei(SystemUtil.getIMEI());
        params.setSuuid(SecurityUtil.getUUID());
        params.setModel(android.os.Build.MODEL);
        params.setLat(lat);
        params.setLng(lng);
        params.setKey(key);
        params.setBiz_type(bizType);
        params.setOs(android.os.Build.VERSION.RELEASE);

        params.putAll();

        return params;
    }

}
