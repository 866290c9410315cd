/*
 * Holds user and device identifiers with a timestamp, and turns them into JSON text, back from
 * JSON, and into a big-endian byte block sized by getByteLen. The binary form carries the
 * timestamp followed by imei, app_id, user_id and phone, each written through LocDataDef.
 */
package com.didichuxing.bigdata.dp.locsdk;

import java.io.Serializable;
import java.nio.ByteBuffer;

class location_user_info_t implements Serializable {
    long timestamp;
    String imei;
    String app_id;
    String user_id;
    String phone;
    String app_version;
    String modellevel;

    String toJson() {
        String json = "{\"timestamp\":" + timestamp
                + ",\"imei\":" + Const.formatString(imei)
                + ",\"app_id\":" + Const.formatString(app_id)
                + ",\"user_id\":" + Const.formatString(user_id)
                + ",\"phone\":" + Const.formatString(phone)
                + ",\"modellevel\":" + Const.formatString(modellevel)
                + ",\"app_version\":" + Const.formatString(app_version)
                + "}";

        return json;
    }

    /**
     * Parses the timestamp as a number and reads the four identifier strings; any exception is
     * logged and yields null.
     */
    static location_user_info_t toObject(String json) {
        try {
            location_user_info_t userInfo = new location_user_info_t();
            userInfo.timestamp = Long.parseLong(Const.getJsonObject(json, "\"timestamp\""));
            userInfo.imei = Const.getJsonObjectString(json, "\"imei\"");
            userInfo.app_id = Const.getJsonObjectString(json, "\"app_id\"");
            userInfo.user_id = Const.getJsonObjectString(json, "\"user_id\"");
            userInfo.phone = Const.getJsonObjectString(json, "\"phone\"");
            return userInfo;
        } catch (Exception e) {
            LogHelper.writeException(e);
        }
        return null;
    }

    byte[] toByteArray() {
        // The writes must match the sum in getByteLen, because the buffer is allocated to exactly
        // that size and writing more would throw BufferOverflowException.
        ByteBuffer byteBuffer = ByteBuffer.allocate(this.getByteLen());
        byteBuffer.putLong(timestamp);
        LocDataDef.fillStringToByteBuffer(imei, byteBuffer);
        LocDataDef.fillStringToByteBuffer(app_id, byteBuffer);
        LocDataDef.fillStringToByteBuffer(user_id, byteBuffer);
        LocDataDef.fillStringToByteBuffer(phone, byteBuffer);

        return byteBuffer.array();
    }

    short getByteLen() {
        // This is 8 bytes for the timestamp, plus 2 bytes alongside each of the four strings (the
        // leading 2 * 1 and three literal 2s), plus each string's calcStringLen result.
        short data_length = (short) (2 * 1 + 8 + LocDataDef.calcStringLen(imei) + 2 + LocDataDef.calcStringLen(app_id) + 2 + LocDataDef.calcStringLen(user_id)
                + 2 + LocDataDef.calcStringLen(phone));

        return data_length;
    }
}
