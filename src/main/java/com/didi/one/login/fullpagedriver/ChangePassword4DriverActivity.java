/*
 * Screen where a driver changes their password by entering the old and the new one. Each field has
 * a PasswordWatcher, and the submit button is enabled only while both report complete. Submitting
 * shows a progress dialog and chains two requests: fetch a public key for the stored phone, then
 * encrypt both passwords with it and send a reset request carrying the phone, the rsakey and the
 * stored token. Every failure path dismisses the dialog, shows a toast and notifies the static
 * listener. Success shows a toast, finishes the activity and then calls onSuccess. Eye buttons
 * toggle masking for each field on its own.
 */
package com.didi.one.login.fullpagedriver;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.one.login.log.TraceUtil;
import com.didi.one.login.model.DriverResetPasswordParam;
import com.didi.one.login.model.GetPublicKeyParam;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.store.LoginListeners;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.Crytor;
import com.didi.one.login.util.PasswordWatcher;
import com.didi.one.login.view.BaseTitleBar;
import com.didi.one.login.view.MyProgressDialogFragment;
import com.didi.sdk.util.TextUtil;
import com.didi.sdk.util.ToastHelper;

/*
 * Function
 *
 * 根据手机号码修改密码
 *
 */
public class ChangePassword4DriverActivity extends FragmentActivity {

    private BaseTitleBar mTitleBar;
    private EditText mOldPasswordText;
    private EditText mNewPasswordText;
    private ImageView mOldPwdModeBtn;
    private ImageView mNewPwdModeBtn;
    private TextView mChangePasswordTv;

    /**
     * True when that field shows plain text. Both start false, and the mode listeners flip them on
     * each click.
     */
    private boolean mShowOldPwd = false;
    private boolean mShowNewPwd = false;

    /**
     * Each is written only by its field's PasswordWatcher callback. The submit button is enabled
     * exactly when both are true.
     */
    private boolean newPasswordComplete;
    private boolean oldPasswordComplete;

    /**
     * Assigned at the end of onCreate. It is read only in request callbacks, which begin after a
     * button click, so it is set by then.
     */
    private Context mContext;

    /**
     * Kept across submissions so showLoadingView can reuse an already-added dialog instead of
     * stacking a new one.
     */
    MyProgressDialogFragment progressDialogFragment;

    /**
     * Static, so it is set before launch via setChangePasswordListener and is shared by every
     * instance. It stays until replaced, and each outcome path null-checks it.
     */
    private static LoginListeners.ChangePasswordListener mChangePasswordListener;

    public static void setChangePasswordListener(LoginListeners.ChangePasswordListener listener) {
        mChangePasswordListener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceUtil.addLogWithTab("ChangePassword4DriverActivity --------> onCreate");
        // The layout must be set before initView looks up views, and initView must run before
        // setOnClick uses those fields.
        setContentView(R.layout.activity_change_password4_driver);
        initView();
        setOnClick();

        mContext = this.getApplicationContext();
    }

