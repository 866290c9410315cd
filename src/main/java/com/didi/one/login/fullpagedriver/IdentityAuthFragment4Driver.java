/*
 * Runs the full-page driver identity check: the user enters a phone number and ID card, the pair
 * is validated and sent, and the response leads to a role picker, further authentication, the
 * set-password step, or the end of the flow. The input fields, context and request call come from
 * the base fragment, and this class binds them to its layout and restores a saved phone number. A
 * country switch view is refreshed on each resume and again when the country list finishes
 * loading, through a listener that is registered when the view is created and removed in onStop. A
 * role picked in the popup feeds back into auth, so the request can run twice.
 */
package com.didi.one.login.fullpagedriver;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.didi.one.login.FinishOrJumpListener;
import com.didi.one.login.FragmentSwitcher;
import com.didi.one.login.fullpagedriver.base.IdentityAuthBaseFragment;
import com.didi.one.login.globalization.GlobalizationController;
import com.didi.one.login.log.TraceUtil;
import com.didi.one.login.model.CountryRule;
import com.didi.one.login.model.ErrorNum;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.store.CountryManager;
import com.didi.one.login.store.FurthAuthCallback;
import com.didi.one.login.store.FurtherAuthListener;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.util.IDCard;
import com.didi.one.login.util.KeyboardHelper;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.util.phoneformat.PhoneFormattingTextWatcher;
import com.didi.one.login.view.CountrySwitchView;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.util.ToastHelper;

import java.util.List;

public class IdentityAuthFragment4Driver extends IdentityAuthBaseFragment {

    private CountrySwitchView countrySwitchView;
    /**
     * Country seen at the previous refresh. setCountrySwitchView compares against it to detect a
     * change, and because it starts null the first refresh never clears input.
     */
    private CountryRule lastCountry;
    /**
     * Kept in a field so onStop can unregister the same instance that onCreateView registered.
     */
    private CountryManager.GetCoutryFinishListener mCoutryFinishListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceUtil.addLogWithTab("IdentityAuthBaseFragment -------------> onCreateView");
        View view = inflater.inflate(R.layout.one_login_layout_f_verify_id_full_page_driver, container, false);

        // Binds the base class's phone field, ID card field and submit button to this driver
        // layout. It must run before onViewCreated, which reads those fields.
        initBaseView(view, R.id.actv_phone_number, R.id.tv_id_card, R.id.tv_verify);

