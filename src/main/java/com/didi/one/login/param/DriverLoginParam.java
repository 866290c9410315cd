/*
 * Carries two strings, lawStr and lawUrl, on top of the fields of BaseParam through plain getters
 * and setters, and also holds a LoginFinishListener field.
 */
package com.didi.one.login.param;

import com.didi.one.login.store.LoginFinishListener;

import java.io.Serializable;

public class DriverLoginParam extends BaseParam implements Serializable {
    private LoginFinishListener finishListener;
    private String             lawStr;
    private String             lawUrl;

    public String getLawStr() {
        return lawStr;
    }

    public void setLawStr(String lawStr) {
        this.lawStr = lawStr;
    }

    public String getLawUrl() {
        return lawUrl;
    }

    public void setLawUrl(String lawUrl) {
        this.lawUrl = lawUrl;
    }


}
