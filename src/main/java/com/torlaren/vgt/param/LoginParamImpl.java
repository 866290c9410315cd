/*
 * Reads each value from LoginHelper's current user info on every call and caches nothing, so a new
 * login shows up on the next call.
 */
package com.torlaren.vgt.param;

import com.didichuxing.supervise.login.LoginHelper;

/**
 * The logged-in user as LoginHelper keeps it.
 */
public class LoginParamImpl implements ILoginParam {

    @Override
    public String getUserId() {
        return LoginHelper.getInstance().getUserInfo().uid;
    }

    @Override
    public String getToken() {
        return LoginHelper.getInstance().getUserInfo().token;
    }

    @Override
    public int getUserRole() {
        return LoginHelper.getInstance().getUserInfo().userType;
    }
}
