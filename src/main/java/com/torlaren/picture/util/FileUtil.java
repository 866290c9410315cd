package com.torlaren.picture.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picture files: photos and their processed copies go to the app's external Pictures folder, which
 * the FileProvider paths name.
 */
public class FileUtil {

    /**
     * A new, not yet existing JPEG file named after the time.
     */
    public static File getPhotoOutputFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, name + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + ".jpg");
        }
        return file;
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }
}
