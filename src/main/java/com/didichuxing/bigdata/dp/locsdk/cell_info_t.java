/*
 * Holds one serving-cell reading, with CDMA coordinates and a list of neighbouring cells. It
 * converts the reading to and from a JSON string and into a big-endian byte block, and hands each
 * neighbour to neigh_cell_t for the same conversions. toByteArray sizes its buffer with
 * getByteLen, so both must agree on the layout: eight 8-byte numbers, a 2-byte length, then each
 * neighbour's bytes.
 */
package com.didichuxing.bigdata.dp.locsdk;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

class cell_info_t implements Serializable {
    long mcc;
    long mnc_sid;
    long lac_nid;
    long cellid_bsid;
    long rssi;
    long type;
    double lon_cdma;
    double lat_cdma;

    /**
     * Starts empty, so the serialisers can loop over it without a null check; toObject appends
     * parsed neighbours here.
     */
    List<neigh_cell_t> neighcells = new ArrayList<neigh_cell_t>();

    String toJson() {
        // Builds the neighbour array text first; with no neighbours it stays "[]".
        String toJsonStr = "[";
        if (neighcells != null && neighcells.size() > 0) {
            for (int i = 0; i < neighcells.size(); ++i) {
                if (i != 0) {
                    toJsonStr += ",";
                }
                toJsonStr += neighcells.get(i).toJson();
            }
        }
        toJsonStr += "]";
        String json = "{\"mcc\":" + mcc
                + ",\"mnc_sid\":" + mnc_sid
                + ",\"lac_nid\":" + lac_nid
                + ",\"cellid_bsid\":" + cellid_bsid
                + ",\"rssi\":" + rssi
                + ",\"type\":" + type
                + ",\"lon_cdma\":" + lon_cdma
                + ",\"lat_cdma\":" + lat_cdma
                + ",\"neighcells\":" + toJsonStr
                + "}";

        return json;
    }

    /**
     * Reads each scalar key, then splits the neighcells value into array elements and parses each
     * one. Any exception while parsing is logged, and the method returns null instead of a partly
     * filled object.
     */
    static cell_info_t toObject(String json) {
        try {
            cell_info_t cellInfo = new cell_info_t();
            cellInfo.mcc = Long.parseLong(Const.getJsonObject(json, "\"mcc\""));
            cellInfo.mnc_sid = Long.parseLong(Const.getJsonObject(json, "\"mnc_sid\""));
            cellInfo.lac_nid = Long.parseLong(Const.getJsonObject(json, "\"lac_nid\""));
            cellInfo.cellid_bsid = Long.parseLong(Const.getJsonObject(json, "\"cellid_bsid\""));
            cellInfo.rssi = Long.parseLong(Const.getJsonObject(json, "\"rssi\""));
            cellInfo.type = Long.parseLong(Const.getJsonObject(json, "\"type\""));
            cellInfo.lon_cdma = Double.parseDouble(Const.getJsonObject(json, "\"lon_cdma\""));
            cellInfo.lat_cdma = Double.parseDouble(Const.getJsonObject(json, "\"lat_cdma\""));

            String neighcells = Const.getJsonObject(json, "\"neighcells\"");
            ArrayList<String> listcell = Const.getJsonArrayObjects(neighcells);
            for (String cell : listcell) {
                neigh_cell_t cellInfo2 = neigh_cell_t.toObject(cell);
                cellInfo.neighcells.add(cellInfo2);
            }
            return cellInfo;
        } catch (Exception e) {
            LogHelper.writeException(e);
        }
        return null;
    }

    byte[] toByteArray() {
        // This is the total byte size of all neighbours, not how many there are, and it is written
        // as the prefix before the neighbour block.
        short neighcells_len = 0;
        for (int i = 0; i < neighcells.size(); ++i) {
            neighcells_len += neighcells.get(i).getByteLen();
        }

        short data_length = getByteLen();
        ByteBuffer byteBuffer = ByteBuffer.allocate(data_length);

        byteBuffer.putLong(mcc);
        byteBuffer.putLong(mnc_sid);
        byteBuffer.putLong(lac_nid);
        byteBuffer.putLong(cellid_bsid);
        byteBuffer.putLong(rssi);
        byteBuffer.putLong(type);
        byteBuffer.putDouble(lon_cdma);
        byteBuffer.putDouble(lat_cdma);

        byteBuffer.putShort(neighcells_len);
        for (int i = 0; i < neighcells.size(); ++i) {
            byteBuffer.put(neighcells.get(i).toByteArray());
        }

        return byteBuffer.array();
    }

    short getByteLen() {
        short neighcells_len = 0;
        for (int i = 0; i < neighcells.size(); ++i) {
            neighcells_len += neighcells.get(i).getByteLen();
        }

        // Eight 8-byte fields give 64, plus 2 for the short prefix; with two neighbours of 24
        // bytes each this is 64 + 2 + 48 = 114.
        short data_length = (short) (8 * 8 + 2 + neighcells_len);
        return data_length;
    }
}
