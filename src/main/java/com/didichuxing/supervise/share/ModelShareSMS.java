/*
 * SMS share payload: recipient phone number and the message body.
 */
package com.didichuxing.supervise.share;

public class ModelShareSMS  {

    public String phone;
    public String content;
}
