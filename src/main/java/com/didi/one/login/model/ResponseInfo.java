package com.didi.one.login.model;

import java.io.Serializable;

/**
 * Reply of the passport calls; field names are the JSON keys. errno "0" means success; it is a
 * string, and a JSON number is read into it as well.
 */
public class ResponseInfo implements Serializable {

    private String errno;
    private String error;
    private String ticket;
    private String uid;
    private String pid;
    private String pop;
    private String skip;
    private int role;
    private String usertype;
    private String gkflag;
    private String pubkey;
    private String rsakey;
    // SMS-upward fields: the code to send, the number to send it to and the text
    private String code;
    private String target_number;
    private String content;

    public String getErrno() {
        return errno;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getTicket() {
        return ticket;
    }

    public String getUid() {
        return uid;
    }

    public String getPid() {
        return pid;
    }

    public String getPop() {
        return pop;
    }

    public String getSkip() {
        return skip;
    }

    public int getRole() {
        return role;
    }

    public String getUsertype() {
        return usertype;
    }

    public String getGkflag() {
        return gkflag;
    }

    public String getPubkey() {
        return pubkey;
    }

    public String getRsakey() {
        return rsakey;
    }

    public String getCode() {
        return code;
    }

    public String getTarget_number() {
        return target_number;
    }

    public String getContent() {
        return content;
    }

    /**
     * Goes to the log, so the ticket and keys are left out.
     */
    @Override
    public String toString() {
        return "ResponseInfo{" +
                "errno='" + errno + '\'' +
                ", error='" + error + '\'' +
                ", uid='" + uid + '\'' +
                ", pid='" + pid + '\'' +
                ", pop='" + pop + '\'' +
                ", skip='" + skip + '\'' +
                ", role=" + role +
                ", usertype='" + usertype + '\'' +
                ", gkflag='" + gkflag + '\'' +
                '}';
    }
}
