/*
 * Drives an SMS verification-code screen for login: it reads a verification type from the fragment
 * arguments, wires a code input, a resend link that runs a countdown, and a "not received" link
 * that fetches a server code and sends an upward SMS. A completed input is passed to
 * verification(), which subclasses override to call verifyPasswordForDriver,
 * verifyIdentityForDriver or verifyServerCode; each forwards the server reply to the overridable
 * verifyResult. SmsUpwardHandler turns SMS-state and delayed messages into the isSendSms and
 * isTakeCode flags, which onResume consumes to run startPolling. mIsVerify blocks overlapping
 * verifications, and the three verify methods clear it on each early return and callback.
 */
package com.didi.one.login.fullpagedriver.base;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.didi.one.login.CoreController;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.globalization.GlobalizationController;
import com.didi.one.login.log.TraceUtil;
import com.didi.one.login.model.ErrorNum;
import com.didi.one.login.model.GetTokenParamV2;
import com.didi.one.login.model.IdentityAuthParam;
import com.didi.one.login.model.PasswordParam;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.store.LoginCodeGetter;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.LoginSmsMgr;
import com.didi.one.login.util.LoginSmsMgrHelper;
import com.didi.one.login.util.OmegaUtil;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.util.TimerCount;
import com.didi.one.login.view.CodeInputView;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.login.view.CommonDialog;
import com.didi.sdk.login.view.DialogHelper;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.Utils;

import java.lang.ref.WeakReference;

public class CodeBaseFragment extends Fragment implements TimerCount.TimerListener {

    private static final String TAG = "CodeBaseFragment";
    /**
     * Message codes for SmsUpwardHandler: AUTO_LOGIN_TIP is only logged, TAKE_CODE sets
     * isTakeCode, and FETCH_TOKEN_R re-runs verifyServerCode with mSmsCode.
     */
    public static final int AUTO_LOGIN_TIP = 2012;
    public static final int TAKE_CODE = 2014;
    public static final int FETCH_TOKEN_R = 2015;
    /**
     * Application context taken in onAttach, so toasts, network checks and content-resolver calls
     * from late async callbacks do not hold the activity.
     */
    protected Context mContext;
    protected CodeInputView mCodeInputView;
    protected TextView mRetryTextView;
    protected TextView mNotReceivedTextView;

    /**
     * Created lazily by startCountDown and reused for every later countdown; null until the first
     * countdown, and cancelled in onDestroyView.
     */
    protected TimerCount mTimerCount;


    /**
     * Countdown length and tick step: 60000 ms in 1000 ms steps, so the resend label counts down
     * from 60 seconds.
     */
    protected long mWaitMilliSecond = 60000;
    protected long mCountInterval = 1000;

    protected String mVertificationSmsCode; // vertify SmsCode
    /**
     * Set by the input-complete listener before verification() runs; while true, further completed
     * inputs are ignored until a verify method clears it.
     */
    protected boolean mIsVerify = false; // verifying in progress
    /**
     * Default used when the arguments carry no bundle; onCreate replaces it with the argument
     * value.
     */
    protected VerificationType mType = VerificationType.VERIFY_CODE;

