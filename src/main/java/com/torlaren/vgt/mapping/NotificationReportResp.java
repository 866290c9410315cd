/*
 * Holds the errno code and errmsg text that a notification report returns.
 */
package com.torlaren.vgt.mapping;

public class NotificationReportResp {
    public Integer errno;
    public String errmsg;
}
