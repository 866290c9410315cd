/*
 * Groups the characters typed into an EditText with spaces and caps their total length, taking the
 * group sizes from the current country. initSplitPattern turns the sizes into boundary lengths
 * that count the spaces. beforeTextChanged records the previous length, and onTextChanged uses
 * both to insert or delete a space. Every edit also clears the listener's error.
 */
package com.didi.one.login.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.didi.one.login.globalization.GlobalizationController;

public class IdCardWatcher implements TextWatcher {
    private EditText mEditTxt;
    private int[] mPattern;//分隔位置方式.
    private int[] mIntervals;
    private int mMaxLength;
    private int mPreLength;
    private IdCardStatusListener statusListener;

    public IdCardWatcher(EditText et) {
        mEditTxt = et;
        initSplitPattern(getDefaultPattern());
    }

    /**
     * 获取默认分隔
     */
    private int[] getDefaultPattern() {
        int[] Pattern;
        int country = GlobalizationController.getLocCountry();
        switch (country) {
            case GlobalizationController.TAI_WAN:
                Pattern = new int[]{10};
                break;
            case GlobalizationController.HONG_KONG:
                Pattern = new int[]{7, 1};
                break;
            default:
                Pattern = new int[]{6, 4, 4, 4};
                break;
        }
        return Pattern;
    }

    /**
     * 初始化.
     */
    private void initSplitPattern(int[] split) {
        mPattern = split;
        int gap = 0;
        int tmpTotal = 0;
        mIntervals = new int[mPattern.length];
        for (int i = 0; i < mPattern.length; ++i) {
            tmpTotal += mPattern[i];
            // Each entry is the text length where a group ends, spaces included: {6, 4, 4, 4}
            // gives {6, 11, 16, 21} and a maximum of 21, while {7, 1} gives {7, 9}.
            mIntervals[i] = tmpTotal + gap;
            if (i < mPattern.length - 1) {
                ++gap;
            }
        }
        mMaxLength = mIntervals[mIntervals.length - 1];
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mPreLength = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final int curLength = s.length();
        if (mMaxLength < curLength) {// 长度超过.
            mEditTxt.getText().delete(curLength - 1, curLength);// 撤销新增字符.
            return;
        }

        for (int i = 0; i < mPattern.length; i++) {
            if (curLength == mIntervals[i]) {// 匹配为分隔字符:
                if (curLength > mPreLength) {// 新增字符.
                    if (curLength < mMaxLength) {// 非最后一个分隔字符时，才新增.
                        // The insert re-enters this watcher, but the new length, such as 7 after
                        // the sixth character, matches no boundary, so the insert does not repeat.
                        mEditTxt.getText().insert(curLength, " ");//插入分隔字符.
                    }
                } else {// 删除字符.
                    // Typing a 22nd character into 21 triggers the undo above. That undo's nested
                    // call sees length 21 on the last boundary with mPreLength 22, so this check
                    // stops a second character from being deleted. Otherwise, backspacing onto a
                    // boundary, say from 12 to 11, also deletes the character before it, leaving
                    // 10.
                    if (mPreLength <= mMaxLength) {// 之前长度未超过最大长度时，才删除.
                        mEditTxt.getText().delete(curLength - 1, curLength);// 删除最后一个字符.
                    }
                }
                break;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        final String content = s.toString().replaceAll(" ", "");
        if (statusListener != null) {// 去除错误状态.
            statusListener.onClearIdCardError();
        }

    }

    public interface IdCardStatusListener {
        void onIdCardComplete(boolean isSucc);

        void onClearIdCardError();

        void onShowIdCardError();
    }

    /**
     * 设置需要监听引起的错误状态的视图.
     *
     * @param statusListener
     */
    public void setIdCardStatusListener(IdCardStatusListener statusListener) {
        this.statusListener = statusListener;
    }
}
