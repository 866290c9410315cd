package com.didi.one.login.fullpagedriver.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.didi.one.login.log.TraceUtil;
import com.didi.one.login.model.IdentityAuthParam;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.IdCardWatcher;
import com.didi.one.login.util.phoneformat.PhoneFormattingTextWatcher;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.Utils;

/**
 * Base screen for the identity check (phone number plus ID card). Subclasses call initBaseView
 * with their own view ids, override auth() to read and check the input, and authResult() to act
 * on the reply; identityAuth4Driver sends the request.
 */
public class IdentityAuthBaseFragment extends Fragment {

    protected Context mContext;

    protected EditText mPhoneEditText;
    protected EditText mIdCardEditText;

    /**
     * Name of the identity picked in the role popup, sent as "selected"; null until picked.
     */
    protected String mSelected;

    /**
     * The SMS code the previous screen collected; the check is sent with it.
     */
    private String mCode;

    public enum IdentityAuthType {
        DRIVER
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context keeps late callbacks from holding the activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceUtil.addLogWithTab("IdentityAuthBaseFragment ------> onCreate");

        Bundle bundle = getArguments();
        if (bundle != null) {
            mCode = bundle.getString("key_identity_code");
        }
    }

    /**
     * The phone is shown grouped by country and the ID card in groups (6-4-4-4 in China); auth()
     * has to take the spaces out again.
     */
    protected void initBaseView(View view, int phoneId, int idCardId, int verifyId) {
        mPhoneEditText = (EditText) view.findViewById(phoneId);
        mPhoneEditText.addTextChangedListener(new PhoneFormattingTextWatcher(getContext()));

        mIdCardEditText = (EditText) view.findViewById(idCardId);
        mIdCardEditText.addTextChangedListener(new IdCardWatcher(mIdCardEditText));

        view.findViewById(verifyId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auth();
            }
        });
    }

    /**
     * Verify click. Empty here; subclasses read the fields and call identityAuth4Driver.
     */
    protected void auth() {

    }

    /**
     * Gets every parsed reply with the progress dialog still showing, so the override has to
     * dismiss it.
     */
    protected void authResult(ResponseInfo info) {

    }

    /**
     * Sends phone, ID card, the SMS code from the arguments and mSelected. Both early returns come
     * before the dialog is shown.
     */
    protected void identityAuth4Driver(String phone, String idCard) {
        if (!isAdded()) {
            TraceUtil.addLogWithTab("IdentityAuthBaseFragment identityAuth4Driver !isAdded");
            return;
        }

        if (!Utils.isNetworkConnected(mContext)) {
            ToastHelper.showShortInfo(mContext, R.string.one_login_str_net_work_fail);
            TraceUtil.addLogWithTab("IdentityAuthBaseFragment identityAuth4Driver !isNetworkConnected");
            return;
        }

        LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_str_captcha_verifying), false);
        IdentityAuthParam param = IdentityAuthParam.buildIdentityAuthParam(mContext, phone, idCard, mCode, mSelected);
        LoginStore.getInstance().identityAuth(param, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo info) {
                if (!isAdded()) {
                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    return;
                }
                authResult(info);
            }

            @Override
            public void onFail(Throwable e) {
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
            }
        });
    }
}
