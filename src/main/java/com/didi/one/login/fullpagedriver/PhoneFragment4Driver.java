/*
 * Collects a driver's phone number, checks it, and runs a two-step server exchange that decides
 * which login screen comes next. A click on the next-step text normalizes the typed number and
 * stores it through PhoneUtils.setNormalPhone. goNext then checks that the fragment is attached,
 * that the network is up and that checkValid passes, shows a progress dialog and calls fetchWay. A
 * gkflag of "1" leads to fetchCode, which reads the stored number back and maps the SMS errno to a
 * FragmentSwitcher transition. The selected country is refreshed in onResume and by a
 * CountryManager listener that onCreateView registers and onStop removes.
 */
package com.didi.one.login.fullpagedriver;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.fullpagedriver.base.CodeBaseFragment;
import com.didi.one.login.log.TraceUtil;
import com.didi.one.login.model.CountryRule;
import com.didi.one.login.model.ErrorNum;
import com.didi.one.login.model.GetKeeperParam;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.net.ReqSignUtil;
import com.didi.one.login.net.SignInfo;
import com.didi.one.login.param.DriverLoginParam;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.store.CountryManager;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.util.phoneformat.PhoneFormattingTextWatcher;
import com.didi.one.login.view.CountrySwitchView;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.one.login.webview.WebViewListener;
import com.didi.one.login.webview.WebViewListenerHolder;
import com.didi.one.login.webview.WebViewModelProxy;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.Utils;

import java.util.List;

/**
 * 司机的全页
 * <p>
 * 输入手机号页面
 */
public class PhoneFragment4Driver extends Fragment {

    protected AutoCompleteTextView mPhoneText; //手机号码输入框

    public static final String TAG = "PhoneFragment4Driver";
    private TextView nextStepText;

    private CountrySwitchView countrySwitchView;
    /**
     * Country rule seen by the previous setCountrySwitchView call; comparing its area_id with the
     * current one decides whether the phone input is cleared.
     */
    private CountryRule lastCountry;

    private CheckBox mLawCheckbox;
    private LinearLayout mLawLinearLayout;
    private TextView mLawLinkTv;

    /**
     * Read from the arguments in onCreate, so it stays null when no arguments were passed; it
     * supplies the law text and URL.
     */
    private DriverLoginParam mParam;

    private CountryManager.GetCoutryFinishListener mCoutryFinishListener;

    private Context mContext;

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        // The application context is kept for toasts and network checks inside server callbacks,
        // where getActivity() may already return null.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        TraceUtil.addLogWithTab("PhoneFragment4Driver----------> onCreate");
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Cast to DriverLoginParam, so the caller must put that serializable type under this
            // key.
            mParam = (DriverLoginParam) bundle.getSerializable("key_driver_login_param");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        TraceUtil.addLogWithTab("PhoneFragment4Driver----------> onCreateView");
        View root = inflater.inflate(R.layout.one_login_layout_input_phone_full_page_driver, container, false);

        mPhoneText = (AutoCompleteTextView) root
                .findViewById(R.id.actv_phone_number);
        // The watcher formats the text as it is typed, and its callback enables or disables the
        // next-step text depending on whether the number passes its check.
        PhoneFormattingTextWatcher phoneTextWatcher = new PhoneFormattingTextWatcher(getContext());
        mPhoneText.addTextChangedListener(phoneTextWatcher);
        phoneTextWatcher.setCheckCallBack(new MyCheckCallBack());
        mPhoneText.requestFocus();

