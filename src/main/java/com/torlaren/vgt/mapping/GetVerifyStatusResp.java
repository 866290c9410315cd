/*
 * Verification result for a driver: an Integer status plus profile fields. Here driverId and
 * approvedDate are Strings, unlike the Long and Date in GetDriverInfoResp.
 */
package com.torlaren.vgt.mapping;

public class GetVerifyStatusResp {
    public Integer status;
    public String driverId;
    public String driverName;
    public Integer joinModel;
    public String headImgUrl;
    public Integer cityId;
    public String cityName;
    public String driverPhone;
    public String idCardNO;
    public String approvedDate;
    public Integer companyId;
    public String companyName;
    public String joinName;
    public Integer driverTag;
}
