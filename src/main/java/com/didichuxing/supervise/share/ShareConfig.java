/*
 * Per-channel share payloads for SMS, WeChat chat and WeChat timeline sharing.
 */
package com.didichuxing.supervise.share;

public class ShareConfig  {

    public ModelShareSMS share_sms;
    public ModelShareWX wx_appmsg;
    public ModelShareWX wx_timeline;
}
