package com.didi.sdk.util;

/**
 * Runs code on the main thread, through the app's handler.
 */
public class UiThreadHandler extends com.torlaren.utils.UiThreadHandler {
}
