package com.didi.one.login.net;

import android.content.Context;

/**
 * Gives the common API base URL of the current development mode.
 */
public interface DevModeUrlListener {
    String getCommonApiUrl(Context context);
}
