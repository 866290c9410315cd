package com.torlaren.utils;

import android.content.Context;

import java.io.File;

public class PathUtil {

    /**
     * The app's log directory, made when missing.
     */
    public static String getLogPath(Context context) {
        File dir = new File(context.getFilesDir(), "log");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
