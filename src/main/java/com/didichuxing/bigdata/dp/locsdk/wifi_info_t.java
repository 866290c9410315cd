/*
 * Holds one scanned Wi-Fi access point and converts it to JSON, back from JSON, and to a
 * big-endian byte block. toJson writes all six fields, while toObject and the binary form cover
 * only mac, level, ssid and frequency.
 */
package com.didichuxing.bigdata.dp.locsdk;

import java.io.Serializable;
import java.nio.ByteBuffer;

class wifi_info_t implements Serializable {
    String mac;
    long level;
    String ssid;
    long frequency;
    boolean connect;  // 是否已连接
    long time_diff;

    String toJson() {
        String json = "{\"mac\":" + Const.formatString(mac)
                + ",\"level\":" + level
                + ",\"ssid\":" + Const.formatString(ssid)
                + ",\"frequency\":" + frequency
                + ",\"connect\":" + connect
                + ",\"time_diff\":" + time_diff
                + "}";

        return json;
    }

    /**
     * A Long.parseLong failure on level or frequency, or any other exception, is logged and yields
     * null.
     */
    static wifi_info_t toObject(String json) {
        try {
            wifi_info_t wifi = new wifi_info_t();
            wifi.mac = Const.getJsonObjectString(json, "\"mac\"");
            wifi.level = Long.parseLong(Const.getJsonObject(json, "\"level\""));
            wifi.ssid = Const.getJsonObjectString(json, "\"ssid\"");
            wifi.frequency = Long.parseLong(Const.getJsonObject(json, "\"frequency\""));
            return wifi;
        } catch (Exception e) {
            LogHelper.writeException(e);

        }
        return null;
    }

    byte[] toByteArray() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(getByteLen());
        LocDataDef.fillStringToByteBuffer(mac, byteBuffer);
        byteBuffer.putLong(level);
        LocDataDef.fillStringToByteBuffer(ssid, byteBuffer);
        byteBuffer.putLong(frequency);

        return byteBuffer.array();
    }

    short getByteLen() {
        // This is 2 bytes alongside each string plus its calcStringLen result, and 8 bytes for
        // each long, in the same order toByteArray writes them.
        short data_length = (short) (2 * 1 + 8 + LocDataDef.calcStringLen(mac) + 2 + 8 + LocDataDef.calcStringLen(ssid));
        return data_length;
    }
}
