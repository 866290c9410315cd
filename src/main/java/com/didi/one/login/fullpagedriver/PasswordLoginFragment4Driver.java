/*
 * A full-page password login screen for drivers: it checks the typed password, starts the login
 * and then routes on the numeric result code that comes back in loginResult. The result codes lead
 * to an SMS code request, a captcha screen reached through the hosting activity's
 * FragmentSwitcher, a popup for choosing an identity, an optional further-auth step, or finishing
 * through FinishOrJumpListener. The popup stores the chosen name in selectedIdentity, and
 * buildPasswordParam reads that field when login() runs again. loginStartWithUI and
 * loginStopWithUI bracket each request with a progress dialog, and the SMS fetch callbacks dismiss
 * the dialog for the paths that go through fetchSmsCode.
 */
package com.didi.one.login.fullpagedriver;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.one.login.FinishOrJumpListener;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.LoginFacade;
import com.didi.one.login.fullpagedriver.base.CodeBaseFragment;
import com.didi.one.login.fullpagedriver.base.PasswordLoginBaseFragment;
import com.didi.one.login.log.TraceUtil;
import com.didi.one.login.model.ErrorNum;
import com.didi.one.login.model.PasswordParam;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.store.FurthAuthCallback;
import com.didi.one.login.store.FurtherAuthListener;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.OmegaUtil;
import com.didi.one.login.util.PasswordUtils;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.util.ToastHelper;

import java.util.HashMap;
import java.util.Map;

public class PasswordLoginFragment4Driver extends PasswordLoginBaseFragment {
    private static final String TAG = "PwdLoginFrag4Driver";

