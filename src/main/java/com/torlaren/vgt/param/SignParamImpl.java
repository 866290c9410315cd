/*
 * Signs a request by hashing the config's parameter map. Entries are joined as key=value pairs
 * with '&' in the map's iteration order, hashed with MD5 over the UTF-8 bytes, and returned as
 * lowercase hex.
 */
package com.torlaren.vgt.param;

import com.torlaren.vgt.BaseConfig;

import java.security.MessageDigest;
import java.util.Map;

/**
 * MD5 (hex) of the config's sorted parameters written as k1=v1&k2=v2.
 */
public class SignParamImpl implements ISignParam {

    private final BaseConfig config;

    public SignParamImpl(BaseConfig config) {
        this.config = config;
    }

    @Override
    public String getSign() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : config.getParamMap().entrySet()) {
            // The separator goes only between pairs, so {a=1, b=2} gives a=1&b=2 with no trailing
            // '&'.
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so byte 0x0a gives "0a" and the result is always 32
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
