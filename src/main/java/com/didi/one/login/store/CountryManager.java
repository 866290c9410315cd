/*
 * Serves the login screens a country rule built from the device's location and the phone code
 * taken from it. It is a lazily created process-wide singleton. getSelectContry and
 * getSelectCountryCode build a fresh rule on every call from GlobalizationController's location
 * code. The class also keeps a lazily created list of listeners that callers add to and remove
 * from.
 */
package com.didi.one.login.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.didi.one.login.globalization.GlobalizationController;
import com.didi.one.login.model.CountryRule;
import com.didi.one.login.publiclib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CountryManager {
    private final static String SP_NAME = "fragment_login";
    private final static String SP_COUNTRY_MD5 = "countryMd5";
    private final static String SP_COUNTRY_LIST = "countryList";
    private final static String SP_SELECT_COUNTRY = "selectCountry";
    /**
     * Volatile so that a thread reading the instance outside the lock sees a fully constructed
     * object, which the double-checked locking below relies on.
     */
    private static volatile CountryManager countryManager;
    private SharedPreferences preferences;
    private CountryRule selectCountry;// 用户选择的国家（包括国家代码、正则表达式等）
    private String mCountryMd5 = "";// 国家列表数据md5值
    private List<CountryRule> countryRules;
    private AtomicBoolean haveFromNet = new AtomicBoolean(false);
    private List<GetCoutryFinishListener> mCoutryListeners;
    public static final String CHINA_CODE    = "+86";

    /**
     * The first null check skips the lock once the instance exists; the second check inside the
     * lock stops two threads that both saw null from each creating one.
     */
    public static CountryManager getInstance() {
        if (countryManager == null) {
            synchronized (CountryManager.class) {
                if (countryManager == null) {
                    countryManager = new CountryManager();
                }
            }
        }
        return countryManager;

    }

    /**
     * Builds a new rule from the device location on every call instead of returning the stored
     * choice, so two calls give distinct but equal objects.
     */
    public CountryRule getSelectContry(Context context) {
        return getDefaultCountryRule(context);

    }

    /**
     * Needs a context because each rule takes its display name from a string resource, so a null
     * context returns null. For example, a HONG_KONG location gives code "+852", number 852,
     * length 8 and mask "xxxx xxxx".
     */
    private CountryRule getDefaultCountryRule(Context context) {

        if (context == null) {
            return null;
        }
        CountryRule countryRule = null;

        int code = GlobalizationController.getLocCountry();
        switch (code) {
            case GlobalizationController.HONG_KONG:
                countryRule = new CountryRule(context.getString(R.string.one_login_str_default_country),
                        "+852", 852, null, 8, "xxxx xxxx", null);
                break;
            case GlobalizationController.TAI_WAN:
                countryRule = new CountryRule(context.getString(R.string.one_login_str_default_country),
                        "+886", 886, null, 10, "xxxx xxx xxx", null);
                break;
            default:
                // Any location code other than the two above falls through to the mainland rule:
                // "+86", 11 digits and mask "xxx xxxx xxxx". It is the only branch passing a
                // non-null array, which holds the single string "1".
                countryRule = new CountryRule(context.getString(R.string.one_login_str_default_country), CHINA_CODE, 86,
                        null, 11, "xxx xxxx xxxx", new String[] { "1" });
                break;
        }

        return countryRule;
    }

    /**
     * return the select country code with "+"
     */
    public String getSelectCountryCode(Context context) {
        // Builds the rule twice, once for the check and once for the result. With a null context
        // getSelectContry returns null, and reading code then throws NullPointerException.
        if (TextUtils.isEmpty(getSelectContry(context).code)) {
            return CHINA_CODE;
        }
        return getSelectContry(context).code;
    }

    /**
     * The list is created on the first add, even when the listener passed is null. Null listeners
     * are skipped, and adding the same listener twice stores it twice.
     */
    public void addGetCoutryFinishListener(GetCoutryFinishListener coutryListener) {
        if (mCoutryListeners == null) {
            mCoutryListeners = new ArrayList<GetCoutryFinishListener>();
        }
        if (coutryListener != null) {
            mCoutryListeners.add(coutryListener);
        }
    }

    /**
     * Does nothing before the first add; List.remove drops only the first matching entry, so a
     * listener added twice must be removed twice.
     */
    public void removeGetCoutryFinishListener(GetCoutryFinishListener coutryListener) {
        if (mCoutryListeners != null && coutryListener != null) {
            mCoutryListeners.remove(coutryListener);
        }
    }

    public interface GetCoutryFinishListener {
        public void finish(List<CountryRule> countryRules);
    }
}
