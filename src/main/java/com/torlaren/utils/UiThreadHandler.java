package com.torlaren.utils;

/**
 * Runs code on the main thread: the same handler as the login library's.
 */
public class UiThreadHandler extends com.didi.sdk.util.UiThreadHandler {
}
