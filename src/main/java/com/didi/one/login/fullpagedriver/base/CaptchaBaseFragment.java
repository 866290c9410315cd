/*
 * Shows an image captcha for the current phone number, verifies the code the user types, and then
 * hands control to the next login screen. A subclass lays out its own views and calls initBaseView
 * with their ids. That loads the first captcha, and finishing the input view calls startVerify,
 * which posts the code through LoginStore. The arguments read in onCreate set the next state, the
 * verification type passed on to it, and the captcha type, which picks the request flag and
 * decides whether analytics events are sent. One flag stops a second verify from starting while
 * one is still running.
 */
package com.didi.one.login.fullpagedriver.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.log.TraceUtil;
import com.didi.one.login.model.CaptchaVerifyParam;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.OmegaUtil;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.view.CaptchaImageView;
import com.didi.one.login.view.CodeInputView;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses override hideError and showError to display the verify result; the base versions do
 * nothing.
 */
public class CaptchaBaseFragment extends Fragment {

    protected TextView mRefreshTextView;

    protected CaptchaImageView mCaptchaImageView;

    protected CodeInputView mCodeInputView;

    /**
     * Passed on unchanged to the code screen after a successful verify; when the arguments omit
     * it, it is null and is left out of the bundle.
     */
    private CodeBaseFragment.VerificationType mCodeType;

    /**
     * FragmentSwitcher state to switch to after a successful verify; it stays 0 when the fragment
     * has no arguments.
     */
    private int mNextFragmentState;
    /**
     * Set when a verify starts and cleared by each early return and by both callbacks; input
     * completions that arrive while it is true are ignored.
     */
    private boolean mIsVerify = false;
    /**
     * Replaced from the arguments whenever a bundle exists, so a bundle without this key leaves it
     * null and none of the FULL_PAGE_DRIVER branches run.
     */
    private CaptchaType mType = CaptchaType.CARD;

    /**
     * getType exposes the int value, but the verify request below builds its own flag from the
     * constant instead.
     */
    public enum CaptchaType {
        CARD(0), FULL_PAGE_GUIDE(1), FULL_PAGE_DRIVER(2);

        CaptchaType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        private int type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mNextFragmentState = bundle.getInt("key_next_state");
            mCodeType = (CodeBaseFragment.VerificationType) bundle
                    .getSerializable("key_code_verification_type");
            mType = (CaptchaType) bundle.getSerializable("key_captcha_type");
            TraceUtil.addLogWithTab("CaptchaBaseFragment ----------> mCodeType:" + mCodeType
                    + "，mNextFragmentState：" + mNextFragmentState + "，mType：" + mType);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requires initBaseView to have run, because the captcha view is only assigned there.
        mCaptchaImageView.recycleBitmap();
        TraceUtil.addLogWithTab("CaptchaBaseFragment ----------> onDestroyView");
    }

