/*
 * Static holder for listeners that the host registers to supply the located country code and
 * location strings. Each getter asks its listener and falls back to a fixed default when no
 * listener is set or the value is unusable. getLanguageName maps the country code to a language
 * tag.
 */
package com.didi.one.login.globalization;

import android.text.TextUtils;

/**
 * 国际化的变量控制器
 */
public class GlobalizationController {

    private static final String LANGUAGE_CHINESE_HK = "zh-HK";
    private static final String LANGUAGE_CHINESE_TW = "zh-TW";
    public static final String LANGUAGE_CHINA = "zh-CN";

    public static final int CHINA = 86;                 // 中国大陆
    public static final int HONG_KONG = 852;            // 中国 香港
    public static final int TAI_WAN = 886;              // 中国台湾

    private static LocCountryListener locCountryListener;
    private static LocaleCodeListener localeCodeListener;
    private static LocationListener locationListener;

    public static void setLocCountryListener(LocCountryListener listener) {
        locCountryListener = listener;
    }

    public static void setLocaleCodeListener(LocaleCodeListener listener) {
        localeCodeListener = listener;
    }

    public static void setLocationListener(LocationListener listener) {
        locationListener = listener;
    }

    public static int getLocCountry() {
        // Codes of zero or below count as unknown and give -1; the listener is asked twice, once
        // for the check and once for the result.
        if(locCountryListener != null && locCountryListener.getLocCountry() > 0) {
            return locCountryListener.getLocCountry();
        }
        return -1;
    }

    public static String getLat() {
        // A null or empty latitude is handled like a missing listener and gives an empty string.
        if (locationListener != null && !TextUtils.isEmpty(locationListener.getLat())) {
            return locationListener.getLat();
        }
        return "";
    }

    public static String getLng() {
        if (locationListener != null && !TextUtils.isEmpty(locationListener.getLng())) {
            return locationListener.getLng();
        }

        return "";
    }

    public static String getMapType() {
        if (locationListener != null && !TextUtils.isEmpty(locationListener.getMapType())) {
            return locationListener.getMapType();
        }

        // Default map type when no usable value is supplied.
        return "soso";
    }

    public static String getCityId() {
        if (locationListener != null && !TextUtils.isEmpty(locationListener.getCityId())) {
            return locationListener.getCityId();
        }

        // Default city id when no usable value is supplied.
        return "1";
    }

    /**
     * 国际化语言名
     * @return languageName
     */
    public static String getLanguageName() {
        // Stays null only when no country listener is registered; with one, 852 gives zh-HK and
        // any unlisted code, including -1, gives zh-CN.
        String languageName = null;
        if(locCountryListener != null) {
            switch (locCountryListener.getLocCountry()) {
                case CHINA:
                    languageName = LANGUAGE_CHINA;
                    break;

                case HONG_KONG:
                    languageName = LANGUAGE_CHINESE_HK;
                    break;

                case TAI_WAN:
                    languageName = LANGUAGE_CHINESE_TW;
                    break;

                default:
                    languageName = LANGUAGE_CHINA;
                    break;
            }
        }

        return languageName;
    }
}
