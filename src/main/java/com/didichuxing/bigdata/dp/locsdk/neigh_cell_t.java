/*
 * Holds one neighbouring cell's three numeric values and converts them to JSON, back from JSON,
 * and to a 24-byte big-endian block; cell_info_t calls these methods for each entry in its
 * neighbour list.
 */
package com.didichuxing.bigdata.dp.locsdk;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * 邻区信息: lac – 位置区域码, cid – 小区编码, rssi – 接收信号强度
 */
class neigh_cell_t implements Serializable {
    long lac;
    long cid;
    long rssi;

    String toJson() {
        String json = "{\"lac\":" + lac
                + ",\"cid\":" + cid
                + ",\"rssi\":" + rssi
                + "}";

        return json;
    }

    /**
     * A value that Long.parseLong rejects throws; the exception is logged and null is returned.
     */
    static neigh_cell_t toObject(String json) {
        try {
            neigh_cell_t neighCell = new neigh_cell_t();
            neighCell.lac = Long.parseLong(Const.getJsonObject(json, "\"lac\""));
            neighCell.cid = Long.parseLong(Const.getJsonObject(json, "\"cid\""));
            neighCell.rssi = Long.parseLong(Const.getJsonObject(json, "\"rssi\""));

            return neighCell;
        } catch (Exception e) {
            LogHelper.writeException(e);
        }
        return null;
    }

    byte[] toByteArray() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(getByteLen());

        byteBuffer.putLong(lac);
        byteBuffer.putLong(cid);
        byteBuffer.putLong(rssi);

        return byteBuffer.array();
    }

    short getByteLen() {
        // The size is fixed at three longs of 8 bytes each, so toByteArray fills its buffer
        // exactly.
        short data_length = 8 * 3;
        return data_length;
    }
}
