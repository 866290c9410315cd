/*
 * Holds the merged profile of the signed-in user, with leader, supervise and driver fields side by
 * side. LoginHelper caches one instance and stores it as JSON. userType picks the role and,
 * through getPhone, which of the phone numbers applies.
 */
package com.didichuxing.supervise.login;

import java.util.Date;

public class CombineUserInfo {
    public String uid = "";//服务器返回的driverId
    public String groupName = "";//group name
    public String leaderName = "";//leader name
    public String leaderPhone = "";//leader phone
    public String driverName = "";//driver name
    public String driverPhone = "";//driver phone
    public String superviseName = "";//supervise name
    public String supervisePhone = "";//supervise phone
    public String token = "";//token
    /**
     * -1 means no role; LoginHelper.isLogin is true only for 1, 2 or 3.
     */
    public int userType = -1;// 1 leader / 2 supervise / 3 driver

    public String email;//供mediator使用
    public Integer driverTag;//供派单判定能否指派订单使用
    public String idCardNO;
    public String headImgUrl;
    public Long cityId;
    public String cityName;
    public Integer companyId;
    public String companyName;
    public Integer joinModel;
    public String joinName;
    public Date approvedDate;
    public String mentorInfoText;
    public String mentorInfoUrl;

    /**
     * Package-private, so code outside the login package reaches the instance through
     * LoginHelper.getUserInfo.
     */
    CombineUserInfo() {
    }

    /**
     * Only the session strings and userType are cleared. driverTag, idCardNO, headImgUrl, the
     * city, company and join fields and approvedDate keep their old values until the next driver
     * info response overwrites them. email becomes an empty string, not null.
     */
    public void reset() {
        uid = "";
        groupName = "";
        leaderName = "";
        leaderPhone = "";
        driverName = "";
        driverPhone = "";
        superviseName = "";
        supervisePhone = "";
        token = "";
        userType = -1;
        email = "";
        mentorInfoText = "";
        mentorInfoUrl = "";
    }

    /**
     * Picks the phone for the current role. For example, userType 2 returns supervisePhone. Any
     * other value, including -1 after reset, falls back to driverPhone.
     */
    public String getPhone() {
        switch (userType) {
            case LoginHelper.TYPE_LEADER:
                return leaderPhone;
            case LoginHelper.TYPE_SUPERVISER:
                return supervisePhone;
            case LoginHelper.TYPE_DRIVER:
                return driverPhone;
            default:
                return driverPhone;
        }
    }

    @Override
    public String toString() {
        return "CombineUserInfo{" +
                "uid='" + uid + '\'' +
                ", groupName='" + groupName + '\'' +
                ", leaderName='" + leaderName + '\'' +
                ", leaderPhone='" + leaderPhone + '\'' +
                ", driverName='" + driverName + '\'' +
                ", driverPhone='" + driverPhone + '\'' +
                ", superviseName='" + superviseName + '\'' +
                ", supervisePhone='" + supervisePhone + '\'' +
                ", token='" + token + '\'' +
                ", userType=" + userType +
                ", email='" + email + '\'' +
                ", driverTag=" + driverTag +
                ", idCardNO='" + idCardNO + '\'' +
                ", headImgUrl='" + headImgUrl + '\'' +
                ", cityId=" + cityId +
                ", cityName='" + cityName + '\'' +
                ", companyId=" + companyId +
                ", companyName='" + companyName + '\'' +
                ", joinModel=" + joinModel +
                ", joinName='" + joinName + '\'' +
                ", approvedDate=" + approvedDate +
                ", mentorInfoText=" + mentorInfoText +
                ", mentorInfoUrl=" + mentorInfoUrl +
                '}';
    }
}
