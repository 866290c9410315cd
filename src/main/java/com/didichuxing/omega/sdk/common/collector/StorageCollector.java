/*
 * Reports the total and free bytes of shared external storage as a two-element array. It queries
 * the storage state and, only when it is mounted, asks StatFs for block counts and multiplies each
 * by the block size. Any Throwable is swallowed, so callers always get an array and read zeros
 * when storage is unmounted or the query fails early.
 */
package com.didichuxing.omega.sdk.common.collector;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageCollector {
    /**
     * 得到应用内置外部存储器的容量和空闲的容量，单位是B
     *
     * @return 数组大小为2，下标为0表示总容量，下标为1表示空闲容量
     */
    public static long[] getExternalStorage() {
        long[] externalStorage = new long[2];
        try {
            String state = Environment.getExternalStorageState();
            long totalSize = 0;
            long availSize = 0;

            // Any state other than mounted leaves both sizes at zero.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());

                long blockSize = 0;
                long totalBlocks = 0;
                long availableBlocks = 0;

                // From API 18 the long-returning StatFs getters are used; older levels fall back
                // to the int versions.
                if (Build.VERSION.SDK_INT >= 18) {
                    blockSize = stat.getBlockSizeLong();
                    totalBlocks = stat.getBlockCountLong();
                    availableBlocks = stat.getAvailableBlocksLong();
                } else {
                    blockSize = stat.getBlockSize();
                    totalBlocks = stat.getBlockCount();
                    availableBlocks = stat.getAvailableBlocks();
                }

                // For example 1000 blocks of 4096 bytes give 4096000 bytes.
                totalSize = totalBlocks * blockSize;
                availSize = availableBlocks * blockSize;
            }

            externalStorage[0] = totalSize;
            externalStorage[1] = availSize;
        } catch (Throwable t) {
        }

        return externalStorage;
    }
}
