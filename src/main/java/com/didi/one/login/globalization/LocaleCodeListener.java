package com.didi.one.login.globalization;

/**
 * Host hook for the locale of the login screens. It is stored by GlobalizationController but not
 * asked yet.
 */
public interface LocaleCodeListener {
}
