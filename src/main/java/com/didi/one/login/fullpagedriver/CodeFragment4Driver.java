/*
 * Runs the driver SMS-code screen. The entered code reaches verification, which sends one of three
 * requests based on the verification type. verifyResult then reads the response and either
 * finishes login, moves to the identity or set-password screen, or asks the driver to pick between
 * two identities. The field mSelected carries that pick into the request parameters built by
 * buildPasswordParm and buildIdentityAuthParam, so the resend after the popup goes out with the
 * chosen identity. Success paths first run the optional further-auth listener held by LoginStore.
 * Only then is the hosting activity told, through FragmentSwitcher or FinishOrJumpListener, to
 * switch screens or close.
 */
package com.didi.one.login.fullpagedriver;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.one.login.FinishOrJumpListener;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.fullpagedriver.base.CodeBaseFragment;
import com.didi.one.login.log.TraceUtil;
import com.didi.one.login.model.ErrorNum;
import com.didi.one.login.model.IdentityAuthParam;
import com.didi.one.login.model.PasswordParam;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.param.DriverLoginParam;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.store.FurthAuthCallback;
import com.didi.one.login.store.FurtherAuthListener;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.util.KeyboardHelper;
import com.didi.one.login.util.OmegaUtil;
import com.didi.one.login.util.PasswordUtils;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.util.ToastHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证码页面
 */
public class CodeFragment4Driver extends CodeBaseFragment {
    /**
     * Login parameters read from the arguments under key_driver_login_param in onCreate; stays
     * null when the fragment was created without arguments.
     */
    private DriverLoginParam mParam;
    /**
     * Name of the identity picked in the double-identity popup; null until the driver picks one,
     * and passed into every password or identity request built after that.
     */
    private String mSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mParam = (DriverLoginParam) bundle.getSerializable("key_driver_login_param");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceUtil.addLogWithTab("CodeFragment4Driver-----------> onCreateView");
        // The false flag leaves attaching to the fragment manager, which adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.one_login_layout_f_code_full_page_driver, container, false);
        // Passes the inflated layout and the ids of the code input, retry and code-not-received
        // views to the base class setup.
        initBaseView(view, R.id.code_input, R.id.login_retry, R.id.login_code_not_received);

        ((TextView) view.findViewById(R.id.tv_phone))
                .setText(PhoneUtils.toSpecialPhone(PhoneUtils.getNormalPhone(), getContext()));

