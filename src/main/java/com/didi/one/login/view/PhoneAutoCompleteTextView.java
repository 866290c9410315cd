/*
 * An AppCompatAutoCompleteTextView subclass whose constructors pass their arguments to the
 * superclass and then call an empty initView, so it behaves as its superclass does.
 */
package com.didi.one.login.view;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

@SuppressWarnings({"ALL", "UnusedAssignment", "UnusedDeclaration"})
public class PhoneAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public static final String TAG = "PhoneAutoCompleteText";
    private AutoCompleteTextView mPhoneEditTxt;

    public PhoneAutoCompleteTextView(Context context) {
        super(context);
        initView();
    }

    public PhoneAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PhoneAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
    }


    // Holds a single TextView reference and has no methods of its own.
    static class ViewHolder {
        TextView mTextVew;
    }
}
