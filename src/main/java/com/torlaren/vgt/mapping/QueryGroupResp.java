/*
 * Driver id, name, city, phone and tag fields returned by the group query.
 */
package com.torlaren.vgt.mapping;

public class QueryGroupResp {

    public Long driverId;
    public String driverName;
    public Integer cityId;
    public String cityName;
    public String driverPhone;
    public Integer driverTag;
}
