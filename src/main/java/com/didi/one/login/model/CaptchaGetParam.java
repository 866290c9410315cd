package com.didi.one.login.model;

import java.io.Serializable;

/**
 * Query of the captcha image request. As with GetServerCodeParam, setters only change fields;
 * putAll copies them into the map, so call it after the last setter.
 */
public class CaptchaGetParam extends DTreeMap implements Serializable {

    private String appversion;
    private String imei;
    private String suuid;
    private String model;
    private String lat;
    private String lng;
    private String key;
    private String biz_type;
    private String os;

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSuuid(String suuid) {
        this.suuid = suuid;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setBiz_type(String biz_type) {
        this.biz_type = biz_type;
    }

    public void setOs(String os) {
        this.os = os;
    }
}