        nextStepText = (TextView) root.findViewById(R.id.tv_phone_next_step);
        nextStepText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPhone = mPhoneText.getText().toString().trim();
                // The normalized number is stored before goNext runs, because fetchCode gets the
                // phone from PhoneUtils.getNormalPhone rather than from a parameter.
                String strNormalPhone = PhoneUtils.toNormalPhone(strPhone);
                PhoneUtils.setNormalPhone(strNormalPhone);
                TraceUtil.addLogWithTab("PhoneFragment4Driver click, phone:" + strPhone);
                goNext(strNormalPhone);
            }
        });

        countrySwitchView = (CountrySwitchView) root.findViewById(R.id.cs_coutry_switch);

        //司机车主user rule选中
        mLawLinearLayout = (LinearLayout) root.findViewById(R.id.ll_law);
        mLawCheckbox = (CheckBox) root.findViewById(R.id.cb_law);
        // Reset on every view creation, so the agreement must be ticked again each time the view
        // is built.
        mLawCheckbox.setChecked(false);
        mLawLinkTv = (TextView) root.findViewById(R.id.tv_law);
        mLawLinkTv.setOnClickListener(new LinkOnClickListener());

        // The row is visible only with a non-empty law string, which is why checkValid can read
        // mParam without a null check.
        if (mParam != null && !TextUtils.isEmpty(mParam.getLawStr())) {
            mLawLinkTv.setText(mParam.getLawStr());
            mLawLinearLayout.setVisibility(View.VISIBLE);
        } else {
            mLawLinearLayout.setVisibility(View.GONE);
        }

        //添加国家码监听
        mCoutryFinishListener = new MyCoutryFinishListener();
        // Registered here and removed in onStop.
        CountryManager.getInstance().addGetCoutryFinishListener(mCoutryFinishListener);
        return root;
    }

    private void goNext(final String normalPhone) {
        // Skips the work when the fragment is no longer attached to its host.
        if (!isAdded()) {
            TraceUtil.addLogWithTab("PhoneFragment4Driver goNext !isAdded");
            return;
        }

        if (!Utils.isNetworkConnected(mContext)) {
            ToastHelper.showShortInfo(mContext, R.string.one_login_str_net_work_fail);
            TraceUtil.addLogWithTab("PhoneFragment4Driver goNext !isNetworkConnected");
            return;
        }

        // checkValid shows its own toast for each failure, so this only returns.
        if (!checkValid(normalPhone)) {
            return;
        }

        //初始化
        SignInfo signInfo = new SignInfo(normalPhone);
        // ReqSignUtil is initialized with the phone before the first request of this flow is sent.
        ReqSignUtil.init(this.getContext(), signInfo);

        // Each branch of the fetchWay callbacks below dismisses this dialog, except the gkflag "1"
        // branch, which leaves it open for fetchCode.
        loginStartWithUI();
        GetKeeperParam getKeeperParam = GetKeeperParam.buildGetKeeperParam(mContext, normalPhone,
                GetKeeperParam.SMS_NORMAL);
        LoginStore.getInstance().fetchWay(getKeeperParam,
                new ResponseListener<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        // A null errno goes to the error branch. Example: errno "0" with gkflag
                        // "1" requests an SMS code, errno "0" with any other non-empty gkflag
                        // switches to password login, and an empty gkflag only closes the dialog.
                        if (responseInfo.getErrno() != null && Integer.valueOf(responseInfo.getErrno()) == 0) {
                            if (TextUtils.isEmpty(responseInfo.getGkflag())) {
                                loginStopWithUI();
                                return;
                            }

                            if (responseInfo.getGkflag().equals("1")) {
                                fetchCode();
                            } else {
                                loginStopWithUI();
                                // The transition happens only when the host activity implements
                                // FragmentSwitcher; otherwise the dialog is simply closed.
                                if (getActivity() != null && getActivity() instanceof FragmentSwitcher) {
                                    ((FragmentSwitcher) getActivity()).transform(FragmentSwitcher.STATE_PHONE, FragmentSwitcher.STATE_PASSWORD_LOGIN, null);
                                }
                            }

                        } else {
                            loginStopWithUI();
                            ToastHelper.showShortError(mContext, responseInfo.getError());
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        Log.d(TAG, "fetchWay onFail: " + e);
                        loginStopWithUI();
                        ToastHelper.showShortError(mContext, R.string.one_login_str_net_work_fail);
                    }
                });
    }

    private void fetchCode() {
        // Returns without closing the dialog that goNext opened.
        if (getActivity() == null) {
            return;
        }
        LoginStore.getInstance().fetchSMSCode(getActivity(),
                PhoneUtils.getNormalPhone(), 0, new ResponseListener<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo smsResponseInfo) {
                        int errNo;
                        // A missing errno becomes -101, so the switch below still has a number to
                        // test.
                        if (smsResponseInfo.getErrno() == null) {
                            errNo = -101;
                        } else {
                            errNo = Integer.valueOf(smsResponseInfo.getErrno());
                        }

                        // When there is no switcher host, the dialog is closed and no transition
                        // happens.
                        if (getActivity() != null && getActivity() instanceof FragmentSwitcher) {
                            FragmentSwitcher switcher = (FragmentSwitcher) getActivity();
                            Bundle bundle = new Bundle();
                            // Every transition passes VERITY_REGISTER as the verification type;
                            // the captcha case also passes key_next_state so that the code screen
                            // follows the captcha.
                            switch (errNo) {
                                case 0:
                                    loginStopWithUI();
                                    bundle.putSerializable("key_code_verification_type", CodeBaseFragment.VerificationType.VERITY_REGISTER);
                                    switcher.transform(FragmentSwitcher.STATE_PHONE, FragmentSwitcher.STATE_CODE, bundle);
                                    break;

                                case ErrorNum.ERRNO_CAPTCHA_CODE:
                                    loginStopWithUI();
                                    bundle.putInt("key_next_state", FragmentSwitcher.STATE_CODE);
                                    bundle.putSerializable("key_code_verification_type", CodeBaseFragment.VerificationType.VERITY_REGISTER);
                                    switcher.transform(FragmentSwitcher.STATE_PHONE, FragmentSwitcher.STATE_CAPTCHA, bundle);
                                    break;

                                case ErrorNum.ERRNO_VOICE_VERIFICATION:
                                    loginStopWithUI();
                                    if (TextUtils.isEmpty(smsResponseInfo.getError())) {
                                        // A default voice-check message is used when the server
                                        // sends none, so the code screen always gets a tip to
                                        // show.
                                        smsResponseInfo.setError(getString(R.string.one_login_str_didi_voice_check));
                                    }
                                    bundle.putBoolean("key_show_voice", true);
                                    bundle.putString("key_voice_tip", smsResponseInfo.getError());
                                    bundle.putSerializable("key_code_verification_type", CodeBaseFragment.VerificationType.VERITY_REGISTER);
                                    switcher.transform(FragmentSwitcher.STATE_PHONE, FragmentSwitcher.STATE_CODE, bundle);
                                    break;

                                case ErrorNum.ERRNO_CODE_SENDED:
                                    loginStopWithUI();
                                    bundle.putSerializable("key_code_verification_type", CodeBaseFragment.VerificationType.VERITY_REGISTER);
                                    switcher.transform(FragmentSwitcher.STATE_PHONE, FragmentSwitcher.STATE_CODE, bundle);
                                    if (!TextUtils.isEmpty(smsResponseInfo.getError())) {
                                        // The "already sent" case still moves to the code screen
                                        // and then shows the server message on top of it.
                                        ToastHelper.showShortInfo(mContext, smsResponseInfo.getError());
                                    }
                                    break;

                                default:
                                    loginStopWithUI();
                                    if (!TextUtils.isEmpty(smsResponseInfo.getError())) {
                                        ToastHelper.showShortInfo(mContext, smsResponseInfo.getError());
                                    } else {
                                        // Unknown codes show the server message, or a generic tip
                                        // when that message is empty.
                                        ToastHelper.showShortInfo(mContext, R.string.one_login_str_setvice_wander_tip);
                                    }
                                    break;
                            }
                        } else {
                            loginStopWithUI();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        Log.d(TAG, "fetchSMSCode onFail: " + e);
                        loginStopWithUI();
                        ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
                    }
                });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        TraceUtil.addLogWithTab("PhoneFragment4Driver ----------> onViewCreated");
        // Shows the stored number in display format; the cursor is moved to the end in a posted
        // task, after the new text has been applied.
        mPhoneText.setText(PhoneUtils.toSpecialPhone(PhoneUtils.getNormalPhone(), getContext()));
        mPhoneText.post(new Runnable() {
            @Override
            public void run() {
                mPhoneText.setSelection(mPhoneText.length());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        TraceUtil.addLogWithTab("PhoneFragment4Driver ----------> onResume");
        // Runs on every resume, so a country chosen while this fragment was paused is picked up;
        // the maximum input length is then set again for that country.
        setCountrySwitchView();
        PhoneFormattingTextWatcher.setPhoneEditMax(mPhoneText, getContext());
    }

    /**
     * 验证法律勾选和手机号
     */
    private boolean checkValid(String phone) {
        //车主司机user rule
        if (mLawLinearLayout.getVisibility() == View.VISIBLE) {
            if (!mLawCheckbox.isChecked()) { //先验证法律协议
                // mParam is read without a null check here.
                ToastHelper.showShortError(mContext, getString(R.string.one_login_str_driver_user_agreement)
                        + mParam.getLawStr());
                return false;
            }
            // Records in LoginStore that the agreement was accepted, but only when the agreement
            // row is shown.
            LoginStore.getInstance().setIsLawChecked(true);
        }

        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showShortError(mContext, R.string.one_login_str_phone_empty);
            return false;
        }

        // A non-empty number must also pass the country-aware format check.
        if (!PhoneUtils.checkPhoneNumber(phone, mContext)) {
            ToastHelper.showShortError(mContext, R.string.one_login_str_phone_error);
            return false;
        }
        return true;
    }

    protected void loginStartWithUI() {
        LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_fragment_input_phone_loading_tips), false);
    }

    protected void loginStopWithUI() {
        LoginProgressDialog.dismissProgressDialogFragmentSafely();
    }

    public void setCountrySwitchView() {
        CountryRule countryRule = CountryManager.getInstance().getSelectContry(getContext());
        // The input is cleared only when both rules exist and their area_id values differ.
        // Example: area 1 then area 2 clears the field, while the first call, with lastCountry
        // still null, never clears it.
        if (lastCountry != null && countryRule != null && countryRule.area_id != lastCountry.area_id) {
            mPhoneText.setText("");
        }

        // Updated even when countryRule is null, so the next non-null rule will not clear the
        // field.
        lastCountry = countryRule;

        if (countryRule != null) {
            ImageView img = countrySwitchView.getIvCountry();
            // The flag image is loaded only when a URL is present, but the dial code is set either
            // way.
            if (countryRule.flag_url != null) {
                Glide.with(getActivity())
                        .load(countryRule.flag_url)
                        .into(img);

            }
            countrySwitchView.setCode(countryRule.code);
        }
    }

    /**
     * Opens the law URL through the WebViewListener held by WebViewListenerHolder; nothing opens
     * when no listener is registered.
     */
    private class LinkOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mParam == null || !isAdded()) {
                return;
            }

            TraceUtil.addLogWithTab("PhoneFragment4Driver click law!, mParam.getLawUrl()" + mParam.getLawUrl());
            WebViewModelProxy webViewModel = new WebViewModelProxy();
            webViewModel.setActivity(getActivity());

            // Only the law text view sets a URL; for any other view id the model is sent without
            // one.
            if (v.getId() == R.id.tv_law) {
                if (TextUtils.isEmpty(mParam.getLawStr())) {
                    return;
                }
                webViewModel.setUrl(mParam.getLawUrl());

            }

            WebViewListener webViewListener = WebViewListenerHolder.getListener();
            if (webViewListener != null) {
                webViewListener.callWebView(webViewModel);
            }
        }
    }

    /**
     * Bridges the phone watcher's results to a toast and to the enabled state of the next-step
     * text.
     */
    class MyCheckCallBack implements PhoneFormattingTextWatcher.CheckCallBack {

        @Override
        public void showErr() {
            ToastHelper.showShortInfo(mContext, mContext.getString(R.string.one_login_str_phone_number_count_error));
        }

        @Override
        public void hideErr() {

        }

        @Override
        public void isSuccess(boolean isSuccess) {
            // The next-step text is enabled only while the watcher reports a valid number.
            if (isSuccess) {
                enableNextBtn();
            } else {
                disableNextBtn();
            }
        }
    }

    /**
     * 处理下发的国家码
     */
    class MyCoutryFinishListener implements CountryManager.GetCoutryFinishListener {
        @Override
        public void finish(List<CountryRule> data) {
            // When the country list arrives, the switch view's right-side element is shown and its
            // flag and code are refreshed. Unlike setCountrySwitchView, it neither clears the
            // phone input nor updates lastCountry.
            if (data != null) {
                countrySwitchView.setRightVisibility(View.VISIBLE);
                CountryRule countryRule =
                        CountryManager.getInstance()
                                .getSelectContry(getContext());

                if (countryRule != null) {
                    ImageView img = countrySwitchView.getIvCountry();
                    if (countryRule.flag_url != null) {
                        Glide.with(getActivity())
                                .load(countryRule.flag_url)
                                .into(img);

                    }
                    countrySwitchView.setCode(countryRule.code);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the listener added in onCreateView, so country results that arrive after this
        // point do not reach this fragment.
        CountryManager.getInstance().removeGetCoutryFinishListener(mCoutryFinishListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    private void enableNextBtn() {
        // The watcher callback can fire while the fragment is detached, so the button is changed
        // only when the fragment is attached.
        if (isAdded()) {
            nextStepText.setEnabled(true);
        }
    }

    private void disableNextBtn() {
        if (isAdded()) {
            nextStepText.setEnabled(false);
        }
    }
}
