/*
 * Plain holder that GsonUtil fills from a pass-through push message's JSON body.
 */
package com.didichuxing.supervise.notification;

public class MessageContent {

    public String p_id;
    public int type;
    public int tab;
    public String title;
    public String body;
    public String openUrl;
}