        ((ImageView) view.findViewById(R.id.image_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isAdded check guards getActivity, which returns null once the fragment is
                // detached.
                if (isAdded()) {
                    getActivity().onBackPressed();
                    TraceUtil.addLogWithTab("CodeFragment4Driver back button click");
                    OmegaUtil.sendEvent("tone_d_x_fulltext_back_ck");
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting queues the focus call behind the pending work on the UI thread, so it runs after
        // the view has been laid out rather than during creation.
        mCodeInputView.post(new Runnable() {
            @Override
            public void run() {
                mCodeInputView.setFocus(1);
            }
        });
    }

    /**
     * Dispatches on the type: driver password login sends the stored encrypted password and RSA
     * key from PasswordUtils together with the code, driver identity sends the code alone, and
     * registration goes to the server-code check; any other type sends nothing.
     */
    @Override
    protected void verification(String code, VerificationType type) {
        TraceUtil.addLogWithTab("CodeFragment4Driver verification, VerificationType: " + type.getType());
        if (type == VerificationType.VERIFY_PASSWORD_FOR_DRIVER) {
            verifyPasswordForDriver(PasswordUtils.getEncryptPassword(), PasswordUtils.getRsaKey(), code);
        } else if (type == VerificationType.VERITY_IDENTITY_FOR_DRIVER) {
            verifyIdentityForDriver(code);
        } else if (type == VerificationType.VERITY_REGISTER) {
            verifyServerCode(code, type);
        }
    }

    /**
     * Adds mSelected to the request, so the first attempt goes out without an identity and a
     * resend after the popup carries the chosen name.
     */
    @Override
    protected PasswordParam buildPasswordParm(String cell, String encryptPassword, String rsaKey, String code) {
        return PasswordParam.buildPasswordParam(mContext, cell, encryptPassword, rsaKey, code, mSelected);
    }

    /**
     * Same rule as the password request: mSelected is null until the double-identity popup has
     * been answered.
     */
    @Override
    protected IdentityAuthParam buildIdentityAuthParam(String phone, String code) {
        return IdentityAuthParam.buildIdentityAuthParam(mContext, phone, null, code, mSelected);
    }

    @Override
    protected void verifyResult(final ResponseInfo response, final VerificationType type) {
        // The base handling runs first for every type; this override only adds the driver-specific
        // branches below.
        super.verifyResult(response, type);
        TraceUtil.addLogWithTab("CodeFragment4Driver verifyResult type: " + type.getType());
        if (type == VerificationType.VERIFY_PASSWORD_FOR_DRIVER || type == VerificationType.VERITY_IDENTITY_FOR_DRIVER) {
            // A null errno maps to -101, which matches none of the cases and falls to default; for
            // example errno "0" takes case 0 and goes to the success path.
            switch (response.getErrno() == null ? -101 : Integer.valueOf(response.getErrno())) {
                case 0: // ok
                    handleErrorNumberOk(type);
                    break;
                case ErrorNum.ERRNO_IDENTITY_ID_CARD:
                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    Bundle identityBundle = new Bundle();
                    // The code the driver typed is handed on to the identity screen under
                    // key_identity_code before the input is cleared, so it can be reused there.
                    identityBundle.putString("key_identity_code", mCodeInputView.getCode());
                    mCodeInputView.clearCode();
                    if (isAdded() && getActivity() instanceof FragmentSwitcher) {
                        TraceUtil.addLogWithTab("CodeFragment4Driver verifyResult transform identityAuthFragment");
                        ((FragmentSwitcher) getActivity()).transform(FragmentSwitcher.STATE_CODE, FragmentSwitcher.STATE_IDENTITY, identityBundle);
                    }
                    break;
                case ErrorNum.ERRNO_DRIVER_DOUBLE_IDENTITY:
                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    IdentitySelectorPopup fragment = new IdentitySelectorPopup();
                    fragment.setTitle(mContext.getString(R.string.one_login_str_choose_identity));
                    // After a choice, the double-identity flag and the role go into LoginStore and
                    // mSelected takes the item name. Verification then reruns with the code and
                    // type kept in the inherited fields mVertificationSmsCode and mType, so the
                    // driver does not retype the code.
                    fragment.setIdentityChooseListener(new IdentitySelectorPopup.IdentityChooseListener() {
                        @Override
                        public void onChooseIdentity(IdentitySelectorPopup.IdentityItem item) {
                            LoginStore.getInstance().setDoubleIdentity(true);
                            LoginStore.getInstance().setRole(item.role);
                            TraceUtil.addLogWithTab("CodeFragment4Driver verifyResult double identity role:" + item.role);
                            mSelected = item.name;
                            verification(mVertificationSmsCode, mType);
                        }
                    });
                    fragment.show(getActivity().getSupportFragmentManager(), "popup");
                    break;
                // Any other errno, including the -101 used for null, clears the input and shows
                // the server's error text.
                default:
                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    mCodeInputView.clearCode();
                    ToastHelper.showShortError(mContext, response.getError());
                    break;
            }

            // Status is 1 only when errno is non-null and parses to 0, otherwise 2. The source is
            // read from the mType field rather than the type argument: 1 for password, 2 for
            // identity, -1 otherwise. For example, an identity response with errno "0" and mType
            // identity sends status 1, from 2. The event fires for every errno, including the
            // double-identity popup.
            int status = response.getErrno() != null && Integer.valueOf(response.getErrno()) == 0 ? 1 : 2;
            int from = mType == VerificationType.VERIFY_PASSWORD_FOR_DRIVER ? 1 : (mType == VerificationType.VERITY_IDENTITY_FOR_DRIVER ? 2 : -1);
            Map<String, Object> params = new HashMap<>();
            params.put("status", status);
            params.put("from", from);
            OmegaUtil.sendEvent("tone_d_x_fulltext_callback_ck", params);
        } else if (type == VerificationType.VERIFY_SERVER_CODE) {
            // The listener is optional; when present, login only counts as done after its callback
            // succeeds.
            FurtherAuthListener furtherAuthListener = LoginStore.getInstance().getFurtherAuthListener();
            if (furtherAuthListener != null) {
                furtherAuthListener.onFurtherAuth(LoginStore.getToken(), new FurthAuthCallback() {
                    @Override
                    public void onSuccess() {
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        ToastHelper.showShortCompleted(mContext, R.string.one_login_str_login_success);
                        if (isAdded()) {
                            KeyboardHelper.hideInputMethod(getActivity(), mCodeInputView);
                            if (getActivity() instanceof FinishOrJumpListener) {
                                ((FinishOrJumpListener) getActivity()).onFinishOrJump();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int errno, String error) {
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        // A failed further-auth step drops the token, uid and other stored login
                        // data from this attempt before the error is shown.
                        LoginStore.getInstance().clearToken();
                        LoginStore.getInstance().clearUid();
                        LoginStore.getInstance().clearOther();
                        // Falls back to the generic login-failed text when the callback gives no
                        // message.
                        if (!TextUtils.isEmpty(error)) {
                            ToastHelper.showShortError(mContext, error);
                        } else {
                            ToastHelper.showShortError(mContext, R.string.one_login_str_login_fail);
                        }
                    }
                });
            } else {
                // Without a listener, a verified server code completes login at once.
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                ToastHelper.showShortCompleted(mContext, R.string.one_login_str_login_success);
                if (isAdded()) {
                    KeyboardHelper.hideInputMethod(getActivity(), mCodeInputView);
                    if (getActivity() instanceof FinishOrJumpListener) {
                        ((FinishOrJumpListener) getActivity()).onFinishOrJump();
                    }
                }
            }
        } else if (type == VerificationType.VERITY_REGISTER) {
            // Registration results skip the errno check and go straight to the shared success
            // path.
            handleErrorNumberOk(type);
        }
    }

    /**
     * Shared success path. With a further-auth listener, its success stores the phone, marks the
     * password as set, and then opens the set-password screen or shows the success toast and
     * finishes. Its failure clears the stored session. Without a listener the same steps run,
     * except the phone is not stored and the success toast shows before the branch.
     */
    private void handleErrorNumberOk(final VerificationType type) {

        FurtherAuthListener furtherAuthListener = LoginStore.getInstance().getFurtherAuthListener();
        if (furtherAuthListener != null) {
            furtherAuthListener.onFurtherAuth(LoginStore.getToken(), new FurthAuthCallback() {
                @Override
                public void onSuccess() {
                    LoginStore.setPhone(PhoneUtils.getNormalPhone());
                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    LoginStore.getInstance().setIsSetPassword(true);
                    // The callback can arrive after the fragment is detached, when getActivity
                    // would be null, so screen changes are skipped then.
                    if (isAdded()) {
                        if (shouldSettPassword(type)) {
                            if (getActivity() instanceof FragmentSwitcher) {
                                FragmentSwitcher switcher = (FragmentSwitcher) getActivity();
                                TraceUtil.addLogWithTab("CodeFragment4Driver verifyResult transform setPasswordFragment");
                                switcher.transform(FragmentSwitcher.STATE_CODE, FragmentSwitcher.STATE_SET_PASSWORD, null);
                            }
                        } else {
                            ToastHelper.showShortCompleted(mContext, R.string.one_login_str_login_success);
                            if (getActivity() instanceof FinishOrJumpListener) {
                                ((FinishOrJumpListener) getActivity()).onFinishOrJump();
                            }
                        }
                    }
                }

                @Override
                public void onFailed(int errno, String error) {
                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    LoginStore.getInstance().clearToken();
                    LoginStore.getInstance().clearUid();
                    LoginStore.getInstance().clearOther();
                    if (!TextUtils.isEmpty(error)) {
                        ToastHelper.showShortError(mContext, error);
                    } else {
                        ToastHelper.showShortError(mContext, R.string.one_login_str_login_fail);
                    }
                }
            });
        } else {
            LoginProgressDialog.dismissProgressDialogFragmentSafely();
            ToastHelper.showShortCompleted(mContext, R.string.one_login_str_login_success);
            LoginStore.getInstance().setIsSetPassword(true);
            if (isAdded()) {
                if (shouldSettPassword(type)) {
                    if (getActivity() instanceof FragmentSwitcher) {
                        FragmentSwitcher switcher = (FragmentSwitcher) getActivity();
                        switcher.transform(FragmentSwitcher.STATE_CODE, FragmentSwitcher.STATE_SET_PASSWORD, null);
                    }

                } else {
                    if (getActivity() instanceof FinishOrJumpListener) {
                        ((FinishOrJumpListener) getActivity()).onFinishOrJump();
                    }
                }

            }
        }

    }

    /**
     * Returns true for registration. For driver identity it returns true only when
     * LoginStore.getPop() equals "1", and for password login or any other type it returns false.
     * For example, identity with a pop value of "0" gives false, so the flow finishes instead of
     * opening the set-password screen.
     */
    private boolean shouldSettPassword(VerificationType type) {
        boolean shouldSettPassword = false;
        if (type == VerificationType.VERITY_IDENTITY_FOR_DRIVER) {
            shouldSettPassword = "1".equals(LoginStore.getPop());
        } else if (type == VerificationType.VERITY_REGISTER) {
            shouldSettPassword = true;
        }
        return shouldSettPassword;
    }
}
