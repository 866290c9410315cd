/*
 * Callback reporting a password check's success, or its failure with code and message.
 */
package com.didi.one.login.api.listener;

/*
 * Function
 *
 * 密码验证状态的监听器
 *
 */
public interface PasswordVerifyListener {

	void onSucess();

	void onFail(int errno, String errmsg);
}
