package com.torlaren.utils;

import android.content.Context;

import java.io.IOException;

public class FileUtil {

    /**
     * The whole text of an asset, or null when it cannot be read.
     */
    public static String readAssetFile(Context context, String fileName) {
        try {
            return StreamUtil.read(context.getAssets().open(fileName));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
