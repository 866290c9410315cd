/*
 * Holds the passport login base addresses for the pre-release, release and debug environments,
 * with global variants for pre-release and release, plus release and debug addresses of the
 * four-elements page.
 */
package com.didi.unifylogin.base.net;

class LoginNetConstants {

    static final String PRE_PASSPORT_URL = "https://login-pre.example";

    static final String PRE_GLOBAL_PASSPORT_URL = "https://login-pre-global.example";

    static final String RELEASE_PASSPORT_URL = "https://login.example";

    static final String RELEASE_GLOBAL_PASSPORT_URL = "https://login-global.example";

    static final String DEBUG_PASSPORT_URL = "http://login-qa.example";

    public static String RELEASE_FOUR_ELEMENTS_URL = "https://pages.example/general/pages/auth-bank-realname/index.html";

    public static String DEBUG_FOUR_ELEMENTS_URL = "http://pages-qa.example/pages/auth-bank-realname/index.html";
}
