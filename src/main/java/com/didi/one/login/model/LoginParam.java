/*
 * Holds the values of a login request (phone number, location, device and app details, ticket,
 * channel and more) as public fields on a DTreeMap subclass that can be serialized. Callers fill
 * it either by writing the fields directly or through the matching getters and setters. Those
 * accessors read and write the same fields with no checks or conversion. toString renders most of
 * the fields into one line of text.
 */
package com.didi.one.login.model;

import java.io.Serializable;

/**
 * 登录Model
 * Login Model
 */
public class LoginParam extends DTreeMap implements Serializable{
    private static final String TAG = "tom";

    /**
     * No field is given a value in code, so a String left unset stays null and an int stays 0
     * until a caller assigns it.
     */
    public String cell;
    public String lat;
    public String lng;
    public int platform;
    public int ostype;
    public String cid;
    public int vcode;
    /**
     * dviceid and deviceid are two separate fields with separate accessors, and setting one leaves
     * the other unchanged.
     */
    public String dviceid;
    public String deviceid;
    public String appversion;
    public String model;
    public String os;
    public String imei;
    public String suuid;
    public String ticket;
    public String channel;
    public int datatype;
    public String cancel;
    public String networkType;
    public String maptype;
    public String city_id;
    /**
     * countryCode has no getter or setter and does not appear in toString, so it can be read or
     * written only through the field itself.
     */
    public String countryCode;

    public String sig;
    public String pixels;
    public String mac;
    public String cpu;
    public String android_id;
    public String uuid;

    /**
     * Adds no setup beyond the implicit superclass constructor, so every field begins at null or 0
     * and is filled afterwards by the caller.
     */
    public LoginParam() {

    }

    public String getCell() {
        return cell;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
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

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getOstype() {
        return ostype;
    }

    public void setOstype(int ostype) {
        this.ostype = ostype;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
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

    @Override
    public String toString() {
        // Builds the text by concatenation, so an unset String prints as null inside quotes (cell
        // never set gives cell='null') and an int prints bare (platform=0). ticket and countryCode
        // are not part of the output; every other instance field is, with networkType placed after
        // android_id rather than in declaration order.
        return "LoginParam{" +
                "cell='" + cell + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", platform=" + platform +
                ", ostype=" + ostype +
                ", cid='" + cid + '\'' +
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