    private void initView() {
        mTitleBar = (BaseTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitleCenterText(getString(R.string.one_login_str_change_password));
        mTitleBar.setTitleLeftImage(R.drawable.one_login_titlebar_selector);

        mOldPasswordText = (EditText) findViewById(R.id.login_old_password);
        mNewPasswordText = (EditText) findViewById(R.id.login_new_password);
        mOldPwdModeBtn = (ImageView) findViewById(R.id.iv_old_pwd_mode);
        mNewPwdModeBtn = (ImageView) findViewById(R.id.iv_new_pwd_mode);
        mChangePasswordTv = (TextView) findViewById(R.id.tv_change_password);
        // Starts disabled; only the two completeness callbacks below can enable it.
        mChangePasswordTv.setEnabled(false);
    }

    private void setOnClick() {
        mTitleBar.setLeftClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TraceUtil.addLogWithTab("ChangePassword4DriverActivity finish");
                finish();
            }
        });

        mOldPwdModeBtn.setOnClickListener(new OldPasswordModeListener());
        mNewPwdModeBtn.setOnClickListener(new NewPasswordModeListener());

        // Two watchers, because each tracks the completeness of a single field.
        PasswordWatcher passwordListener = new PasswordWatcher();
        PasswordWatcher newPasswordListener = new PasswordWatcher();

        passwordListener.setPasswordStatusListener(new PasswordWatcher.PasswordStatusListener() {
            @Override
            public void onShowPasswordError() {

            }

            @Override
            public void onClearPasswordError() {

            }

            @Override
            public void onPasswordComplete(boolean complete) {
                // Either field's callback recomputes the button state from both flags, so the
                // order of typing doesn't matter. For example, old complete then new incomplete
                // leaves it disabled.
                oldPasswordComplete = complete;
                if (oldPasswordComplete && newPasswordComplete) {
                    mChangePasswordTv.setEnabled(true);
                } else {
                    mChangePasswordTv.setEnabled(false);
                }
            }
        });

        mOldPasswordText.addTextChangedListener(passwordListener);

        // Only the new-password watcher gets setIsSetPassword(true); the old-password watcher
        // keeps its default.
        newPasswordListener.setIsSetPassword(true);
        newPasswordListener.setPasswordStatusListener(new PasswordWatcher.PasswordStatusListener() {
            @Override
            public void onShowPasswordError() {

            }

            @Override
            public void onClearPasswordError() {

            }

            @Override
            public void onPasswordComplete(boolean complete) {
                newPasswordComplete = complete;
                if (oldPasswordComplete && newPasswordComplete) {
                    mChangePasswordTv.setEnabled(true);
                } else {
                    mChangePasswordTv.setEnabled(false);
                }
            }
        });

        mNewPasswordText.addTextChangedListener(newPasswordListener);

        mChangePasswordTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Text is read at click time, so the latest input is what gets encrypted.
                final String oldPassword = mOldPasswordText.getText().toString();
                final String newPassword = mNewPasswordText.getText().toString();
                // The dialog opens before the async chain starts, and each terminal callback of
                // that chain dismisses it.
                showLoadingView(getString(R.string.one_login_str_pwd_setting));
                gotoSetPassword(oldPassword, newPassword);
            }
        });

        // A second watcher on the same field, separate from PasswordWatcher. It shows the eye
        // button only while the field is non-empty.
        mOldPasswordText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Turning to empty hides the button again.
                if (TextUtil.isEmpty(s.toString())) {
                    mOldPwdModeBtn.setVisibility(View.GONE);
                } else {
                    mOldPwdModeBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        mNewPasswordText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (TextUtil.isEmpty(s.toString())) {
                    mNewPwdModeBtn.setVisibility(View.GONE);
                } else {
                    mNewPwdModeBtn.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Reuses the existing dialog if it is still added: its text is updated and it is shown again.
     * Otherwise any stale instance is removed and a fresh one is shown.
     */
    private void showLoadingView(String msg) {
        final FragmentManager fm = getSupportFragmentManager();
        if (progressDialogFragment != null) {
            if (progressDialogFragment.isAdded()) {
                progressDialogFragment.setContent(msg, false);
                fm.beginTransaction().show(progressDialogFragment).commit();
                return;
            } else {
                // The old fragment exists but is not added, so it is removed before being
                // replaced.
                fm.beginTransaction().remove(progressDialogFragment).commit();
            }
        }

        progressDialogFragment = new MyProgressDialogFragment();
        progressDialogFragment.setContent(msg, false);
        progressDialogFragment.show(fm, null);
    }

    private void dismissLoadingView() {
        // The null check covers a call made before any dialog has been created.
        if (progressDialogFragment != null) {
            progressDialogFragment.dismiss();
        }
    }

    /**
     * First step of the request chain: it fetches the key material that gotoSetEncodePassword
     * needs to encrypt the passwords.
     */
    private void gotoSetPassword(final String oldPassword, final String newPassword) {
        TraceUtil.addLogWithTab("ChangePassword4DriverActivity gotoSetPassword");
        GetPublicKeyParam getPublicKeyParam = GetPublicKeyParam
                .buildGetPublicKeyParam(this.getApplicationContext(), LoginStore.getPhone());

        LoginStore.getInstance().fetchPublicKey(getPublicKeyParam, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo info) {
                // errno arrives as a string. Any parsed value other than 0 ends the chain here
                // with the server's error text.
                if (Integer.valueOf(info.getErrno()) != 0) {
                    dismissLoadingView();
                    ToastHelper.showShortError(mContext, info.getError());
                    if (mChangePasswordListener != null) {
                        mChangePasswordListener.onFail();
                    }
                } else {
                    // The pubkey is used locally for encryption, while the rsakey is passed
                    // through unchanged into the reset request.
                    String pubKey = info.getPubkey();
                    String rsakey = info.getRsakey();
                    gotoSetEncodePassword(oldPassword, newPassword, pubKey, rsakey);
                }
            }

            @Override
            public void onFail(Throwable e) {
                dismissLoadingView();
                ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
                if (mChangePasswordListener != null) {
                    mChangePasswordListener.onFail();
                }
            }
        });
    }

    /**
     * Second step of the chain: encrypts both passwords with the fetched key, then posts the reset
     * request.
     */
    private void gotoSetEncodePassword(String oldPassword, String newPassword, String pubkey, String rsaKey) {

        String encryptOldPassword = null;
        String encryptNewPassword = null;
        // Both encryptions share one try block, so if either throws, no reset request is sent and
        // the flow ends as a failure.
        try {
            encryptOldPassword = Crytor.encodePassword(pubkey, oldPassword);
            encryptNewPassword = Crytor.encodePassword(pubkey, newPassword);
        } catch (Exception e) {
            Log.d("loginbypw", e.getMessage(), e);
            dismissLoadingView();
            ToastHelper.showShortError(mContext, R.string.one_login_str_send_faild);
            if (mChangePasswordListener != null) {
                mChangePasswordListener.onFail();
            }
            return;
        }
        DriverResetPasswordParam resetPasswordParam = new DriverResetPasswordParam(this);
        // The phone and the token come from LoginStore, not from user input on this screen.
        resetPasswordParam.cell = LoginStore.getPhone();
        resetPasswordParam.newpassword = encryptNewPassword;
        resetPasswordParam.oldpassword = encryptOldPassword;
        resetPasswordParam.rsakey = rsaKey;
        // The stored login token is sent as the ticket.
        resetPasswordParam.ticket = LoginStore.getToken();

        LoginStore.getInstance().resetpassword(resetPasswordParam, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo info) {
                // A null response gets the same network-failure message as onFail.
                if (info != null) {
                    // An errno of 0 means the reset succeeded; any other value shows the server's
                    // error text.
                    int errno = Integer.parseInt(info.getErrno());
                    if (errno == 0) {
                        dismissLoadingView();
                        ToastHelper.showLongCompleted(getApplicationContext(), getString(R.string.one_login_str_set_pwd_success));
                        // The activity is finished before the listener's onSuccess runs, so the
                        // listener is called while this screen is closing.
                        finish();
                        if (mChangePasswordListener != null) {
                            mChangePasswordListener.onSuccess();
                        }
                    } else {
                        dismissLoadingView();
                        ToastHelper.showLongError(getApplicationContext(), info.getError());
                        if (mChangePasswordListener != null) {
                            mChangePasswordListener.onFail();
                        }
                    }
                } else {
                    dismissLoadingView();
                    ToastHelper.showLongError(getApplicationContext(), getString(R.string.one_login_str_net_work_fail));
                    if (mChangePasswordListener != null) {
                        mChangePasswordListener.onFail();
                    }
                }
            }

            @Override
            public void onFail(Throwable e) {
                dismissLoadingView();
                ToastHelper.showLongError(getApplicationContext(), getString(R.string.one_login_str_net_work_fail));
                if (mChangePasswordListener != null) {
                    mChangePasswordListener.onFail();
                }
            }
        });
    }

    /**
     * Toggles the old-password field between masked and plain text, and swaps the eye icon to
     * match.
     */
    class OldPasswordModeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (mShowOldPwd) { // 如果当前模式是显示密码，切换为隐藏状态
                // The cursor end is captured before the transformation swap and restored after it,
                // so the cursor keeps its position.
                int selectEnd = mOldPasswordText.getSelectionEnd();
                mOldPasswordText.setTransformationMethod(new PasswordTransformationMethod());
                mOldPasswordText.setSelection(selectEnd);
                mOldPwdModeBtn.setBackgroundResource(R.drawable.one_login_img_pwd_hide);
                mShowOldPwd = false;
            } else { // 如果当前模式是隐藏密码，切换为显示模式
                int selectEnd = mOldPasswordText.getSelectionEnd();
                // A null transformation method shows the characters as typed.
                mOldPasswordText.setTransformationMethod(null);
                mOldPasswordText.setSelection(selectEnd);
                mOldPwdModeBtn.setBackgroundResource(R.drawable.one_login_img_pwd_show);
                mShowOldPwd = true;
            }
        }

    }

    /**
     * Same toggle as OldPasswordModeListener, but applied to the new-password field and its own
     * flag.
     */
    class NewPasswordModeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (mShowNewPwd) { // 如果当前模式是显示密码，切换为隐藏状态
                int selectEnd = mNewPasswordText.getSelectionEnd();
                mNewPasswordText.setTransformationMethod(new PasswordTransformationMethod());
                mNewPasswordText.setSelection(selectEnd);
                mNewPwdModeBtn.setBackgroundResource(R.drawable.one_login_img_pwd_hide);
                mShowNewPwd = false;
            } else { // 如果当前模式是隐藏密码，切换为显示模式
                int selectEnd = mNewPasswordText.getSelectionEnd();
                mNewPasswordText.setTransformationMethod(null);
                mNewPasswordText.setSelection(selectEnd);
                mNewPwdModeBtn.setBackgroundResource(R.drawable.one_login_img_pwd_show);
                mShowNewPwd = true;
            }
        }

    }

}
