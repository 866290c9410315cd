/*
 * Provides the shared parts of a password login screen: binding the password field and its
 * buttons, switching the password between hidden and visible, and running the driver password
 * login request. loginByPassword4Driver first fetches a public key and encrypts the password held
 * in PasswordUtils with it. It then stores the rsa key and the encrypted password back in
 * PasswordUtils and sends passwordLogin4Driver with the request that buildPasswordParam builds.
 * Subclasses supply the behaviour through the empty hooks: login and forgetPwd are tied to
 * buttons, loginStartWithUI opens a request, loginResult receives the response, and
 * loginStopWithUI runs on each failure or detach path. In this class the login type only decides
 * whether an analytics event is sent.
 */
package com.didi.one.login.fullpagedriver.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.one.login.log.TraceUtil;
import com.didi.one.login.model.GetPublicKeyParam;
import com.didi.one.login.model.PasswordParam;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.Crytor;
import com.didi.one.login.util.OmegaUtil;
import com.didi.one.login.util.PasswordUtils;
import com.didi.one.login.util.PasswordWatcher;
import com.didi.one.login.util.PhoneUtils;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.Utils;

/**
 * 1、初始化界面
 * 2、拿取公钥和rsakey
 * 3、发送密码登录请求
 */
public class PasswordLoginBaseFragment extends Fragment {

    public final static String TAG = "PasswordLoginBaseFragment";

    /**
     * Application context set in onAttach; it is used for the network check, the toasts and
     * building the request parameters.
     */
    protected Context mContext;
    protected EditText mPasswordText;

    protected ImageView mPwdModeBtn;

    protected TextView nextStepBtn;
    
    protected TextView mForgetBtn;

    /**
     * Starts false, so the first tap on the mode button shows the password as plain text.
     */
    private boolean mShowPwd;
    /**
     * Replaced from the arguments whenever a bundle exists, so a bundle without this key leaves it
     * null and no analytics event is sent.
     */
    protected PasswordLoginType mType = PasswordLoginType.CARD;

    public enum PasswordLoginType {
        CARD(0), FULL_PAGE_GUIDE(1), FULL_PAGE_DRIVER(2);

