/*
 * Builds fake identifiers from random characters and caches each one in a static field, so each
 * getter generates its string once and returns the same value on later calls. Both getters pick
 * characters through the lowercase, uppercase and digit helpers, which all delegate to
 * getRandomCharacter.
 */
package com.didi.one.login.test.mock;

import android.text.TextUtils;

/**
 * mock imei,suuid
 */
public class MockImei {

    public static final boolean ISMOCK = false;

    private static String mMockImei = "";
    private static String mMockSuuid = "";

    public static String getMockImei() {
        // Generation runs only while the cache is empty, so the first call fixes the 47-character
        // value.
        if (TextUtils.isEmpty(mMockImei)){
            char c;
            StringBuffer random = new StringBuffer();
            for (int i = 0; i < 47; ++i) {
                // index is 0, 1 or 2 with equal chance, and 0 takes the default branch, so about a
                // third of the characters are digits.
                int index = (int) (Math.random() * 3);
                switch (index) {
                    case 1:
                        c = getRandomLowerCaseLetter();
                        break;
                    case 2:
                        c = getRandomUpperCaseLetter();
                        break;
                    default:
                        c = getRandomDigitLetter();
                }
                random.append(c);
            }
            mMockImei = random.toString();
        }
        return mMockImei;
    }

    public static String getMockSuuid() {
        if (TextUtils.isEmpty(mMockSuuid)){
        char c;
        StringBuffer random = new StringBuffer();
        for (int i = 0; i < 32; ++i) {
            // Even positions get a digit and odd positions an uppercase letter, so the 32
            // characters alternate digit, letter, digit, letter.
            int index = i % 2;
            switch (index) {
                case 0:
                    c = getRandomDigitLetter();
                    break;
                case 1:
                    c = getRandomUpperCaseLetter();
                    break;
                default:
                    c = getRandomDigitLetter();
            }
            random.append(c);
        }
        mMockSuuid = random.toString();
        }
        return mMockSuuid;
    }

    /**
     * get a random char that is ascii value between a and b
     * @param a
     * @param b
     * @return
     */
    public static char getRandomCharacter(char a, char b) {
        // Math.random() is below 1, so the offset runs from 0 to b - a and the result covers a
        // through b inclusive; for '0' to '9' that gives ten possible digits.
        int value = (int) (a + Math.random() * (b - a + 1));
        return (char) value;
    }

    /**
     * get a random lowerCase letter
     * @return
     */
    public static char getRandomLowerCaseLetter() {
        return getRandomCharacter('a', 'z');
    }

    /**
     * get a random upperCase letter
     * @return
     */
    public static char getRandomUpperCaseLetter() {
        return getRandomCharacter('A', 'Z');
    }


    /**
     * 获取一个随机数字字符
     *
     * @return
     */
    public static char getRandomDigitLetter() {
        return getRandomCharacter('0', '9');
    }

}
