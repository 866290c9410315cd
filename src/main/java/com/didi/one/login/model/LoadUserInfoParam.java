/*
 * Request for loading user info, kept as a sorted string map in the same way as
 * GetServerCodeParam. Callers set the token and device fields, then putAll copies each declared
 * field into the map under its own name. Nothing here fills a value on its own, and fields changed
 * after putAll reach the map only when putAll runs again. Equality and hashing come from TreeMap
 * entries.
 */
package com.didi.one.login.model;

import java.io.Serializable;

public class LoadUserInfoParam extends DTreeMap implements Serializable {
    /**
     * The int fields vcode and datatype default to 0 and are sent as "0" when unset.
     */
    public int vcode;
    public String dviceid;
    /**
     * dviceid and deviceid are separate keys that must each be set.
     */
    public String deviceid;
    public String appversion;
    public String model;
    /**
     * putAll first puts the global language under lang and then writes this field over it. The
     * final lang entry is therefore this field, or "null" if it was never set. It has no accessor
     * and is set only directly.
     */
    public String lang;
    public String os;
    public String imei;
    public String suuid;
    public String channel;
    public int datatype;
    public String cancel;
    public String maptype;
    public String city_id;
    /**
     * The token reaches the map only if it is set before putAll runs.
     */
    public String token;
    public String sig;
    public String networkType;

    /**
     * pixels, mac, cpu and android_id are plain strings the caller supplies; unset ones are sent
     * as "null".
     */
    public String pixels;
    public String mac;//Mac地址
    public String cpu;/*处理器类型*/
    public String android_id;
    /**
     * uuid and suuid are two different keys.
     */
    public String uuid;

    /**
     * The accessors touch only the fields, not the map entries.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getVcode() {
        return vcode;
    }

    public void setVcode(int vcode) {
        this.vcode = vcode;
    }

    public String getDviceid() {
        return dviceid;
    }

    public void setDviceid(String dviceid) {
        this.dviceid = dviceid;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSuuid() {
        return suuid;
    }

    public void setSuuid(String suuid) {
        this.suuid = suuid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getDatatype() {
        return datatype;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public String getCancel() {
        return cancel;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public String getMaptype() {
        return maptype;
    }

    public void setMaptype(String maptype) {
        this.maptype = maptype;
    }


    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getPixels() {
        return pixels;
    }

    public void setPixels(String pixels) {
        this.pixels = pixels;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Prints the fields rather than the map entries, and leaves out token and lang.
     */
    @Override
    public String toString() {
        return "LoadUserInfoParam{"  +
                ", vcode=" + vcode +
                ", dviceid='" + dviceid + '\'' +
                ", deviceid='" + deviceid + '\'' +
                ", appversion='" + appversion + '\'' +
                ", model='" + model + '\'' +
                ", os='" + os + '\'' +
                ", imei='" + imei + '\'' +
                ", suuid='" + suuid + '\'' +
                ", channel='" + channel + '\'' +
                ", datatype=" + datatype +
                ", cancel='" + cancel + '\'' +
                ", maptype='" + maptype + '\'' +
                ", city_id='" + city_id + '\'' +
                ", sig='" + sig + '\'' +
                ", pixels='" + pixels + '\'' +
                ", mac='" + mac + '\'' +
                ", cpu='" + cpu + '\'' +
                ", android_id='" + android_id + '\'' +
                ", networkType='" + networkType + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