        PasswordLoginType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        private int type;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = (PasswordLoginType) bundle.getSerializable("key_password_login_type");
        }
    }


    /**
     * The subclass passes in the view ids. The next-step button calls login and the forget button
     * calls forgetPwd, and both of these are empty here.
     */
    protected void initBaseView(View rootView, int phoneViewId, int passwdViewId, int forgetPwdViewId, int nextStepBtnViewId, int pwdModeButtonId) {
        mPasswordText = rootView.findViewById(passwdViewId);

        // The listener given to the watcher does nothing in any of its callbacks.
        PasswordWatcher passwordWatcher = new PasswordWatcher();
        passwordWatcher.setPasswordStatusListener(new PasswordWatcher.PasswordStatusListener() {
            @Override
            public void onPasswordComplete(boolean isPhonePassword) {
            }

            @Override
            public void onClearPasswordError() {
            }

            @Override
            public void onShowPasswordError() {
            }
        });
        mPasswordText.addTextChangedListener(passwordWatcher);

        mForgetBtn = rootView.findViewById(forgetPwdViewId);
        mForgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPwd();
            }
        });

        nextStepBtn = rootView.findViewById(nextStepBtnViewId);
        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        mPwdModeBtn = rootView.findViewById(pwdModeButtonId);
        mPwdModeBtn.setOnClickListener(new PasswordModeListener());
    }

    protected void clearPasswordError() {

    }

    protected void showPasswordError() {

    }

    protected void clearPhoneError() {

    }

    protected void showPhoneError() {

    }

    protected void inputPhoneComplete(boolean isReachPhone) {

    }

    protected void inputPasswordComplete(boolean isPhonePassword) {

    }

    protected void forgetPwd() {

    }

    /**
     * Tied to the next-step button and empty here, so pressing the button does nothing unless a
     * subclass overrides this.
     */
    protected void login() {

    }

    /**
     * Called with the logging-in string just before the public key request is sent.
     */
    protected void loginStartWithUI(String msg) {

    }

    /**
     * Gets the login response only while the fragment is added. On that path loginStopWithUI is
     * not called, so this method is left to end the progress UI.
     */
    protected void loginResult(ResponseInfo result) {


    }

    /**
     * Called on every network or encryption failure, on a non-zero errno, and on any callback that
     * arrives after the fragment has been detached.
     */
    protected void loginStopWithUI() {

    }

    protected void loginByPassword4Driver() {
        // Neither early return has called loginStartWithUI yet, so neither needs a matching stop
        // call.
        if (!isAdded()) {
            TraceUtil.addLogWithTab("PasswordLoginBaseFragment loginByPassword4Driver !isAdded");
            return;
        }
        if (!Utils.isNetworkConnected(mContext)) {
            ToastHelper.showShortInfo(mContext, R.string.one_login_str_net_work_fail);
            TraceUtil.addLogWithTab("PasswordLoginBaseFragment loginByPassword4Driver !isNetworkConnected");
            return;
        }

        // Read before the asynchronous call: the password to encrypt comes from the temporary
        // value in PasswordUtils, not from mPasswordText.
        final String rawPassword = PasswordUtils.getTempPassword();

        loginStartWithUI(getString(R.string.one_login_str_logining));

        GetPublicKeyParam getPublicKeyParam = GetPublicKeyParam.buildGetPublicKeyParam(mContext,
                PhoneUtils.getNormalPhone());
        LoginStore.getInstance().fetchPublicKey(getPublicKeyParam, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo result) {
                if (isAdded()) {
                    // errno is parsed and compared with 0; any other value shows the server's
                    // error text as a toast.
                    if (Integer.valueOf(result.getErrno()) == 0) {
                        String pubKey = result.getPubkey();
                        String rsaKey = result.getRsakey();
                        // The rsa key is stored before encryption is tried, so it stays set even
                        // if encryption then throws.
                        PasswordUtils.setRsaKey(rsaKey);
                        String encryptPassword = null;
                        try {
                            encryptPassword = Crytor.encodePassword(pubKey, rawPassword);
                            PasswordUtils.setEncryptPassword(encryptPassword);

                        } catch (Exception e) {
                            Log.d("loginbypw", e.getMessage(), e);
                            loginStopWithUI();
                            ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
                            return;
                        }
                        // Built through the overridable builder, so a subclass can change the
                        // login request.
                        PasswordParam passwordParam = buildPasswordParam(encryptPassword, rsaKey);

                        LoginStore.getInstance().passwordLogin4Driver(passwordParam, new ResponseListener<ResponseInfo>() {
                            @Override
                            public void onSuccess(ResponseInfo result) {
                                if (isAdded()) {
                                    loginResult(result);
                                } else {
                                    loginStopWithUI();
                                }
                            }

                            @Override
                            public void onFail(Throwable e) {
                                loginStopWithUI();
                                ToastHelper.showShortError(getActivity(), R.string.one_login_str_send_faild);
                            }
                        });

                    } else {
                        loginStopWithUI();
                        ToastHelper.showShortError(getActivity(), result.getError());
                    }
                } else {
                    loginStopWithUI();
                }
            }

            @Override
            public void onFail(Throwable e) {
                loginStopWithUI();
                ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
            }
        });
    }

    /**
     * Uses the phone stored in PhoneUtils rather than a field value, and always passes an empty
     * string as the last argument.
     */
    protected PasswordParam buildPasswordParam(String encryptPassword,
                                               String rsaKey) {
        return PasswordParam.buildPasswordParam(mContext, PhoneUtils.getNormalPhone(), encryptPassword, rsaKey, "");
    }


    /**
     * Switches the field between masked and plain text. The caret position is read before the
     * transformation method is swapped and set again afterwards, so it stays where the user left
     * it.
     */
    class PasswordModeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mShowPwd) {
                int pwSelection = mPasswordText.getSelectionEnd();
                mPasswordText.setTransformationMethod(new PasswordTransformationMethod());
                mPasswordText.setSelection(pwSelection);
                // The hide icon marks the masked state and the show icon marks the plain state.
                mPwdModeBtn.setBackgroundResource(R.drawable.one_login_img_pwd_hide);
                mShowPwd = false;
            } else {
                int pwSelection = mPasswordText.getSelectionEnd();
                mPasswordText.setTransformationMethod(null);
                mPasswordText.setSelection(pwSelection);
                mPwdModeBtn.setBackgroundResource(R.drawable.one_login_img_pwd_show);
                mShowPwd = true;
                // The event is sent only when the password is revealed, and only for
                // FULL_PAGE_DRIVER.
                if(mType == PasswordLoginType.FULL_PAGE_DRIVER) {
                    OmegaUtil.sendEvent("tone_d_x_fulllogin_clear_ck");
                }
            }
        }
    }
}
