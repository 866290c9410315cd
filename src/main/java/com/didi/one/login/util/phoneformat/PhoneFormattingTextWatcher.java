/*
 * Watches a phone EditText. After each edit it strips spaces, reports validity to an optional
 * CheckCallBack and rewrites the field with the formatted number. Validity comes from
 * PhoneUtils.checkPhoneNumber plus the selected country's max_len: the exact length succeeds, and
 * an overlong number also shows the error. Rewriting the Editable fires afterTextChanged again, so
 * mSelfChange stops the nested call from formatting a second time. setPhoneEditMax separately caps
 * typed length at max_len plus the spaces in the country format.
 */
package com.didi.one.login.util.phoneformat;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.didi.one.login.model.CountryRule;
import com.didi.one.login.store.CountryManager;
import com.didi.one.login.util.PhoneUtils;

/**
 * 手机号输入框的校验与格式化
 */
public class PhoneFormattingTextWatcher implements TextWatcher {

    private static final String TAG = "PhoneFormatTextWatcher";

    public interface CheckCallBack {
        void isSuccess(boolean isSuccess);
        void showErr();
        void hideErr();
    }

    private Context context;
    private CheckCallBack mCheckCallBack;

    private PhoneFormat mPhoneFormat;
    /**
     * True only while afterTextChanged is replacing the text itself.
     */
    boolean mSelfChange = false;

    public PhoneFormattingTextWatcher(Context context) {
        this.context = context;
        mPhoneFormat = PhoneFormatFactoty.getPhoneFormat(context);

    }

    public void setCheckCallBack(CheckCallBack checkCallBack) {
        this.mCheckCallBack = checkCallBack;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String editString = s.toString();
        // Spaces are removed so length and prefix checks count only the digits typed.
        editString = editString.replaceAll(" ", "");

        //回调是否可用
        if (mCheckCallBack != null) {
            // The error is cleared on every edit and shown again only if the new text fails.
            mCheckCallBack.hideErr();
        }

        // Empty or all-space text only reports failure; the early return skips formatting.
        if (TextUtils.isEmpty(editString)) {
            if (mCheckCallBack != null) {
                mCheckCallBack.isSuccess(false);
            }
            return;
        }

        //检测手机号码是否合法
        if (mCheckCallBack != null) {
            CountryRule countryRule = CountryManager.getInstance().getSelectContry(context);
            // With max_len 11, ten digits report failure without an error, twelve report failure
            // and show it, and eleven succeed. With no country or max_len of zero or less, any
            // number passing checkPhoneNumber succeeds.
            if (PhoneUtils.checkPhoneNumber(editString, context)) {
                if (countryRule != null && countryRule.max_len > 0) {
                    if (countryRule.max_len == editString.length()) {
                        mCheckCallBack.isSuccess(true);
                    } else {
                        mCheckCallBack.isSuccess(false);
                        if (editString.length() > countryRule.max_len) {
                            mCheckCallBack.showErr();
                        }
                    }
                } else {
                    mCheckCallBack.isSuccess(true);
                }
            } else {
                mCheckCallBack.isSuccess(false);
                mCheckCallBack.showErr();
            }
        }

        //自身格式化引起的修改不再处理
        if (mSelfChange) {
            return;
        }

        //格式化号码
        Log.d(TAG, "normal :" + editString);
        String formatPhone = mPhoneFormat.format(editString);
        Log.d(TAG, "formatted :" + formatPhone);
        mSelfChange = true;
        // replace calls afterTextChanged again before it returns, so the flag is set before it and
        // cleared after it.
        s.replace(0, s.length(), formatPhone, 0, formatPhone.length());
        mSelfChange = false;
    }

    /**
     * 只输入够固定长度才行
     */
    public static void setPhoneEditMax(EditText editText, Context context) {
        // Format "xxx xxxx xxxx" with max_len 11 has two spaces, giving a limit of 13. Nothing
        // happens with no country, a null EditText, max_len of zero or less, or a null format.
        // setFilters replaces any filters the field already had.
        CountryRule countryRule =  CountryManager.getInstance().getSelectContry(context);
        if (countryRule != null && editText != null) {
            if (countryRule.max_len > 0) {
                if (countryRule.format != null) {
                    String format = countryRule.format;

                    char[] chars = format.toCharArray();
                    int count = 0;
                    for (int i = 0; i < chars.length; i++) {
                        if (' ' == chars[i]) {
                            count++;
                        }
                    }

                    int maxInputCount = countryRule.max_len + count;
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputCount)});
                }
            }
        }
    }
}
