/*
 * Request for a server code, kept as a sorted string map. Callers fill the public fields directly
 * or through the accessors, then call putAll to copy each field into the map under its own name,
 * plus a lang entry. Unlike the BaseParam classes, nothing here fills device or location values;
 * every value comes from the caller. Fields changed after putAll do not reach the map until putAll
 * runs again. Equality and hashing come from TreeMap, so they compare map entries, not field
 * values.
 */
package com.didi.one.login.model;

import java.io.Serializable;

public class GetServerCodeParam extends DTreeMap implements Serializable {

    /**
     * Each public instance field becomes a map key with the same name, so renaming a field changes
     * the key that is sent.
     */
    public String phone;
    /**
     * The int fields vcode, datatype, role and source default to 0 and go into the map as "0" when
     * unset.
     */
    public int vcode;
    /**
     * dviceid and deviceid are two separate keys, and each must be set on its own.
     */
    public String dviceid;//设备id
    public String deviceid;//device_id
    public String appversion;//版本信息
    public String model;//手机型号
    public String os;//手机版本号
    public String imei;
    public String suuid;
    public String channel;//渠道id
    public int datatype;//数据结构返回的类型
    /**
     * String fields left null are sent as the text "null", not left out.
     */
    public String cancel;
    public String maptype;//定位的map平台
    public String lat;
    public String lng;//经纬度
    public String city_id;/*当前所在城市id*/
    public String sig;/*签名用的sig*/
    public String pixels;/*屏幕*/
    public String mac;//Mac地址
    public String cpu;/*处理器类型*/
    public String android_id;
    public String networkType;//网络类型
    public String uuid;

    public int role; /*角色*/

    // 业务线标识
    public String client_tag;

    /**
     * source has no accessor and is set only by direct field access.
     */
    public int source;
    /**
     * The accessors are named getOriginId and setOriginId, but the map key is still origin_id,
     * taken from the field name.
     */
    public String origin_id;


    /**
     * Starts with every field unset and an empty map.
     */
    public GetServerCodeParam() {

    }

    /**
     * The accessors read and write only the fields; the map entries change only when putAll runs.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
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

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setOriginId(String origin_id) {
        this.origin_id = origin_id;
    }

    public String getOriginId() {
        return origin_id;
    }

    /**
     * The key for this value is client_tag, taken from the field name, not from the accessor name.
     */
    public String getClientTag() {
        return client_tag;
    }

    public void setClientTag(String client_tag) {
        this.client_tag = client_tag;
    }

    /**
     * Prints the fields rather than the map entries and leaves out suuid, sig, uuid, client_tag,
     * source and origin_id. It replaces TreeMap's usual listing of entries.
     */
    @Override
    public String toString() {
        return "GetServerCodeParam{" +
                "phone='" + phone + '\'' +
                ", vcode=" + vcode +
                ", dviceid='" + dviceid + '\'' +
                ", deviceid='" + deviceid + '\'' +
                ", appversion='" + appversion + '\'' +
                ", model='" + model + '\'' +
                ", os='" + os + '\'' +
                ", imei='" + imei + '\'' +
                ", channel='" + channel + '\'' +
                ", datatype=" + datatype +
                ", cancel='" + cancel + '\'' +
                ", maptype='" + maptype + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", city_id='" + city_id + '\'' +
                ", pixels='" + pixels + '\'' +
                ", mac='" + mac + '\'' +
                ", cpu='" + cpu + '\'' +
                ", android_id='" + android_id + '\'' +
                ", networkType='" + networkType + '\'' +
                ", role=" + role +
                '}';
    }
}
