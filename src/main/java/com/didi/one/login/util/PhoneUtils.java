/*
 * Keeps a short history of recently entered phone numbers for each selected country code and saves
 * it in the default SharedPreferences as one string. updatePhoneFromSPF must run first. It binds
 * the preferences and loads the map. After that, savePhone formats a number, puts it at the front
 * of the current country's list and writes the whole map back. The class also adds and removes the
 * spaces of the country's pattern, checks digits and country prefixes, masks middle digits and
 * holds two phone strings. All state is static and shared across the process.
 */
package com.didi.one.login.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.didi.one.login.globalization.GlobalizationController;
import com.didi.one.login.model.CountryRule;
import com.didi.one.login.store.CountryManager;
import com.didi.sdk.util.TextUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {

    private static String                mNormalPhone;
    /**
     * Maps a country code such as "+86" to its numbers, newest first; savePhone grows a list only
     * up to MAX_PHONE_NUM.
     */
    private static Map<String, LinkedList<String>> mPhoneList = new HashMap<>();
    private static String mChangePhoneNumber;
    /**
     * Assigned only in updatePhoneFromSPF, and saveToSPF uses it without a null check.
     */
    private static SharedPreferences mDefaultSpf;
    private static String TAG = "PhoneUtils";
    private static final int MAX_PHONE_NUM = 3;
    private static final String PHONE_LIST = "phone_list";
    /**
     * 获取当前手机号列表
     * @param context
     * @return
     */
    public static LinkedList<String> getPhoneQueue(Context context) {
        // Returns the live list held in the map, creating and registering an empty one for an
        // unseen code, so whatever a caller changes is what saveToSPF later writes.
        String code = getECountryCode(context);
        LinkedList<String> list;
        if (mPhoneList.containsKey(code)) {
            list = mPhoneList.get(code);
        } else {
            list = new LinkedList<>();
            mPhoneList.put(code, list);
        }
        return  list;
    }

    /**
     * 存储号码至本地
     */
    private static void saveToSPF() {
        // Writes the whole map, not just one country, and apply() commits in the background.
        // updatePhoneFromSPF must already have set mDefaultSpf.
        SharedPreferences.Editor editor = mDefaultSpf.edit();
        String phoneList = toPhoneString(mPhoneList);
        Log.d(TAG, "[savePhone] phoneList: " + phoneList);
        editor.putString(PHONE_LIST, phoneList);
        editor.apply();
    }

    /**
     * 从本地读取手机号列表
     * @param context
     */
    public static void updatePhoneFromSPF(Context context) {
        if (context == null) {
            return;
        }

        if (mDefaultSpf == null) {
            mDefaultSpf = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // A missing or empty stored value leaves the in-memory map as it is.
        String phoneHistory = mDefaultSpf.getString(PHONE_LIST, "");
        if (!TextUtils.isEmpty(phoneHistory)) {
            Log.d(TAG, "[updatePhoneFromSPF] phoneHistory: " + phoneHistory);
            toPhoneMap(phoneHistory);
        }
    }

    /**
     * map 转成 string 电话本存储到SPF之前
     * @return
     */
    private static String toPhoneString(Map<String, LinkedList<String>> list) {
        // Serialises to code:number,number records joined by ';', e.g. {"+86": [13800000000,
        // 13900000000]} gives "+86:13800000000,13900000000"; the last separator at each level is
        // removed, and record order follows HashMap iteration.
        Log.d(TAG, "[toPhoneString] list len: " + list.size());
        StringBuilder sbAll = new StringBuilder();
        for (Map.Entry<String, LinkedList<String>> entry : list.entrySet()) {
            StringBuilder sb = new StringBuilder();
            for (String phone: entry.getValue()) {
                sb.append(phone);
                sb.append(",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            sbAll.append(entry.getKey());
            sbAll.append(":");
            sbAll.append(sb.toString());
            sbAll.append(";");
        }
        if (sbAll.length() > 0) {
            sbAll.deleteCharAt(sbAll.length() - 1);
        }

        Log.d(TAG, "[toPhoneString] list: " + sbAll.toString());
        return sbAll.toString();
    }

    private static void toPhoneMap(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        // The stored string replaces the map wholesale, so codes missing from it are dropped; a
        // record with more than one ':' fits neither branch and is skipped.
        mPhoneList.clear();
        String[] item = str.split(";");
        for(String code: item) {
            String[] splited = code.split(":");
            if (splited.length == 1) { // 没有国家码的记录归为 +86
                mPhoneList.put("+86", toLinkedList(splited[0]));
            } else if (splited.length == 2) {
                mPhoneList.put(splited[0], toLinkedList(splited[1]));
            }
        }
    }

    private static LinkedList<String> toLinkedList(String str) {
        LinkedList<String> list = new LinkedList<>();
        if (TextUtils.isEmpty(str)) {
            return list;
        }
        // "111,222" becomes [111, 222] with order kept, so the first element stays the newest
        // number.
        String[] array = str.split(",");
        Collections.addAll(list, array);
        return list;
    }
    public static void setChangePhoneNumber(String phone) {
        mChangePhoneNumber = phone;
    }

    public static String getChangePhoneNumber() {
        return mChangePhoneNumber;
    }

    public static void setNormalPhone(String normalPhone) {
        mNormalPhone = normalPhone;
    }

    public static String getNormalPhone() {
        return mNormalPhone;
    }

    /**
     * 保存格式化后的号码到当前国家的号码列表。
     * @param str
     * @param ctx
     */
    public static void savePhone(String str, Context ctx) {
        // The number is stored in its spaced, formatted form, which is what getMatchedFirstPhone
        // later returns.
        String phone = toSpecialPhone(str, ctx);
        if (TextUtils.isEmpty(phone)) return;

        Log.d(TAG, "[savePhone] " + phone);

        LinkedList<String> countrySpecificPhs = PhoneUtils.getPhoneQueue(ctx);
        if (TextUtils.isEmpty(phone)) return;//只保存不为空的手机号码。
        // A full list drops its oldest (last) number before the new one goes in front: with [a, b,
        // c] saved, saving d gives [d, a, b]. A list already above the cap, as loaded from
        // storage, is left unchanged.
        if (countrySpecificPhs.size() == MAX_PHONE_NUM) {
            countrySpecificPhs.removeLast();
            countrySpecificPhs.addFirst(phone);
        } else if (countrySpecificPhs.size() < MAX_PHONE_NUM) {
            countrySpecificPhs.addFirst(phone);
        }

        //debug
        Log.d(TAG, "countrySpecificPhs len: " + countrySpecificPhs.size());
        for (String string: countrySpecificPhs) {
            Log.d(TAG, "countrySpecificPhs: " + string);
        }

        //保存到SPF
        saveToSPF();
    }

    /**
     * 文本框中加空的号码转换为正常号码。
     * @param str
     * @return
     */
    public static String toNormalPhone(String str) {
        // Removes only ASCII spaces, the separator toSpecialPhone inserts; null or empty input
        // gives "".
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str.replaceAll(" ", "");
    }

    /**
     * 普通号码转换为格式化后的号码。
     * @param str
     * @return
     */
    public static String toSpecialPhone(String str, Context context) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Without a selected country (a null context) the default format below is used.
        CountryRule country = CountryManager.getInstance().getSelectContry(context);
        String editFormat = "xxx xxxx xxxx";//默认初普通中国手机号
        if (country != null && !TextUtils.isEmpty(country.format)) {
            editFormat = country.format;
        }
        StringBuffer sbPhone = new StringBuffer();
        char[] arr = str.toCharArray();
        int index = 0;
        // Input should have no spaces. index walks the format in step with the output; at a format
        // space it emits a space before the digit and skips past it. With "xxx xxxx xxxx",
        // "13812345678" becomes "138 1234 5678", and digits beyond the format's end get no more
        // spaces.
        for (int i = 0; i < arr.length; i++, index++) {//普通的手机号存进来，再进行格式化。中间加空。
            if (index < editFormat.length() && editFormat.charAt(index) == ' ') {
                sbPhone.append(' ');
                sbPhone.append(arr[i]);
                index++;
            } else {
                sbPhone.append(arr[i]);
            }
        }
        return sbPhone.toString();
    }

    //封装方法
    public static String getMatchedFirstPhone(Context context) {
        String phone = "";
        // Only the selected country's entry counts; its first, most recent, number is returned, or
        // "" when the country has no entry or an empty list.
        for (Map.Entry<String, LinkedList<String>> entry : mPhoneList.entrySet()) {
            if (entry.getKey().equals(PhoneUtils.getECountryCode(context)) == false) continue;
            LinkedList<String> list = entry.getValue();
            if (list != null && list.size() > 0) {
                phone = list.getFirst();
            }
            break;
        }
        return phone;
    }

    /**
     * 封装方法。
     * @param context
     * @return
     */
    public static CountryRule getECountry(Context context) {
        return CountryManager.getInstance().getSelectContry(context);
    }

    public static String getECountryCode(Context context) {
        return CountryManager.getInstance().getSelectCountryCode(context);
    }
    public static boolean isNum(String str) {
        if (TextUtil.isEmpty(str)) {
            return false;
        }
        // matches() needs the whole string to be ASCII digits; empty input was rejected above, so
        // the "*" never lets an empty string through.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches() == false) {
            return false;
        }
        return true;
    }

    public static boolean checkPhoneNumber(String str, Context ctx) {
        if (TextUtil.isEmpty(str)) {
            return false;
        }
        if (isNum(str) == false) {
            return false;
        }

        CountryRule country = PhoneUtils.getECountry(ctx);
        // Without a country rule, a number must start with "1" only when GlobalizationController
        // reports the location as China; otherwise any digits pass.
        if (country != null) {
            // A country with no prefixes accepts any digit string.
            if (country.prefixes == null || country.prefixes.length <= 0) {
                return true;//无前缀则任何数字都可以
            }
            boolean hasPrefix = false;
            for (String prefix : country.prefixes) {
                // Matching in both directions lets partial input pass while typing: with prefix
                // "13", both "1" and "1350" pass, while "12" fails.
                if (str.startsWith(prefix) || prefix.startsWith(str)) {
                    hasPrefix = true;
                }
            }
            if (hasPrefix == false) {
                return false;
            }
        } else if (GlobalizationController.CHINA == GlobalizationController.getLocCountry() && str.startsWith("1") == false){
            //如果国家信息不存在代表获取的国家信息是中国
            return false;
        }
        return true;
    }

    /**
     * 用来判断当前号码是否 合法
     * @param str
     * @return 从第二位起所有数字都相同则认为非法
     */
    public static boolean isRightPhoneNumber(String str)  {
        if (TextUtil.isEmpty(str)) {
            return false;
        }
        if (isNum(str) == false) {
            return false;
        }

        // When the location is China, a number must start with "1".
        if (GlobalizationController.CHINA == GlobalizationController.getLocCountry() && str.startsWith("1") == false) {
            return false;
        }

        // Returns true at the first pair of unequal neighbours from the second character on, and
        // false if every digit after the first is the same: "13333333333" gives false,
        // "13800000000" true. One or two digits always give false.
        char[] array = str.toCharArray();
        for(int i = 1; i < array.length - 1; i++) {
            if (array[i] == array[i + 1]) {
            } else {
                return true;
            }
        }
        return false;
    }

    public static String hideMiddleDigital(String num) {
        StringBuffer stringBuffer = new StringBuffer();
        // num needs at least 7 characters or substring throws; "13812345678" becomes
        // "138****5678", keeping positions 0 to 2 and from 7 on.
        String pre = num.substring(0, 3);
        String end = num.substring(7, num.length());
          return stringBuffer.append(pre).append("****").append(end).toString();
    }
}
