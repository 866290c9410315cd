/*
 * A row showing a country flag and dialling code with an optional right button. At construction,
 * the flag comes from the located country and the code from the country selected in
 * CountryManager. The row starts unclickable. setRightVisibility ties its clickability to whether
 * the button is shown, and setRightListener attaches the click handler while keeping that rule.
 * setCode can replace the code later, and callerId chooses which event name PushOmega records.
 */
package com.didi.one.login.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.one.login.globalization.GlobalizationController;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.store.CountryManager;
import com.didichuxing.omega.sdk.init.OmegaSDK;

public class CountrySwitchView extends RelativeLayout {

    private ImageView ivCountry;
    private TextView tvCode;
    private Button btnRight;

    private View rlSwitch;

    public static final int CARD_PHONE = 1;
    public static final int FULL_PAGE_PHONE = 2;
    private int callerId = 0;

    public CountrySwitchView(Context context) {
        super(context);
        initView(context);
    }

    public CountrySwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CountrySwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.one_login_layout_v_country_switch, this);
        rlSwitch = view.findViewById(R.id.rl_switch_layout);
        ivCountry = (ImageView) view.findViewById(R.id.iv_switch_country_icon);
        // The flag follows GlobalizationController.getLocCountry(), not the selected country code
        // set a few lines below, so the two can differ.
        ivCountry.setImageResource(getDefaultImageResource());
        btnRight = (Button) view.findViewById(R.id.btn_switch_right);
        tvCode = (TextView) view.findViewById(R.id.tv_switch_country_code);
        tvCode.setText(CountryManager.getInstance().getSelectCountryCode(context));
        // The row stays unclickable until setRightVisibility shows the button.
        rlSwitch.setClickable(false);
    }

    public void setCallerId(int id){
        callerId = id;
    }

    public ImageView getIvCountry() {
        return ivCountry;
    }

    public void setCode(String code) {
        // An empty or null code is ignored, leaving the previously shown code in place.
        if (!TextUtils.isEmpty(code)) {
            tvCode.setText(code);
        }
    }


    public void setRightVisibility(int visibility) {
        btnRight.setVisibility(visibility);
        // Only GONE disables the row; INVISIBLE hides the button but still leaves the row
        // clickable.
        if (visibility == GONE) {
            rlSwitch.setClickable(false);
        } else {
            rlSwitch.setClickable(true);
        }
    }

    public void setRightListener(OnClickListener listener) {
        // A null listener is ignored, so an earlier listener cannot be cleared through this
        // method. setOnClickListener makes the row clickable, so that is set back from the button.
        if (listener != null) {
            rlSwitch.setOnClickListener(listener);
            rlSwitch.setClickable(btnRight.getVisibility() != GONE);
        }
    }

    private void PushOmega() {
        try {
            // callerId starts at 0, which matches neither constant, so no event is tracked until
            // setCallerId gives 1 or 2. Exceptions from tracking are printed and swallowed.
            if (callerId == CARD_PHONE){
                OmegaSDK.trackEvent("login_country_ck");
            }else if (callerId == FULL_PAGE_PHONE){
                OmegaSDK.trackEvent("wlogin_country_ck");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getDefaultImageResource(){
        int countryId = GlobalizationController.getLocCountry();
        // Hong Kong and Taiwan get their own flags; any other located country, including an
        // unrecognised id, gets the China flag.
        switch (countryId){
            case GlobalizationController.HONG_KONG:
                return R.drawable.one_login_img_hong_kong_flag;
            case GlobalizationController.TAI_WAN:
                return R.drawable.one_login_img_tai_wan_flag;
            default:
                return R.drawable.one_login_img_china_flag;
        }
    }

}
