package com.didi.one.login.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.didi.one.login.util.KeyboardHelper;

/**
 * A row of one-character cells for a verification code. The number of cells is the layout's
 * android:maxLength (4 when absent) and the cells take the layout's android:inputType (number
 * when absent). Typing moves on to the next cell, delete on an empty cell goes back, and the
 * listener is told each time the last empty cell gets filled.
 */
public class CodeInputView extends LinearLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_LENGTH = 4;

    private final EditText[] mCells;
    private InputCompleteListener mListener;
    /**
     * True while setCode or clearCode writes the cells, so their own edits do not fire the
     * listener half-way.
     */
    private boolean mWriting;

    public interface InputCompleteListener {
        void onInputComplete(String code);
    }

    public CodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int length = DEFAULT_LENGTH;
        int inputType = InputType.TYPE_CLASS_NUMBER;
        if (attrs != null) {
            length = attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_LENGTH);
            inputType = attrs.getAttributeIntValue(ANDROID_NS, "inputType", InputType.TYPE_CLASS_NUMBER);
        }
        mCells = new EditText[length];
        for (int i = 0; i < length; i++) {
            EditText cell = new EditText(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            cell.setInputType(inputType);
            cell.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            // A focused full cell is selected, so typing replaces its character.
            cell.setSelectAllOnFocus(true);
            cell.addTextChangedListener(new CellWatcher(i));
            cell.setOnKeyListener(new DeleteListener(i));
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mCells[i] = cell;
        }
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        mListener = listener;
    }

    /**
     * Empties every cell and puts the focus on the first.
     */
    public void clearCode() {
        mWriting = true;
        for (EditText cell : mCells) {
            cell.setText("");
        }
        mWriting = false;
        mCells[0].requestFocus();
    }

    /**
     * Fills the cells from the start of code (extra characters are dropped); a code that fills
     * every cell fires the listener.
     */
    public void setCode(String code) {
        mWriting = true;
        for (int i = 0; i < mCells.length; i++) {
            mCells[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
        }
        mWriting = false;
        notifyIfComplete();
    }

    public String getCode() {
        StringBuilder code = new StringBuilder();
        for (EditText cell : mCells) {
            code.append(cell.getText());
        }
        return code.toString();
    }

    /**
     * Focuses the cell at position (1 = first) and asks for the keyboard.
     */
    public void setFocus(int position) {
        int index = Math.max(0, Math.min(position - 1, mCells.length - 1));
        KeyboardHelper.showInputMethod(getContext(), mCells[index]);
    }

    private void notifyIfComplete() {
        String code = getCode();
        if (code.length() == mCells.length && mListener != null) {
            mListener.onInputComplete(code);
        }
    }

    private class CellWatcher implements TextWatcher {
        private final int mIndex;

        CellWatcher(int index) {
            mIndex = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mWriting || s.length() == 0) {
                return;
            }
            if (mIndex < mCells.length - 1) {
                mCells[mIndex + 1].requestFocus();
            }
            notifyIfComplete();
        }
    }

    private class DeleteListener implements View.OnKeyListener {
        private final int mIndex;

        DeleteListener(int index) {
            mIndex = index;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                    && mCells[mIndex].length() == 0 && mIndex > 0) {
                mCells[mIndex - 1].setText("");
                mCells[mIndex - 1].requestFocus();
                return true;
            }
            return false;
        }
    }
}