    /**
     * Stays null until an identity is picked in the double-identity popup. From then on, every
     * PasswordParam built by this fragment carries it, because no shown code resets it.
     */
    private String selectedIdentity;

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        TraceUtil.addLogWithTab("PasswordLoginFragment4Driver ----------> onCreateView");
        View view = inflater.inflate(R.layout.one_login_layout_f_pwd_login_full_page_driver, container, false);
        initBaseView(view, R.id.actv_phone_number, R.id.login_phone_password, R.id.tv_forget, R.id.tv_login, R.id.iv_pwd_mode);
        // The password-mode toggle starts hidden. The focus listener below shows it only while the
        // password field has focus, and that listener is attached to the password field only.
        mPwdModeBtn.setVisibility(View.GONE);
        final TextFocusChangeListener focusChangeListener = new TextFocusChangeListener();
        mPasswordText.setOnFocusChangeListener(focusChangeListener);
        view.findViewById(R.id.pwd_image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Guards against clicks that arrive after the fragment is detached, when
                // getActivity() would have no activity to press back on. Any exception from the
                // back press is logged to the trace log and otherwise swallowed.
                if (!isAdded()) return;
                TraceUtil.addLogWithTab("PasswordLoginFragment4Driver back button click");
                try{
                    getActivity().onBackPressed();
                } catch (Exception e){
                    TraceUtil.addLogWithTab("PasswordLoginFragment4Driver back button click has exception!");
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        TraceUtil.addLogWithTab("PasswordLoginFragment4Driver ----------> onViewCreated");

        // The arguments bundle is kept across view recreation, so the auto-login flag would still
        // be there each time onViewCreated runs if it were not removed below.
        Bundle bundle = getArguments();
        if(bundle != null){
            boolean autoLogin = bundle.getBoolean("key_auto_login_by_pw", false);
            TraceUtil.addLogWithTab("PasswordLoginFragment4Driver autoLogin:" + autoLogin);
            if(autoLogin){
                bundle.remove("key_auto_login_by_pw"); // 避免再次自动登录
                // This path goes straight to loginByPassword4Driver without the checkValid and
                // setTempPassword steps that login() performs.
                loginByPassword4Driver();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Checks run in order, so only one toast ever shows. An empty field gets the "password empty"
     * message, and a non-empty one that PasswordUtils rejects gets the format error. For example,
     * "" returns false before PasswordUtils is consulted.
     */
    private boolean checkValid() {
        String password = mPasswordText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastHelper.showShortError(mContext, R.string.one_login_str_password_empty);
            return false;
        } else if (!PasswordUtils.isValid(password)) {
            ToastHelper.showShortError(mContext, R.string.one_login_str_phone_password_error);
            return false;
        }
        return true;
    }

    @Override
    protected void showPhoneError() {
        super.showPhoneError();
    }

    @Override
    protected void clearPhoneError() {
        super.clearPhoneError();
    }

    @Override
    protected void inputPhoneComplete(boolean enable) {
        super.inputPhoneComplete(enable);
    }

    @Override
    protected void showPasswordError() {
        super.showPasswordError();
    }

    @Override
    protected void clearPasswordError() {
        super.clearPasswordError();
    }

    @Override
    protected void inputPasswordComplete(boolean enable) {
        super.inputPasswordComplete(enable);
    }

    @Override
    protected void forgetPwd() {
        // Opens the progress dialog with an empty message and leaves it up. Both fetchSmsCode
        // callbacks close it through loginStopWithUI. The SMS request uses the
        // identity-verification type, so the code screen opens in that mode.
        OmegaUtil.sendEvent("tone_d_x_fulllogin_foget_ck");
        loginStartWithUI("");
        fetchSmsCode(CodeBaseFragment.VerificationType.VERITY_IDENTITY_FOR_DRIVER);
    }

    @Override
    protected void login() {
        // login() is also called again from the identity popup, so this guard covers a choice made
        // after the fragment has left its activity.
        if (!isAdded()){
            TraceUtil.addLogWithTab("PasswordLoginFragment4Driver login !isAdded");
            return;
        }
        if(!checkValid()){
            return;
        }
        // The plain password is stashed through PasswordUtils before the request goes out.
        PasswordUtils.setTempPassword(mPasswordText.getText().toString());
        loginByPassword4Driver();
    }

    @Override
    protected PasswordParam buildPasswordParam(String encryptPassword, String rsaKey) {
        // The phone comes from PhoneUtils.getNormalPhone() rather than from the input view. On a
        // first attempt selectedIdentity is still null. After a double-identity choice it holds
        // the chosen item's name.
        return PasswordParam.buildPasswordParam(mContext, PhoneUtils.getNormalPhone(), encryptPassword, rsaKey, "", selectedIdentity);
    }

    @Override
    protected void loginStartWithUI(String message) {
        // Not every result branch stops the dialog right away. Code -425 leaves it open until the
        // SMS callback closes it, and a registered further-auth listener keeps it open until its
        // own callback runs.
        super.loginStartWithUI(message);
        LoginProgressDialog.showDialog(getActivity(), message, false);
    }

    @Override
    protected void loginStopWithUI() {
        super.loginStopWithUI();
        LoginProgressDialog.dismissProgressDialogFragmentSafely();
    }

    @Override
    protected void loginResult(ResponseInfo info) {
        super.loginResult(info);
        // The errno string is parsed as an int; a missing one becomes -101, which ends in the
        // default toast. Analytics send status 1 only for code 0, and reason carries the raw code,
        // so -418 becomes status 0 with reason -418.
        int errorCode = info.getErrno() == null ? -101 : Integer.valueOf(info.getErrno());
        Map<String, Object> params = new HashMap<>();
        params.put("status", errorCode == 0 ? 1 : 0);
        params.put("reason", errorCode);
        OmegaUtil.sendEvent("tone_d_x_fulllogin_login_ck", params);

        // Codes that are not listed fall to default, which shows the server's error text. Because
        // of the -101 mapping, a response with no errno also ends there.
        switch (errorCode) {
            case -425:
                // The dialog is not stopped here. The SMS request's callbacks close it, then move
                // to the code screen with the password-verification type.
                fetchSmsCode(CodeBaseFragment.VerificationType.VERIFY_PASSWORD_FOR_DRIVER);
                break;
            case ErrorNum.ERRNO_CODE_PW_OVERFLOW:
                // The dialog is closed and the error is shown first. forgetPwd() then reopens a
                // dialog and starts the identity-verification SMS flow, so the user goes straight
                // into password recovery.
                loginStopWithUI();
                ToastHelper.showShortError(mContext, info.getError());
                forgetPwd();
                break;
            case 0://成功
                Log.i("jlhlyby", "uid:" + LoginFacade.getUid());
                // The normalized phone is saved before any further-auth step, so it is kept even
                // if that step later fails.
                LoginStore.setPhone(PhoneUtils.getNormalPhone());
                FurtherAuthListener furtherAuthListener = LoginStore
                        .getInstance().getFurtherAuthListener();
                // When a further-auth listener is registered, the success handling waits until
                // that listener reports back. Without one, the same success steps run right away
                // in the else branch.
                if (furtherAuthListener != null) {
                    furtherAuthListener.onFurtherAuth(LoginStore.getToken(),
                            new FurthAuthCallback() {
                                @Override
                                public void onSuccess() {
                                    loginStopWithUI();
                                    ToastHelper.showShortCompleted(mContext,
                                            R.string.one_login_str_login_success);
                                    LoginStore.getInstance()
                                            .setIsSetPassword(true);
                                    // Finishing is skipped when the fragment is detached or the
                                    // activity does not implement FinishOrJumpListener. In that
                                    // case only the toast and the password flag take effect.
                                    if(isAdded() && (getActivity() instanceof FinishOrJumpListener)){
                                        ((FinishOrJumpListener) getActivity()).onFinishOrJump();
                                    }
                                }

                                @Override
                                public void onFailed(int code, String msg) {
                                    loginStopWithUI();
                                    // A failed further-auth step wipes the token, uid and other
                                    // stored login data that the server's success had produced.
                                    // The user is therefore left logged out. The callback's
                                    // message is shown if present, otherwise a generic failure
                                    // string.
                                    LoginStore.getInstance().clearToken();
                                    LoginStore.getInstance().clearUid();
                                    LoginStore.getInstance().clearOther();
                                    if(!TextUtils.isEmpty(msg)){
                                        ToastHelper.showShortError(
                                                mContext, msg);
                                    } else {
                                        ToastHelper.showShortError(
                                                mContext, R.string.one_login_str_login_fail);
                                    }
                                }
                            });
                } else {
                    loginStopWithUI();
                    ToastHelper.showShortCompleted(mContext,
                            R.string.one_login_str_login_success);
                    LoginStore.getInstance().setIsSetPassword(true);
                    if(isAdded() && (getActivity() instanceof FinishOrJumpListener)){
                        ((FinishOrJumpListener) getActivity()).onFinishOrJump();
                    }
                }
                break;
            case ErrorNum.ERRNO_CAPTCHA_CODE:
                loginStopWithUI();
                // Without a FragmentSwitcher host, this code only closes the dialog. The bundle
                // sets key_next_state to the password-login state for the captcha screen.
                if (getActivity() instanceof FragmentSwitcher) {
                    FragmentSwitcher fragmentSwitcher = (FragmentSwitcher) getActivity();
                    Bundle next = new Bundle();
                    next.putInt("key_next_state", FragmentSwitcher.STATE_PASSWORD_LOGIN);
                    TraceUtil.addLogWithTab("PasswordLoginFragment4Driver transform captchaFragment");
                    fragmentSwitcher.transform(FragmentSwitcher.STATE_PASSWORD_LOGIN, FragmentSwitcher.STATE_CAPTCHA, next);
                }
                break;
            case ErrorNum.ERRNO_DRIVER_DOUBLE_IDENTITY: {
                loginStopWithUI();
                // 显示弹窗，让用户选择使用哪个身份登录
                IdentitySelectorPopup popup = new IdentitySelectorPopup();
                popup.setTitle(mContext.getString(R.string.one_login_str_choose_identity));
                // Picking an identity records the double-identity flag and role in LoginStore and
                // saves the name for buildPasswordParam. It then runs login() again, which
                // validates the field again and sends a new request that carries the identity.
                popup.setIdentityChooseListener(new IdentitySelectorPopup.IdentityChooseListener() {
                    @Override
                    public void onChooseIdentity(IdentitySelectorPopup.IdentityItem item) {
                        LoginStore.getInstance().setDoubleIdentity(true);
                        LoginStore.getInstance().setRole(item.role);
                        selectedIdentity = item.name;
                        TraceUtil.addLogWithTab("PasswordLoginFragment4Driver double identity role:" + item.name);
                        login();
                    }
                });
                popup.show(getActivity().getSupportFragmentManager(), "popup");
                break;
            }
            default:
                loginStopWithUI();
                ToastHelper.showShortError(mContext, info.getError());
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void fetchSmsCode(final CodeBaseFragment.VerificationType verificationType) {
        // Requests an SMS code for the normalized phone. verificationType is passed to whichever
        // screen comes next, so one method serves both forgot-password and password verification.
        // The callbacks are the only place that closes the dialog opened before this call.
        LoginStore.getInstance().fetchSMSCodeNcu(mContext, PhoneUtils.getNormalPhone(), 0,
                new ResponseListener<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo info) {
                        // The dialog is closed before the isAdded and host checks. It is therefore
                        // dismissed even when the fragment has detached and no screen change
                        // follows.
                        loginStopWithUI();
                        // Same errno parsing as in loginResult: a missing errno becomes -101,
                        // which here falls to the default branch and still opens the code screen.
                        int errorCode = info.getErrno() == null? -101 : Integer.valueOf(info.getErrno());
                        if(!isAdded()) return;
                        if(!(getActivity() instanceof FragmentSwitcher)) return;
                        FragmentSwitcher fragmentSwitcher = (FragmentSwitcher) getActivity();
                        Bundle bundle;
                        // Every branch except captcha moves to the code screen. Captcha moves to
                        // the captcha screen with key_next_state set to the code state, so the
                        // user can continue to code entry after the captcha. For example, errno
                        // "0" shows the "sent" toast and then opens the code screen.
                        switch (errorCode) {
                            case ErrorNum.ERRNO_CODE_SENDED: {
                                bundle = new Bundle();
                                bundle.putSerializable("key_code_verification_type", verificationType);
                                fragmentSwitcher.transform(FragmentSwitcher.STATE_PASSWORD_LOGIN, FragmentSwitcher.STATE_CODE, bundle);
                                if (!TextUtils.isEmpty(info.getError())) {
                                    ToastHelper.showShortInfo(mContext, info.getError());
                                }
                                break;
                            }
                            case ErrorNum.ERRNO_VOICE_VERIFICATION: {// 需要语音验证
                                // A voice branch with no server text falls back to the bundled
                                // voice-check string. That text is then passed to the code screen
                                // as key_voice_tip along with key_show_voice.
                                if(TextUtils.isEmpty(info.getError())){
                                    info.setError(getString(R.string.one_login_str_didi_voice_check));
                                }
                                bundle = new Bundle();
                                bundle.putBoolean("key_show_voice", true);
                                bundle.putString("key_voice_tip", info.getError());
                                bundle.putSerializable("key_code_verification_type", verificationType);
                                fragmentSwitcher.transform(FragmentSwitcher.STATE_PASSWORD_LOGIN, FragmentSwitcher.STATE_CODE, bundle);
                                break;
                            }
                            case ErrorNum.ERRNO_CAPTCHA_CODE: {
                                bundle = new Bundle();
                                bundle.putInt("key_next_state", FragmentSwitcher.STATE_CODE);
                                bundle.putSerializable("key_code_verification_type", verificationType);
                                fragmentSwitcher.transform(FragmentSwitcher.STATE_PASSWORD_LOGIN, FragmentSwitcher.STATE_CAPTCHA, bundle);
                                break;
                            }
                            case 0: {  // 发送成功
                                ToastHelper.showShortCompleted(mContext, R.string.one_login_str_send_already);
                                bundle = new Bundle();
                                bundle.putSerializable("key_code_verification_type", verificationType);
                                fragmentSwitcher.transform(FragmentSwitcher.STATE_PASSWORD_LOGIN, FragmentSwitcher.STATE_CODE, bundle);
                                break;
                            }
                            default: {
                                bundle = new Bundle();
                                bundle.putSerializable("key_code_verification_type", verificationType);
                                fragmentSwitcher.transform(FragmentSwitcher.STATE_PASSWORD_LOGIN, FragmentSwitcher.STATE_CODE, bundle);
                                if (!TextUtils.isEmpty(info.getError())) {
                                    ToastHelper.showShortInfo(mContext, info.getError());
                                }
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // A transport failure closes the dialog and shows a fixed send-failed
                        // toast. The screen does not change, so the user stays on password login.
                        loginStopWithUI();
                        Log.d(TAG, "fetchSMSCode onFail: " + e);
                        ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
                    }
                });
    }

    /**
     * Focus drives both the password-mode toggle and nextStepBtn. Moving focus away from the
     * password field hides the toggle and disables the button, whatever the field contains.
     */
    private class TextFocusChangeListener implements View.OnFocusChangeListener{
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if(view.getId() == R.id.login_phone_password){
                if(hasFocus){
                    mPwdModeBtn.setVisibility(View.VISIBLE);
                    nextStepBtn.setEnabled(true);
                } else {
                    mPwdModeBtn.setVisibility(View.GONE);
                    nextStepBtn.setEnabled(false);
                }
            }
        }
    }
}
