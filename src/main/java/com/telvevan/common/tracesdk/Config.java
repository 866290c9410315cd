package com.telvevan.common.tracesdk;

/**
 * Description: 基本的配置信息都放在这里比较好一点
 *
 */
public class Config {
    //接口路径
    public static final String URL = "https://locstorage.map.tracesdk.example/map/loc/wificell/collection";
    //内网测试接口路径
    public static final String URL2 = "http://203.0.113.18/bigdata/location/c_uploadtracedata";
    //预发环境测试接口路径
    public static final String URL3 = "http://pre.tracesdk.example/api/v2/c_uploadtracedata";
    //true是       false否    上线需要将所有DEBUG设置为false
    public static final boolean DEBUG = false;
    //上线需要将所有的TEST值设置为false
    public static final boolean TEST = false;
}
