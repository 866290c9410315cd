package com.didichuxing.supervise.location;

public class LocationInfo {
    public double lat;//定位结果纬度
    public double lng;//定位结果经度
    public String provider;//所使用的定位来源
    public float accuracy;//定位结果的精度，单位为米
    public long time;//位置信息被定位的时间，UTC时间，单位毫秒
    public float bearing;//位置信息携带的方向信息
    public float speed;//位置信息携带的速度信息

    /**
     * -1 means not resolved yet. LocationHelper keeps asking the server while it stays -1.
     */
    public int cityId = -1;
}