    protected void initBaseView(View rootView, int captchaImageViewId, int codeInputViewId,
            int refreshLayoutId) {
        mCaptchaImageView = rootView.findViewById(captchaImageViewId);

        // The phone comes from the number PhoneUtils has stored, not from any view in this screen.
        String phone = PhoneUtils.getNormalPhone();

        // Non-Chinese numbers are prefixed with their country code
        if (!"+86".equals(PhoneUtils.getECountryCode(getContext()))) {
            phone = PhoneUtils.getECountryCode(getContext()) + phone;
        }

        mCaptchaImageView.setPhone(phone);

        // The first captcha is fetched as soon as the image view is bound.
        mCaptchaImageView.getCaptcha();

        mCodeInputView = rootView.findViewById(codeInputViewId);
        // Only a completion that arrives while no verify is running starts a request; later ones
        // are dropped until mIsVerify is cleared again.
        mCodeInputView.setInputCompleteListener(new CodeInputView.InputCompleteListener() {
            @Override
            public void onInputComplete(String code) {
                if (!mIsVerify) {
                    mIsVerify = true;
                    startVerify(code);
                }
            }
        });

        mRefreshTextView = rootView.findViewById(refreshLayoutId);
        mRefreshTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh always asks for a new captcha image; the analytics event is sent only
                // for FULL_PAGE_DRIVER.
                mCaptchaImageView.getCaptcha();

                if (mType == CaptchaType.FULL_PAGE_DRIVER) {
                    OmegaUtil.sendEvent("tone_d_x_fullcode_refresh_ck");
                }
            }
        });
    }

    protected void hideError() {

    }

    protected void showError(String msg) {

    }

    private void startVerify(String userInputCode) {
        // Each early return clears mIsVerify, because otherwise no later input could ever start
        // another verify.
        if (!isAdded()) {
            mIsVerify = false;
            TraceUtil.addLogWithTab("CaptchaBaseFragment ----------> !isAdded");
            return;
        }

        if (!Utils.isNetworkConnected(getContext())) {
            ToastHelper.showShortInfo(getContext(), R.string.one_login_str_net_work_fail);
            TraceUtil.addLogWithTab("CaptchaBaseFragment ----------> !isNetworkConnected");
            mIsVerify = false;
            return;
        }

        // The dialog is dismissed at the start of both callbacks, whichever way the request ends.
        LoginProgressDialog.showDialog(getActivity(),
                getString(R.string.one_login_str_captcha_verifying), false);

        // True only when the screen after the captcha is the code screen.
        boolean isNextCode = mNextFragmentState == FragmentSwitcher.STATE_CODE;

        // FULL_PAGE_DRIVER sends 2 as the last argument, while CARD and FULL_PAGE_GUIDE both send
        // 0.
        CaptchaVerifyParam captchaVerifyParam = CaptchaVerifyParam
                .buildCaptchaVerifyParam(getContext(), PhoneUtils.getNormalPhone(), userInputCode,
                        isNextCode, mType == CaptchaType.FULL_PAGE_DRIVER ? 2 : 0);
        LoginStore.getInstance().verifyCaptcha(captchaVerifyParam, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo result) {
                Log.d("startVerify", "startVerify onSuccess: " + result);
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                // The input is cleared and the flag reset before the isAdded check, so a fragment
                // that has been detached is not left locked.
                mCodeInputView.clearCode();
                mIsVerify = false;
                if (!isAdded()) {
                    return;
                }
                // errno 0 means success; any other value shows the server's error text and loads a
                // new captcha for the next try.
                int errorCode = Integer.parseInt(result.getErrno());
                if (errorCode == 0) {
                    hideError();
                    // Navigation happens only when the host activity implements FragmentSwitcher;
                    // otherwise a success just hides the error.
                    if (getActivity() instanceof FragmentSwitcher) {
                        FragmentSwitcher fragmentSwitcher = (FragmentSwitcher) getActivity();
                        Bundle bundle = new Bundle();
                        if (mNextFragmentState == FragmentSwitcher.STATE_CODE) {
                            if (mCodeType != null) {
                                bundle.putSerializable("key_code_verification_type", mCodeType);
                            }

                            ToastHelper.showShortInfo(getContext(),
                                    R.string.one_login_str_send_already);
                        } else if (mNextFragmentState == FragmentSwitcher.STATE_PASSWORD_LOGIN) {
                            // The password screen gets key_auto_login_by_pw set to true in its
                            // bundle.
                            bundle.putBoolean("key_auto_login_by_pw", true);
                        }

                        fragmentSwitcher.transform(FragmentSwitcher.STATE_CAPTCHA,
                                mNextFragmentState, bundle);
                    }
                } else {
                    showError(result.getError());
                    mCaptchaImageView.getCaptcha();
                }

                // Sent on both outcomes. For example, errno 0 with next state STATE_CODE sends
                // status 1 and from 2, a failure before password login sends status 2 and from 1,
                // and any other next state sends from -1.
                if (mType == CaptchaType.FULL_PAGE_DRIVER) {
                    int status = errorCode == 0 ? 1 : 2;
                    int target = -1;
                    if (mNextFragmentState == FragmentSwitcher.STATE_PASSWORD_LOGIN) {
                        target = 1;
                    } else if (mNextFragmentState == FragmentSwitcher.STATE_CODE) {
                        target = 2;
                    }

                    Map<String, Object> map = new HashMap<>();
                    map.put("status", status);
                    map.put("from", target);

                    OmegaUtil.sendEvent("tone_d_x_fullcode_callback_ck", map);
                }

            }

            @Override
            public void onFail(Throwable e) {
                // On a network failure no new captcha is requested, so the current image stays on
                // screen for another attempt.
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                Log.d("startVerify", "startVerify onFail: " + e);
                mIsVerify = false;
                mCodeInputView.clearCode();
                if (isAdded()) {
                    ToastHelper.showShortError(getContext(), R.string.one_login_str_net_work_fail);
                }
            }
        });
    }
}