    /**
     * mSmsCode is the code returned by fetchServerCode; mOldSmsCode is the last one startPolling
     * verified, so the same code is not verified again on a later resume.
     */
    private String mOldSmsCode;
    private String mSmsCode;
    private LoginSmsMgr.SmsListener mSmsListener;
    private LoginSmsMgr.SmsObserver mSmsObserver;
    private LoginCodeGetter mCodeGetter;
    /**
     * Created in onCreate by initSmsUpward and used for both immediate SMS-state messages and
     * delayed TAKE_CODE and FETCH_TOKEN_R messages.
     */
    public SmsUpwardHandler mSmsUpwardHandler;
    /**
     * Count of automatic token retries after ERRNO_CODE_WRONG; reset to 0 by each "not received"
     * click, capped at 10 in verifyServerCode.
     */
    private int mTryTimes = 0;
    /**
     * Both flags are set by SmsUpwardHandler and cleared together in onResume, which then polls
     * once.
     */
    private boolean isSendSms = false;
    private boolean isTakeCode = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceUtil.addLogWithTab("CodeBaseFragment-----------> onCreate");

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The argument value is cast directly to VerificationType, so whoever builds the
            // arguments must put a VerificationType under this key.
            mType = (VerificationType) bundle.getSerializable("key_code_verification_type");
            Log.d(TAG, mType.toString());
            // When the arguments ask for it, the voice-code dialog is shown as soon as the
            // fragment is created, with the tip supplied by the caller.
            if (bundle.getBoolean("key_show_voice", false)) {
                String tip = bundle.getString("key_voice_tip");
                voiceDialog(tip);
            }
        }

        // The handler, SMS listener and observer must exist before fetchServerCode or the handler
        // callbacks use them.
        initSmsUpward();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key is removed once handled; since getArguments returns the same Bundle each
            // time, a recreated view does not restart the countdown.
            boolean startDown = bundle.getBoolean("key_code_start_count_down", false);
            if (startDown) {
                Log.d(TAG, "startCountDown is true");
                TraceUtil.addLogWithTab("CodeBaseFragment startCountDown");
                bundle.remove("key_code_start_count_down");
                startCountDown();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mIsResumed gates the auto-filled code in initCodeGetter, so a code is only pasted into
        // the input while the fragment is visible.
        mIsResumed = true;

        // isSendSms is checked first; either branch clears both flags before polling, so one
        // resume triggers at most one poll even if both flags were set.
        if (isSendSms) {    // 检测到短信已发送
            Log.d(TAG, "onResume sendsms");
            TraceUtil.addLogWithTab("CodeBaseFragment onResume sendsms");
            isSendSms = false;
            isTakeCode = false;
            startPolling();
        } else if (isTakeCode) { // 已取得服务器验证码
            isSendSms = false;
            isTakeCode = false;
            Log.d(TAG, "onResume takeCode");
            TraceUtil.addLogWithTab("CodeBaseFragment onResume takeCode");
            startPolling();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsResumed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer exists only if a countdown was started; cancelling here stops onTick and
        // onFinish from touching views that are gone.
        if (mTimerCount != null) {
            TraceUtil.addLogWithTab("CodeBaseFragment timerCount cancel");
            mTimerCount.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginSmsMgrHelper.unregisterSmsObserver(mContext, mSmsObserver);
        LoginSmsMgrHelper.unregisterSmsListeners(mSmsListener);
        // mCodeGetter is non-null only after initCodeGetter registered it, so the null check
        // avoids unregistering an observer that was never added.
        if (mCodeGetter != null) {
            mContext.getContentResolver().unregisterContentObserver(mCodeGetter);
        }
    }

    /**
     * Subclasses pass their own view ids; this must run before onViewCreated, for example from
     * onCreateView, because startCountDown there uses mNotReceivedTextView and mRetryTextView.
     */
    protected void initBaseView(View view, int codeInuptViewId, int retrytextViewId, int nreceivedtextViewId) {
        mCodeInputView = (CodeInputView) view.findViewById(codeInuptViewId);
        mCodeInputView.setInputCompleteListener(new CodeInputView.InputCompleteListener() {
            @Override
            public void onInputComplete(String code) {
                if (!mIsVerify) {
                    mVertificationSmsCode = code;
                    mIsVerify = true;
                    verification(mVertificationSmsCode, mType);
                }
            }
        });

        mRetryTextView = (TextView) view.findViewById(retrytextViewId);
        mRetryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchSMSCode();
                // Only the two driver verification types report the resend click event through
                // OmegaUtil.
                if (mType == VerificationType.VERIFY_PASSWORD_FOR_DRIVER || mType == VerificationType.VERITY_IDENTITY_FOR_DRIVER) {
                    OmegaUtil.sendEvent("tone_d_x_fulltext_resend_ck");
                }
            }

        });

        mNotReceivedTextView = (TextView) view.findViewById(nreceivedtextViewId);
        mNotReceivedTextView.setVisibility(View.GONE);
        mNotReceivedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the retry counter gives each new server code a full set of 10
                // automatic token retries.
                mTryTimes = 0;
                fetchServerCode(PhoneUtils.getNormalPhone());
                if (mType == VerificationType.VERIFY_PASSWORD_FOR_DRIVER || mType == VerificationType.VERITY_IDENTITY_FOR_DRIVER) {
                    OmegaUtil.sendEvent("tone_d_x_fulltext_norec_ck");
                }
            }
        });
    }

    private boolean mIsResumed;

    /**
     * 获取验证码
     */
    private void fetchSMSCode() {
        // Called from a click, so the guard only matters if the view outlives the attachment;
        // without it getActivity and getString below would fail.
        if (!isAdded()) {
            TraceUtil.addLogWithTab("CodeBaseFragment fetchSMSCode !isAdded");
            return;
        }

        LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_str_code_sending), false);

        // For the two driver verification types, doFetchCode receives false as its isSendData
        // argument; every other type sends true.
        boolean isSendData = true;
        if (mType == VerificationType.VERIFY_PASSWORD_FOR_DRIVER || mType == VerificationType.VERITY_IDENTITY_FOR_DRIVER) {
            isSendData = false;
        }

        CoreController.doFetchCode(mContext, isSendData, new CoreController.FetCodeCallback() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                if (!isAdded()) {
                    return;
                }
                // The countdown restarts on every success response while attached, whatever the
                // errno.
                startCountDown();

                // A missing errno is treated as -101, which falls to the default branch; a
                // non-null errno must be a decimal string for Integer.valueOf to parse it.
                Integer errorType = responseInfo.getErrno() == null ? -101 : Integer.valueOf(responseInfo.getErrno());

                switch (errorType) {
                    case 0:
                        ToastHelper.showShortCompleted(mContext, R.string.one_login_str_send_already);
                        break;
                    case ErrorNum.ERRNO_VOICE_VERIFICATION:
                        // The response's own error text is replaced by the default voice-check
                        // string when empty, so errorTip below is never empty; the response object
                        // itself is changed.
                        if (TextUtils.isEmpty(responseInfo.getError())) {
                            responseInfo.setError(getString(R.string.one_login_str_didi_voice_check));
                        }
                        String errorTip = TextUtils.isEmpty(responseInfo.getError()) ? getString(R.string.one_login_str_didi_voice_check) : responseInfo.getError();
                        voiceDialog(errorTip);
                        break;
                    case ErrorNum.ERRNO_CAPTCHA_CODE:
                        // The captcha branch needs an activity that implements FragmentSwitcher;
                        // it switches from STATE_CODE to STATE_CAPTCHA and passes STATE_CODE under
                        // key_next_state.
                        if (getActivity() != null && getActivity() instanceof FragmentSwitcher) {
                            FragmentSwitcher switcher = (FragmentSwitcher) getActivity();
                            Bundle bundle = new Bundle();
                            bundle.putInt("key_next_state", FragmentSwitcher.STATE_CODE);
                            switcher.transform(FragmentSwitcher.STATE_CODE, FragmentSwitcher.STATE_CAPTCHA, bundle);
                        }
                        break;
                    default:
                        if (!TextUtils.isEmpty(responseInfo.getError())) {
                            ToastHelper.showShortInfo(mContext, responseInfo.getError());
                        } else {
                            ToastHelper.showShortInfo(mContext, R.string.one_login_str_setvice_wander_tip);
                        }
                        break;
                }
            }

            @Override
            public void onFail() {
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
            }
        });
    }

    /**
     * 语音验证码提示框
     */
    private void voiceDialog(String tip) {
        // Reached from onCreate and from an async callback, so the dialog is only built while
        // getActivity returns the host.
        if (!isAdded()) {
            return;
        }
        TraceUtil.addLogWithTab("CodeBaseFragment -----------> show voiceDialog");
        DialogHelper dialogHelper = new DialogHelper(getActivity());
        dialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        dialogHelper.setSubmitBtnText(R.string.one_login_str_confirm_btn);
        dialogHelper.setTitleContent(null, tip);
        dialogHelper.setListener(new DialogHelper.DialogHelperListener() {
            @Override
            public void submit() {
                // The voice code is requested before the dialog closes; cancel only closes it.
                fetchVoiceCode();
                super.submit();
            }

            @Override
            public void cancel() {
                super.cancel();
            }
        });

        dialogHelper.show();
    }

    private void fetchVoiceCode() {
        TraceUtil.addLogWithTab("CodeBaseFragment fetchVoiceCode");
        // Without a network no request is made and only a toast is shown.
        if (!Utils.isNetworkConnected(mContext)) {
            TraceUtil.addLogWithTab("CodeBaseFragment fetchVoiceCode !isNetworkConnected");
            ToastHelper.showShortInfo(mContext, R.string.one_login_str_net_work_fail);
            return;
        }
        String phone = PhoneUtils.getNormalPhone();
        // 1: voice code
        LoginStore.getInstance().fetchSMSCode(mContext, phone, 1, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                Log.d(TAG, "fetchVoiceCode onSuccess: " + responseInfo);
                // Toasts depend on the error text: empty shows the long call-tip toast, "ok" in
                // any case shows that text as a short toast, and any other text shows nothing; for
                // example "" shows only the call tip and "OK" shows only "OK".
                if (TextUtils.isEmpty(responseInfo.getError())) {
                    ToastHelper.showLongCompleteMessage(mContext, R.string.one_login_str_didi_call_tip);
                }
                if (!"ok".equalsIgnoreCase(responseInfo.getError())) {
                    return;
                }
                ToastHelper.showShortCompleted(mContext, responseInfo.getError());
            }

            @Override
            public void onFail(Throwable reason) {
                // Failures are only logged; the user sees no message.
                Log.d(TAG, "fetchVoiceCode onFail: " + reason);
            }
        });
    }


    /**
     * 密码登录验证
     */
    protected void verifyPasswordForDriver(String encryptPassword, String rsaKey, String code) {
        // Guards run in order detached, offline, empty inputs; each clears mIsVerify so the user
        // can enter the code again, and only the offline case also clears the input.
        if (!isAdded()) {
            TraceUtil.addLogWithTab("codeBaseFragment verifyPasswordForDriver !isAdded");
            mIsVerify = false;
            return;
        }

        if (!Utils.isNetworkConnected(mContext)) {
            ToastHelper.showShortInfo(mContext, R.string.one_login_str_net_work_fail);
            mCodeInputView.clearCode();
            TraceUtil.addLogWithTab("codeBaseFragment verifyPasswordForDriver !isNetworkConnected");
            mIsVerify = false;
            return;
        }

        // An empty encrypted password or rsa key returns without a request or a toast.
        if (TextUtils.isEmpty(encryptPassword) || TextUtils.isEmpty(rsaKey)) {
            mIsVerify = false;
            return;
        }

        LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_str_logining), false);
        PasswordParam param = buildPasswordParm(PhoneUtils.getNormalPhone(), encryptPassword, rsaKey, code);
        // The progress dialog is dismissed here only when detached or on failure; on an attached
        // success it stays up and the reply is handed to verifyResult.
        LoginStore.getInstance().passwordLogin4Driver(param, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                // The phone is saved on every success reply whatever its errno, unlike the
                // identity path, which saves only for errno 0.
                LoginStore.setPhone(PhoneUtils.getNormalPhone());
                mIsVerify = false;
                if (!isAdded()) {
                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    return;
                }
                verifyResult(responseInfo, VerificationType.VERIFY_PASSWORD_FOR_DRIVER);
            }

            @Override
            public void onFail(Throwable throwable) {
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
                mCodeInputView.clearCode();
                mIsVerify = false;
            }
        });
    }

    /**
     * Overridable hook; the default builds the parameter from the application context and the
     * given fields unchanged.
     */
    protected PasswordParam buildPasswordParm(String cell, String encryptPassword, String rsaKey, String code) {
        return PasswordParam.buildPasswordParam(mContext, cell, encryptPassword, rsaKey, code);
    }

    /**
     * 身份验证登录验证
     */
    protected void verifyIdentityForDriver(String code) {
        // Same guard order as the password path, except there is no check on the code before the
        // request is made.
        if (!isAdded()) {
            TraceUtil.addLogWithTab("codeBaseFragment verifyIdentityForDriver !isAdded");
            mIsVerify = false;
            return;
        }

        if (!Utils.isNetworkConnected(mContext)) {
            ToastHelper.showShortInfo(mContext, R.string.one_login_str_net_work_fail);
            TraceUtil.addLogWithTab("codeBaseFragment verifyIdentityForDriver !isNetworkConnected");
            mCodeInputView.clearCode();
            mIsVerify = false;
            return;
        }

        LoginProgressDialog.showDialog(getActivity(), getResources().getString(R.string.one_login_str_captcha_verifying), false);
        IdentityAuthParam param = buildIdentityAuthParam(PhoneUtils.getNormalPhone(), code);
        LoginStore.getInstance().identityAuth(param, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                mIsVerify = false;
                if (!isAdded()) {
                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    return;
                }

                // Only an errno parsing to 0 saves the phone and country code; an empty errno
                // skips the save, and the reply is forwarded to verifyResult in every attached
                // case.
                if (!TextUtils.isEmpty(responseInfo.getErrno()) && Integer.valueOf(responseInfo.getErrno()) == 0) {
                    LoginStore.setPhone(PhoneUtils.getNormalPhone());
                    LoginStore.setCountryCode(PhoneUtils.getECountryCode(getContext()));
                }
                verifyResult(responseInfo, VerificationType.VERITY_IDENTITY_FOR_DRIVER);
            }

            @Override
            public void onFail(Throwable throwable) {
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
                mCodeInputView.clearCode();
                mIsVerify = false;
            }
        });
    }

    protected IdentityAuthParam buildIdentityAuthParam(String phone, String code) {
        // Passes null as the third argument of buildIdentityAuthParam, with the phone and code as
        // given.
        return IdentityAuthParam.buildIdentityAuthParam(mContext, phone, null, code);
    }

    /**
     * Verifies only a non-empty server code that differs from the last verified one; for example,
     * after code 1234 is verified, a later resume with the same 1234 does nothing. mIsVerify is
     * not set here.
     */
    private void startPolling() {
        TraceUtil.addLogWithTab("startPolling，oldCode: " + mOldSmsCode);
        if (!TextUtils.isEmpty(mSmsCode) && !mSmsCode.equals(mOldSmsCode)) {
            Log.d(TAG, "oldCode: " + mOldSmsCode);
            Log.d(TAG, "LoginActivity autoLogin");
            mOldSmsCode = mSmsCode;
            verifyServerCode(mSmsCode, VerificationType.VERIFY_SERVER_CODE);
        }
    }

    /**
     * 验证服务器短信验证码获取token，完成登录
     */
    protected void verifyServerCode(String code, VerificationType type) {
        if (!isAdded()) {
            TraceUtil.addLogWithTab("CodeBaseFragment verifyServerCode !isAdded");
            mIsVerify = false;
            return;
        }

        if (!Utils.isNetworkConnected(mContext)) {
            ToastHelper.showShortInfo(mContext, R.string.one_login_str_net_work_fail);
            mIsVerify = false;
            mCodeInputView.clearCode();
            TraceUtil.addLogWithTab("CodeBaseFragment verifyServerCode !isNetworkConnected");
            return;
        }

        LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_str_checking_please_wait), false);
        GetTokenParamV2 param = GetTokenParamV2.buildGetTokenParamV2(mContext, PhoneUtils.getNormalPhone(), code);

        LoginStore.getInstance().fetchTokenV2(param, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                // The flag is cleared before the isAdded check so it cannot stay set after a late
                // callback. Detached: only the progress dialog is dismissed and nothing else on
                // the fragment is touched.
                mIsVerify = false;
                if (!isAdded()) {
                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    return;
                }
                // parseInt requires a numeric errno; a null or non-numeric errno throws here.
                int errno = Integer.parseInt(responseInfo.getErrno());
                switch (errno) {
                    case 0:
                        LoginStore.setPhone(PhoneUtils.getNormalPhone());
                        LoginStore.setCountryCode(PhoneUtils.getECountryCode(getContext()));
                        verifyResult(responseInfo, type);
                        break;
                    // While fewer than 10 retries were made, another token request is scheduled
                    // 3000 ms later through FETCH_TOKEN_R with the dialog left up; starting from 0
                    // that allows retries 1 to 10, and the 11th wrong reply shows the auth-failed
                    // toast.
                    case ErrorNum.ERRNO_CODE_WRONG:  // 重试，最多10次

                        if (mTryTimes < 10) {
                            mTryTimes++;
                            mSmsUpwardHandler.sendEmptyMessageDelayed(FETCH_TOKEN_R, 3000);
                        } else {
                            LoginProgressDialog.dismissProgressDialogFragmentSafely();
                            ToastHelper.showShortInfo(mContext, R.string.one_login_str_auth_failed);
                            mCodeInputView.clearCode();
                        }
                        break;
                    default:
                        LoginProgressDialog.dismissProgressDialogFragmentSafely();
                        ToastHelper.showShortInfo(mContext, responseInfo.getError());
                        mCodeInputView.clearCode();
                        break;
                }
            }

            @Override
            public void onFail(Throwable reason) {
                // Network failure clears mIsVerify and dismisses the dialog but leaves the entered
                // code in the input.
                Log.d(TAG, "verifyServerCode onFail: " + reason);
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                mIsVerify = false;
                ToastHelper.showShortError(mContext, R.string.one_login_str_net_work_fail);
            }
        });
    }

    /**
     * 获取服务器短信验证码
     */
    private void fetchServerCode(String phone) {
        if (!isAdded()) {
            TraceUtil.addLogWithTab("CodeBaseFragment fetchServerCode !isAdded");
            return;
        }

        if (!Utils.isNetworkConnected(mContext)) {
            ToastHelper.showShortInfo(mContext, R.string.one_login_str_net_work_fail);
            TraceUtil.addLogWithTab("CodeBaseFragment fetchServerCode !isNetworkConnected");
            return;
        }

        LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_str_getting_code_please_wait), false);

        LoginStore.getInstance().fetchServerCode(mContext, phone, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                Log.d(TAG, "getServerCode onSuccess: " + responseInfo);
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.getCode())) {
                    mSmsCode = responseInfo.getCode();
                    // The observer and listener built in initSmsUpward are handed over here, so
                    // the listener reports this SMS's sending state.
                    LoginSmsMgrHelper.sendSms(mContext, responseInfo.getTarget_number(), responseInfo.getContent(),
                            mSmsObserver, mSmsListener);
                    mSmsUpwardHandler.sendEmptyMessageDelayed(TAKE_CODE, 500); // 500ms 延时
                }
            }

            @Override
            public void onFail(Throwable reason) {
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                Log.d(TAG, "getServerCode onFail: " + reason);
                ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
            }
        });
    }

    private void initSmsUpward() {
        // The handler must be created first because the listener below posts every SMS-state
        // change to it.
        mSmsUpwardHandler = new SmsUpwardHandler(this);

        mSmsListener = new LoginSmsMgr.SmsListener() {
            @Override
            public void onSmsChanged(Cursor cursor) {
                // The cursor is read once and closed at once, so nothing after this may use it.
                int ty = cursor.getInt(cursor.getColumnIndex("type"));
                cursor.close();        // close in time
                Log.d(TAG, "onSmsChanged type: $ty");
                // SMS type 1 posts SMS_SUCCESS, type 2 posts SMS_FAILED, and any other type posts
                // SMS_SENDING unless one is already queued.
                switch (ty) {
                    case 1:
                        // 已发送
                        mSmsUpwardHandler.sendEmptyMessage(LoginSmsMgr.SMS_SUCCESS);
                        break;
                    case 2:
                        // 发送失败
                        mSmsUpwardHandler.sendEmptyMessage(LoginSmsMgr.SMS_FAILED);
                        break;
                    default:
                        // 发送中状态
                        if (!mSmsUpwardHandler.hasMessages(LoginSmsMgr.SMS_SENDING)) {
                            mSmsUpwardHandler.sendEmptyMessage(LoginSmsMgr.SMS_SENDING);
                        }
                        break;
                }

                // Both are unregistered after the first reported change, so each send reports only
                // one state.
                LoginSmsMgrHelper.unregisterSmsObserver(mContext, mSmsObserver);
                LoginSmsMgrHelper.unregisterSmsListeners(mSmsListener);
            }
        };

        // The observer's Handler is bound to the thread running onCreate, the main thread.
        mSmsObserver = new LoginSmsMgr.SmsObserver(mContext, new Handler());
    }


    /**
     * 自动截取短信
     */
    private void initCodeGetter() {
        mCodeGetter = new LoginCodeGetter(new Handler(), mContext, new LoginCodeGetter.Callback() {

            @Override
            public void onReceive(String code) {
                Log.d("code", code);
                if (mIsResumed) {
                    mCodeInputView.setCode(code);
                }
            }
        });
        mContext.getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, mCodeGetter);
    }


    /**
     * Static with a weak reference, so delayed messages (up to 3000 ms) do not keep the fragment
     * alive; a message arriving after the fragment is collected is dropped.
     */
    private static class SmsUpwardHandler extends Handler {

        WeakReference<CodeBaseFragment> mFrag;

        SmsUpwardHandler(CodeBaseFragment fragment) {
            this.mFrag = new WeakReference<CodeBaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            CodeBaseFragment fragment = mFrag.get();
            if (fragment == null) {
                return;
            }

            // SMS_SENDING and SMS_SUCCESS both mark the SMS as sent. SMS_FAILED and AUTO_LOGIN_TIP
            // only log.
            switch (msg.what) {
                case LoginSmsMgr.SMS_SENDING:
                    Log.d(TAG, "[SmsHandler] sending | send success");
                    fragment.isSendSms = true;
                    break;
                case LoginSmsMgr.SMS_SUCCESS:
                    Log.d(TAG, "[SmsHandler] sending | send success");
                    fragment.isSendSms = true;
                    break;
                case LoginSmsMgr.SMS_FAILED:
                    Log.d(TAG, "[SmsHandler] send failed");
                    break;
                case AUTO_LOGIN_TIP:
                    Log.d(TAG, "[SmsHandler] auto login tip");
                    break;
                case TAKE_CODE:
                    Log.d(TAG, "[SmsHandler] take code");
                    fragment.isTakeCode = true;
                    break;
                case FETCH_TOKEN_R:
                    Log.d(TAG, "[SmsHandler] fetch_token_r");
                    fragment.verifyServerCode(fragment.mSmsCode, VerificationType.VERIFY_SERVER_CODE);
                    break;
            }

        }
    }

    /**
     * Each type carries an integer from 1 to 5, read back through getType.
     */
    public enum VerificationType {
        VERIFY_CODE(1), VERIFY_SERVER_CODE(2), VERIFY_PASSWORD_FOR_DRIVER(3),
        VERITY_IDENTITY_FOR_DRIVER(4),
        VERITY_REGISTER(5);

        private int type;

        VerificationType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }


    /**
     * 验证码输入监听
     */
    protected void verification(String code, VerificationType type) {

    }

    protected void verifyCode(String code) {

    }

    /**
     * Receives each attached success reply from the verify methods together with its type; the
     * default ignores it, so the progress dialog stays up unless an override dismisses it.
     */
    protected void verifyResult(ResponseInfo responseInfo, VerificationType type) {

    }

    /**
     * Hides the "not received" link, reuses a single timer, and calls onTick with the full 60000
     * ms first so the label reads 60 before the timer's first tick.
     */
    private void startCountDown() {
        mNotReceivedTextView.setVisibility(View.GONE);
        if (mTimerCount == null) {
            mTimerCount = new TimerCount(mWaitMilliSecond, mCountInterval, CodeBaseFragment.this);
        }
        mTimerCount.onTick(mWaitMilliSecond);
        mTimerCount.start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mRetryTextView.setEnabled(false);
        // Integer division truncates: 59500 ms shows 59 seconds.
        int seconds = (int) (millisUntilFinished / 1000);
        // With the default 60000 ms the threshold is 60 − 20 − 1 = 39, so getLocCountry runs on
        // every tick from 39 seconds down.
        if (seconds <= mWaitMilliSecond / 1000 - 20 - 1) {
            GlobalizationController.getLocCountry();
        }

        mRetryTextView.setText(String.format(getResources().getString(R.string.one_login_str_resend_str), seconds));
        // The resend icon and gray color set in onFinish are cleared only while attached, because
        // getResources needs a host.
        if (isAdded()) {
            mRetryTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mRetryTextView.setTextColor(getResources().getColor(R.color.one_login_color_light_gray));
        }
    }

    @Override
    public void onFinish() {
        // Re-enables the resend link; the label, icon and color change only while attached.
        mRetryTextView.setEnabled(true);
        if (isAdded()) {
            mRetryTextView.setText(getString(R.string.one_login_str_click_retry2));
            mRetryTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.one_login_img_resend, 0);
            mRetryTextView.setTextColor(getResources().getColor(R.color.one_login_color_gray));
        }
    }
}
