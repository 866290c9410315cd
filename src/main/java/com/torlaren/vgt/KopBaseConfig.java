/*
 * BaseConfig variant that adds fixed platform, login and signature parameters to the query after
 * the request's own rewrite.
 */
package com.torlaren.vgt;

import com.torlaren.vgt.param.ILoginParam;
import com.torlaren.vgt.param.IPlatformParam;
import com.torlaren.vgt.param.ISignParam;
import com.torlaren.vgt.param.LoginParamImpl;
import com.torlaren.vgt.param.PlatformParamImpl;
import com.torlaren.vgt.param.SignParamImpl;
import com.didichuxing.supervise.main.AppHelper;

import org.codehaus.jackson.annotate.JsonIgnore;

public class KopBaseConfig extends BaseConfig {

    @JsonIgnore private IPlatformParam platform = new PlatformParamImpl(this);
    @JsonIgnore private ISignParam sign = new SignParamImpl(this);
    @JsonIgnore private ILoginParam login = new LoginParamImpl();

    @Override
    public void writeUrlParameters() {
        // The request's parameters go in first, so any same-named keys it sets are overwritten by
        // the values below.
        req.rewriteUrlParameters(paramMap);
        paramMap.put("timestamp", platform.getTimestamp() + "");
        paramMap.put("ttid", platform.getTtid() + "");
        paramMap.put("osVersion", platform.getOsVersion() + "");
        paramMap.put("appVersion", platform.getAppVersion() + "");
        paramMap.put("osType", platform.getOsType() + "");
        paramMap.put("hwId", platform.getHwId() + "");
        paramMap.put("mobileType", platform.getMobileType() + "");
        paramMap.put("appKey", platform.getAppKey() + "");
        // In debug environments the token slot carries the user id instead of the token.
        paramMap.put("token", AppHelper.isDebugEnv() ? login.getUserId() : login.getToken());
        paramMap.put("userRole", login.getUserRole() + "");
        paramMap.put("userId", login.getUserId() + "");
        // Written last, so paramMap already holds every other parameter when getSign is called.
        paramMap.put("sign", sign.getSign() + "");
    }

}
