/*
 * Checks a password with the server in two network steps chained through callbacks. PasswordVerify
 * first requests a public key for the stored phone number. On success it saves pubkey and rsakey,
 * encrypts the password with that key, and passes the result to goPasswordVerify, which sends it
 * together with the phone, the rsakey and the stored token. The listener receives onSucess when
 * the second step succeeds. It receives onFail with the server errno and message when the server
 * rejects a step, or -1 and a local string when the network or encryption fails.
 */
package com.didi.one.login.model;

import android.content.Context;
import android.util.Log;

import com.didi.one.login.api.listener.PasswordVerifyListener;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.Crytor;

/**
 * 密码验证 Model
 */
public class PasswordVerifyModel {
    private static final String TAG = "PasswordVerifyModel";

    private PasswordVerifyListener mListener;

    /**
     * Returns this so the listener can be set in a chain before calling PasswordVerify. The field
     * is read when each response arrives, and a null listener makes every outcome silent.
     */
    public PasswordVerifyModel setmListener(PasswordVerifyListener mListener) {
        this.mListener = mListener;
        return this;
    }

    public void PasswordVerify(final Context context, final String password) {
        GetPublicKeyParam getPublicKeyParam = GetPublicKeyParam.buildGetPublicKeyParam(context, LoginStore.getPhone());
        LoginStore.getInstance().fetchPublicKey(getPublicKeyParam, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                // Only errno 0 continues; any other value, for example 3, leads to onFail(3,
                // error) with the server's message and ends the flow before anything is saved.
                int errno = Integer.valueOf(responseInfo.getErrno());
                if (errno != 0) {
                    if (mListener != null) {
                        mListener.onFail(errno, responseInfo.getError());
                    }
                } else {
                    String pubkey = responseInfo.getPubkey();
                    String rsakey = responseInfo.getRsakey();
                    // Both values are stored before encryption is tried, so they stay saved even
                    // if encryption then fails.
                    LoginStore.getInstance().putAndSave(context, "pubkey", pubkey);
                    LoginStore.getInstance().putAndSave(context, "rsakey", rsakey);

                    String encryptPwd = "";
                    try {
                        encryptPwd = Crytor.encodePassword(pubkey, password);
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage(), e);
                        // On an encryption error the flow ends here. goPasswordVerify is not
                        // called and the listener is told of the failure.
                        if (mListener != null) {
                            mListener.onFail(-1, context.getString(R.string.one_login_str_send_faild));
                        }
                        return ;
                    }

                   goPasswordVerify(encryptPwd, rsakey, context);
                }
            }

            @Override
            public void onFail(Throwable error) {
                // A transport failure carries no server errno, so -1 is passed with the
                // network-failure string.
                if (mListener != null) {
                    mListener.onFail(-1, context.getString(R.string.one_login_str_net_work_fail));
                }
            }
        });
    }

    private void goPasswordVerify(String password, String rsakey, final Context context) {
        // Built after the key step so that the encrypted password and the rsakey from the same
        // response go out together; cell and ticket are read from LoginStore at this moment.
        PasswordVerifyParam passwordVerifyParam = new PasswordVerifyParam(context)
                .setCell(LoginStore.getPhone())
                .setPassword(password)
                .setRsakey(rsakey)
                .setTicket(LoginStore.getToken());
        LoginStore.getInstance().passwordVerify(context, passwordVerifyParam, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                int errno = Integer.valueOf(responseInfo.getErrno());
                if (errno != 0) {
                    if (mListener != null) {
                        mListener.onFail(errno, responseInfo.getError());
                    }
                } else {
                    if (mListener != null) {
                        mListener.onSucess();
                    }
                }
            }

            @Override
            public void onFail(Throwable error) {
                if (mListener != null) {
                    mListener.onFail(-1, context.getString(R.string.one_login_str_net_work_fail));
                }
            }
        });
    }
}
