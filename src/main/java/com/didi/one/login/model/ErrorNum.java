/*
 * Named integer error codes: 0 means success, and the verification, password, identity and
 * cancellation errors are negative.
 */
package com.didi.one.login.model;

public class ErrorNum {
    // 常规返回表示成功
    public static final int ERRNO_OK = 0;
    /**
     * 验证码错误
     *
     * 验证码已超时
     */
    public static final int ERRNO_CODE_WRONG = -302;
    public static final int ERRNO_CODE_TIMEOUT = -301;
    public static final int ERRNO_CODE_SENDED = -321;
    /**
     * 1002 and 1003 are the only positive codes here, so a check such as errno < 0 does not catch
     * them.
     */
    public static final int ERRNO_VOICE_VERIFICATION = 1002;
    public static final int ERRNO_CAPTCHA_CODE = 1003;
    /**
     *
     * 密码验证错误
     * */
    public static final int ERRNO_PW_WRONG = -414;
    /*
       验证码连续输错次数超限
     */
    public static final int ERRNO_CODE_PW_OVERFLOW = -418;

    /*
     * 修改手机号时，新的手机号没有过验证
     */
    public static final int ERRNO_CHANGE_PHONE_CODE = -425;
    /*
     * 角色认证
     */
    public static final int ERRNO_IDENTITY_AUTH_CODE = -428;
    // 短信验证有效期已过
    public static final int ERRNO_CODE_TIME_OVER = -408;
    public static final int ERRNO_IDENTITY_ID_CARD = -461;

    // 名下角色多于一个
    public static final int ERRNO_DRIVER_DOUBLE_IDENTITY = -460;

    // 注销不被允许
    public static final int ERRNO_USER_WITHDRAW_NOT_ALLOWED_CODE = -531;

    // 用户点击了 确认注销
    public static final int ERRNO_USER_WITHDRAW_CONFIRM_CODE = -534;
}
