/*
 * Driver profile fields covering identity, city, company, mentor, leader and group. Boxed types
 * such as Long and Integer start as null rather than zero until assigned.
 */
package com.torlaren.vgt.mapping;

import java.util.Date;

public class GetDriverInfoResp {
    public Long driverId;
    public String driverName;
    /**
     * approvedDate is a java.util.Date here, while GetVerifyStatusResp declares the same name as a
     * String.
     */
    public Date approvedDate;
    public Long cityId;
    public String idCardNO;
    public String driverPhone;
    public String cityName;
    public Integer joinModel;
    public Integer driverTag;
    public String headImgUrl;
    public String joinName;
    public String companyName;
    public Integer companyId;

    public String mentorInfoUrl;
    public String mentorInfoText;

    public Long leaderId;
    public String leaderName;
    public String leaderPhone;
    public String groupName;
    public Long groupId;
}