        ImageView back = (ImageView) view.findViewById(R.id.image_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the click against a detached fragment, where getActivity would return
                // null.
                if (!isAdded()) {
                    return;
                }
                TraceUtil.addLogWithTab("IdentityAuthBaseFragment back button click");
                getActivity().onBackPressed();
            }
        });

        // Registered on the shared CountryManager so the switch view updates when the country list
        // arrives. The listener uses countrySwitchView, which onViewCreated assigns.
        mCoutryFinishListener = new MyCoutryFinishListener();
        CountryManager.getInstance().addGetCoutryFinishListener(mCoutryFinishListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TraceUtil.addLogWithTab("IdentityAuthBaseFragment -------------> onViewCreated");
        // Restores the number that auth saved on the last submission, so it appears prefilled.
        String phone = PhoneUtils.getNormalPhone();
        if (!TextUtils.isEmpty(phone)) {
            mPhoneEditText.setText(phone);
        }

        countrySwitchView = (CountrySwitchView) view.findViewById(R.id.cs_coutry_switch);

        // Posted so the cursor moves to the end after the pending layout pass, once any restored
        // text is in place.
        mPhoneEditText.post(new Runnable() {
            @Override
            public void run() {
                mPhoneEditText.setSelection(mPhoneEditText.length());
            }
        });

        // With a phone already filled in, focus and the keyboard go straight to the ID card field.
        // Otherwise the phone field gets them.
        if (mPhoneEditText.length() > 0) {
            mIdCardEditText.requestFocus();
            KeyboardHelper.showInputMethod(mContext, mIdCardEditText);
        } else {
            mPhoneEditText.requestFocus();
            KeyboardHelper.showInputMethod(mContext, mPhoneEditText);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume because the selected country may have changed while this screen
        // was paused.
        setCountrySwitchView();
        PhoneFormattingTextWatcher.setPhoneEditMax(mPhoneEditText, getContext());
    }

    @Override
    protected void auth() {
        // Strips the grouping spaces before validation and sending. For example, '138 0013 8000'
        // becomes '13800138000'.
        String phoneNumber = mPhoneEditText.getText().toString().trim().replaceAll(" ", "");
        String idCard = mIdCardEditText.getText().toString().trim().replace(" ", "");
        // checkValid() returns true when the input is usable, and it has already shown the toast
        // when it is not.
        if (!checkValid(phoneNumber, idCard)) { // 由于输入非法而造成请求失败
            TraceUtil.addLogWithTab("IdentityAuthBaseFragment invalid phone or id card");
            return;
        }
        // Saved before the request so onViewCreated can prefill the same number later.
        PhoneUtils.setNormalPhone(phoneNumber);

        IDCard.setTmpIdCard(idCard);

        // Sends the cleaned pair. This also runs again after a role is picked in the popup, with
        // the role now set in LoginStore.
        identityAuth4Driver(phoneNumber, idCard);
    }

    @Override
    protected void authResult(ResponseInfo info) {
        // A missing errno becomes -101 so the switch always has a code. Any code other than double
        // identity and 0 falls to default, which shows the server's error text.
        int code = info.getErrno() == null ? -101 : Integer.valueOf(info.getErrno());
        switch (code) {
            // account has several roles, let the user pick one
            case ErrorNum.ERRNO_DRIVER_DOUBLE_IDENTITY:
                // The progress dialog is dismissed in every branch before further UI is shown.
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                IdentitySelectorPopup identitySelectorPopup = new IdentitySelectorPopup();
                identitySelectorPopup.setTitle(mContext.getString(R.string.one_login_str_choose_identity));
                identitySelectorPopup.setIdentityChooseListener(new IdentitySelectorPopup.IdentityChooseListener() {
                    @Override
                    public void onChooseIdentity(IdentitySelectorPopup.IdentityItem identityItem) {
                        // The chosen role is stored before auth runs again, so the repeat request
                        // carries it. mSelected keeps the item's name, for example taxi.
                        LoginStore.getInstance().setDoubleIdentity(true);
                        LoginStore.getInstance().setRole(identityItem.role);
                        mSelected = identityItem.name;
                        TraceUtil.addLogWithTab("IdentityAuthFragment4Driver double identity role:" + identityItem.name);
                        auth();
                    }
                });
                identitySelectorPopup.show(getActivity().getSupportFragmentManager(), "popup");
                break;

            case 0:
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                // On success, when a further-auth listener is registered, login is not finished
                // here. It is handed over with the token, and the outcome arrives through the
                // callback.
                FurtherAuthListener furtherAuthListener = LoginStore.getInstance().getFurtherAuthListener();
                if (furtherAuthListener != null) {
                    furtherAuthListener.onFurtherAuth(LoginStore.getToken(), new FurthAuthCallback() {
                        @Override
                                           public void onSuccess() {
                                               LoginStore.setPhone(PhoneUtils.getNormalPhone());
                                               LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                               LoginStore.getInstance().setIsSetPassword(true);
                                               // The callback may arrive after the fragment is
                                               // detached, so navigation is skipped in that case.
                                               if (isAdded()) {
                                                   // A pop value of '1' sends the user on to set a
                                                   // password instead of closing the flow.
                                                   if ("1".equals(LoginStore.getPop())) {
                                                       if (getActivity() instanceof FragmentSwitcher) {
                                                           TraceUtil.addLogWithTab("IdentityAuthBaseFragment authResult transform setPassword");
                                                           ((FragmentSwitcher)getActivity()).transform(FragmentSwitcher.STATE_CODE, FragmentSwitcher.STATE_SET_PASSWORD, null);
                                                       }
                                                   } else {
                                                       ToastHelper.showShortCompleted(mContext, R.string.one_login_str_login_success);
                                                       if (getActivity() instanceof FinishOrJumpListener) {
                                                           TraceUtil.addLogWithTab("IdentityAuthBaseFragment authResult onFinishOrJump");
                                                           ((FinishOrJumpListener)getActivity()).onFinishOrJump();
                                                       }
                                                   }
                                               }
                                           }

                                           @Override
                                           public void onFailed(int code, String error) {
                                               LoginProgressDialog.dismissProgressDialogFragmentSafely();
                                               // Further auth failed, so the token, uid and other
                                               // stored login data are cleared and the user is left
                                               // logged out.
                                               LoginStore.getInstance().clearToken();
                                               LoginStore.getInstance().clearUid();
                                               LoginStore.getInstance().clearOther();
                                               // Prefers the server's message and falls back to the
                                               // generic failure string when that message is empty
                                               // or null.
                                               if (!TextUtils.isEmpty(error)) {
                                                   ToastHelper.showShortError(mContext, error);
                                               } else {
                                                   ToastHelper.showShortError(mContext, R.string.one_login_str_login_fail);
                                               }
                                           }
                                       }

                    );
                } else {
                    // With no further-auth step, success is shown here before the pop check, so
                    // the toast appears even when the set-password step follows.
                    LoginProgressDialog.dismissProgressDialogFragmentSafely();
                    ToastHelper.showShortCompleted(mContext, R.string.one_login_str_login_success);

                    LoginStore.getInstance().setIsSetPassword(true);
                    if (isAdded()) {
                        if ("1".equals(LoginStore.getPop())) {
                            if (getActivity() instanceof FragmentSwitcher) {
                                ((FragmentSwitcher)getActivity()).transform(FragmentSwitcher.STATE_CODE, FragmentSwitcher.STATE_SET_PASSWORD, null);
                            }
                        } else {
                            if (getActivity() instanceof FinishOrJumpListener) {
                                ((FinishOrJumpListener)getActivity()).onFinishOrJump();
                            }
                        }
                    }
                }
                break;
            default:
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                ToastHelper.showShortError(mContext, info.getError());
        }
    }

    /**
     * Compares the current country with the one from the last call. For example, area 1 followed
     * by area 2 clears the phone field, since a number typed for one country does not carry over.
     * Nothing is cleared on the first call or when either country is null.
     */
    public void setCountrySwitchView() {
        CountryRule selectCountry = CountryManager.getInstance().getSelectContry(getContext());
        if (lastCountry != null && selectCountry != null && selectCountry.area_id != lastCountry.area_id) {
            mPhoneEditText.setText("");
        }
        lastCountry = selectCountry;

        // With no selected country, the flag and code are left as they were.
        if (selectCountry == null) {
            return;
        }
        ImageView ivCountry = countrySwitchView.getIvCountry();
        // The flag is loaded only when a URL exists, while the dial code is always set.
        if (selectCountry.flag_url != null) {
            Glide.with(getActivity()).load(selectCountry
                    .flag_url)
                    .into(ivCountry);
        }
        countrySwitchView.setCode(selectCountry.code);
    }

    /**
     * 校验手机号和身份证号，非法时提示并返回 false
     */
    private boolean checkValid(String phone, String idCard) {
        // Checks run in order and stop at the first failure: empty phone, empty ID card, then
        // phone format. The ID card is checked only for emptiness here.
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showShortError(mContext, R.string.one_login_str_phone_empty);
            return false;
        }

        if (TextUtils.isEmpty(idCard)) {
            ToastHelper.showShortError(mContext, R.string.one_login_str_identity_empty);
            return false;
        }

        // In China the phone must also be exactly 11 characters long. For example, '1380013800'
        // with 10 digits is rejected even if the general check accepts it.
        if (!PhoneUtils.isRightPhoneNumber(phone) || (GlobalizationController.CHINA == GlobalizationController.getLocCountry() && phone.length() != 11)) {
            ToastHelper.showShortError(mContext, R.string.one_login_str_phone_idcard_error);
            return false;
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters so the shared manager stops calling into this fragment's views.
        CountryManager.getInstance().removeGetCoutryFinishListener(mCoutryFinishListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    class MyCoutryFinishListener implements CountryManager.GetCoutryFinishListener {
        @Override
        public void finish(List<CountryRule> data) {
            // A null list leaves the view unchanged. Otherwise the selector arrow is shown and the
            // flag and code are refreshed. Unlike setCountrySwitchView, this neither updates
            // lastCountry nor clears the phone.
            if (data != null) {
                countrySwitchView.setRightVisibility(View.VISIBLE);

                CountryRule selectCountry = CountryManager.getInstance().getSelectContry(getContext());
                if (selectCountry == null) {
                    return;
                }
                ImageView ivCountry = countrySwitchView.getIvCountry();
                if (selectCountry.flag_url != null) {
                    Glide.with(getActivity()).load(selectCountry
                            .flag_url)
                            .into(ivCountry);
                }
                countrySwitchView.setCode(selectCountry.code);
            }
        }
    }
}
