/*
 * Base fragment for a set-password screen: a subclass calls initBaseView with its own view ids to
 * wire a password field, a show/hide toggle and a submit button. Submitting first fetches a public
 * key from LoginStore and encrypts the trimmed password with it through Crytor. It then sends that
 * result, the returned rsakey and the stored token in a second request. settingStartWithUI and
 * settingStopWithUI are empty hooks for subclasses, and each handled result branch calls the stop
 * hook. The set-password flag in LoginStore is cleared on create and set again only when the
 * server reports success.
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

import com.didi.one.login.FinishOrJumpListener;
import com.didi.one.login.log.TraceUtil;
import com.didi.one.login.model.GetPublicKeyParam;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.model.SetPasswordParam;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ParamMaker;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.Crytor;
import com.didi.one.login.util.KeyboardHelper;
import com.didi.one.login.util.OmegaUtil;
import com.didi.one.login.util.PasswordWatcher;
import com.didi.one.login.util.PhoneUtils;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class SetPasswordBaseFragment extends Fragment{

    private static final String TAG  = "SetPasswordBaseFragment";
    /**
     * Application context taken in onAttach; the network callbacks use it for toasts and strings
     * instead of the fragment's own context.
     */
    protected Context mContext;

    protected ImageView mPwdModeBtn;
    protected TextView mSettingPwdTextView;

    protected EditText mPasswordText;

    /**
     * True while the password is shown as plain text; it starts false and only
     * PasswordModeListener flips it.
     */
    protected boolean mShowPwd;

    /**
     * Read from the arguments in onCreate and left null when there are none, in which case no
     * driver analytics events are sent.
     */
    protected SetPasswordType mType;//创建类型

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceUtil.addLogWithTab("SetPasswordBaseFragment ------> onCreate");

        Bundle bundle = getArguments();
        if(bundle != null) {
            mType = (SetPasswordType) bundle.getSerializable("key_set_password_type");
        }

        // Reset so LoginStore reports no password set until a request made from this screen
        // succeeds.
        LoginStore.getInstance().setIsSetPassword(false);
    }

    /**
     * The subclass must call this before any click can happen, because the fields used by
     * setPassword and PasswordModeListener are assigned only here.
     */
    protected void initBaseView(View view, int pwdTextId, int showPwdId,
                                    int completedTextId) {
        mPasswordText = (EditText) view.findViewById(pwdTextId);
        PasswordWatcher passwordWatcher = new PasswordWatcher();
        passwordWatcher.setIsSetPassword(true);
        passwordWatcher
                .setPasswordStatusListener(new PasswordWatcher.PasswordStatusListener() {
                    @Override
                    public void onShowPasswordError() {
                    }

                    @Override
                    public void onPasswordComplete(boolean flag) {
                        // The submit button is enabled only while the watcher reports the password
                        // as complete, so an incomplete entry cannot be submitted.
                        if (flag) {
                            mSettingPwdTextView.setEnabled(true);
                        } else {
                            mSettingPwdTextView.setEnabled(false);
                        }

                    }

                    @Override
                    public void onClearPasswordError() {
                    }
                });
        mPasswordText.addTextChangedListener(passwordWatcher);

        mPwdModeBtn = (ImageView) view.findViewById(showPwdId);
        mPwdModeBtn.setOnClickListener(new PasswordModeListener());

        mSettingPwdTextView = (TextView) view
                .findViewById(completedTextId);
        mSettingPwdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is what gets encrypted, so leading or trailing spaces are not
                // part of the saved password.
                setPassword(mPasswordText.getText().toString().trim());
            }
        });
    }


    /**
     * 设置密码
     * @param password
     */
    private void setPassword(final String password) {
        if (!isAdded()) {
            /*
             * Fragment 未添加到Activity上，直接返回
             */
            TraceUtil.addLogWithTab("SetPasswordBaseFragment setPassword !isAdded");
            return;
        }

        if (!Utils.isNetworkConnected(getContext())) {
            TraceUtil.addLogWithTab("SetPasswordBaseFragment setPassword !isNetworkConnected");
            ToastHelper.showShortInfo(getContext(),
                    R.string.one_login_str_net_work_fail);
            return;
        }

        // From this point each response branch below calls settingStopWithUI to undo this hook.
        settingStartWithUI();

        // First request: a public key for the normalized phone number.
        GetPublicKeyParam getPublicKeyParam = GetPublicKeyParam.buildGetPublicKeyParam(mContext, PhoneUtils.getNormalPhone());
        LoginStore.getInstance().fetchPublicKey(getPublicKeyParam, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo obj) {
                // errno 0 means the key was fetched; the same value also feeds the analytics event
                // at the end of this callback.
                int errorNo = Integer.valueOf(obj.getErrno());
                if(errorNo == 0) {
                    String pubkey = obj.getPubkey();
                    String rsakey = obj.getRsakey();
                    String passwordCrypt;

                    try {
                        // If encryption throws, the UI is restored and no second request is sent;
                        // no toast is shown in that case.
                        passwordCrypt = Crytor.encodePassword(pubkey, password);
                    } catch (Exception e) {
                        Log.d(SetPasswordBaseFragment.TAG, e.getMessage(), e);
                        settingStopWithUI();
                        return;
                    }

                    // The second request carries the encrypted password, the rsakey from the first
                    // response and the stored login token, with null for the other two arguments.
                    SetPasswordParam param = ParamMaker.buildSetPasswordParam(mContext,
                            PhoneUtils.getNormalPhone(),
                            passwordCrypt, rsakey, null,
                            LoginStore.getToken(), null);

                    LoginStore.getInstance().setPassword(param, new ResponseListener<ResponseInfo>() {
                        @Override
                        public void onSuccess(ResponseInfo obj) {
                            // errno==0 代表设置密码成功
                            if (Integer.valueOf(obj.getErrno()) == 0) {
                                // The flag is set before the stop hook and before any navigation,
                                // so the next screen already sees it.
                                LoginStore.getInstance().setIsSetPassword(true);
                                settingStopWithUI();

                                KeyboardHelper.hideInputMethod(mContext, mPasswordText);

                                ToastHelper.showShortCompleted(mContext, mContext.getString(R.string.one_login_str_setpw_suc));

                                /**
                                 * 结束或跳转, 先判断下Fragment是否在Activity上
                                 */
                                if(isAdded() && getActivity() instanceof FinishOrJumpListener) {
                                    ((FinishOrJumpListener) getActivity()).onFinishOrJump();
                                }
                            } else {
                                ToastHelper.showShortError(mContext, obj.getError());
                                settingStopWithUI();
                            }
                        }

                        @Override
                        public void onFail(Throwable e) {
                            ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
                            settingStopWithUI();
                        }
                    });
                } else {
                    ToastHelper.showShortError(mContext, obj.getError());
                    settingStopWithUI();
                }

                /**
                 * 通过errno是否为0判断是否获取到公钥，有公钥为成功
                 */
                if(mType == SetPasswordType.FULL_PAGE_DRIVER) {
                    boolean status = errorNo == 0;
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("status", status ? 1 : 0);
                    params.put("reason", errorNo);
                    OmegaUtil.sendEvent("tone_d_x_setpspt_ok_ck", params);
                }
            }

            @Override
            public void onFail(Throwable e) {
                // A network failure of the key fetch shows a toast but sends no analytics event.
                ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
                settingStopWithUI();
            }
        });
    }

    /**
     * Empty hook run before the key request starts; subclasses may override it to reflect the
     * request in progress.
     */
    protected void settingStartWithUI() {

    }

    /**
     * Empty hook run when the flow ends on a handled success or error.
     */
    protected void settingStopWithUI() {

    }

    /**
     * Toggles between masked and plain display, reading the cursor position before the
     * transformation method changes and restoring it afterwards.
     */
    class PasswordModeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int selectStart;

            if (mShowPwd) {
                selectStart = mPasswordText.getSelectionEnd();
                mPasswordText.setTransformationMethod(new PasswordTransformationMethod());
                mPasswordText.setSelection(selectStart);

                mPwdModeBtn.setImageResource(R.drawable.one_login_img_pwd_hide);
                mShowPwd = false;
            } else {
                selectStart = mPasswordText.getSelectionEnd();
                // A null transformation method shows the raw characters.
                mPasswordText.setTransformationMethod(null);
                mPasswordText.setSelection(selectStart);

                mPwdModeBtn.setImageResource(R.drawable.one_login_img_pwd_show);
                mShowPwd = true;

                /**
                 * 如果是独立页面司机端，发送明文事件
                 */
                if(mType == SetPasswordType.FULL_PAGE_DRIVER) {
                    OmegaUtil.sendEvent("tone_d_x_setpspt_clear_ck");
                }
            }
        }
    }


    /**
     * Screen variant passed in the arguments; in this class only FULL_PAGE_DRIVER changes
     * behavior, enabling the analytics events.
     */
    public enum SetPasswordType {
        CARD(0),
        FULL_PAGE_GUIDE(1),
        FULL_PAGE_DRIVER(2);

        private int type;
        SetPasswordType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
