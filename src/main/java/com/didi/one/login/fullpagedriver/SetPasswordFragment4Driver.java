/*
 * Driver version of the set-password screen: it inflates its own layout, hands the field,
 * mode-button and submit ids to SetPasswordBaseFragment.initBaseView, and adds a progress dialog
 * around the base class's setting start and stop hooks.
 */
package com.didi.one.login.fullpagedriver;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.one.login.fullpagedriver.base.SetPasswordBaseFragment;
import com.didi.one.login.log.TraceUtil;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.view.LoginProgressDialog;

/**
 * 设置密码页面
 */
public class SetPasswordFragment4Driver extends SetPasswordBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceUtil.addLogWithTab("SetPasswordFragment4Driver ---------> onCreateView");
        View root = inflater.inflate(R.layout.one_login_layout_f_set_pwd_full_page_driver, container, false);
        initBaseView(root, R.id.et_password, R.id.iv_pwd_mode, R.id.tv_set_pwd);

        // When mShowPwd is false, the mode button's own click handler runs once, so its effect on
        // the field goes through the same path as a user tap.
        if (!mShowPwd) {
            mPwdModeBtn.callOnClick();
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPasswordText.requestFocus();
    }

    @Override
    protected void settingStartWithUI() {
        super.settingStartWithUI();
        // Guarded because getString needs an attached fragment.
        if (isAdded()) {
            LoginProgressDialog.showDialog(getActivity(), getString(R.string.one_login_str_pwd_setting), false);
        }
    }

    @Override
    protected void settingStopWithUI() {
        super.settingStopWithUI();
        // Dismissed without an isAdded check.
        LoginProgressDialog.dismissProgressDialogFragmentSafely();
    }
}
