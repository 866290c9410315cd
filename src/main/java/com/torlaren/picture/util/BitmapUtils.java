/*
 * Decodes images from a Uri at reduced size and writes bitmaps out as JPEG files under a byte
 * limit. resizeBitmap reads only the bounds first, then decodes again with a power-of-two sample
 * size chosen from the longer-scaled side. qualityCompression lowers JPEG quality step by step,
 * writes the bytes to a new file from FileUtil and recycles the bitmap it was given. In
 * TransparentActivity the two are chained: resize decodes first and compresses after.
 */
package com.torlaren.picture.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * 按最大宽高采样解码图片，失败时返回 null
     *
     * @param maxWidth   最大宽度
     * @param maxHeight  最大高度
     */
    public static Bitmap resizeBitmap(Context context, Uri currentUri, int
            maxWidth, int maxHeight) {
        Bitmap dstbmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this first decode only fills outWidth and outHeight and
        // returns no pixels.
        options.inJustDecodeBounds = true;
        // RGB_565 is kept for the second decode as well, giving 2 bytes per pixel instead of 4.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // 第一次decode用于探测实际宽度
        InputStream input = null;
        // A FileNotFoundException here is only logged, and the second pass still runs. Any other
        // exception returns null at once.
        try {
            input = context.getContentResolver().openInputStream(currentUri);
            BitmapFactory.decodeStream(input, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
        try {
            options.inJustDecodeBounds = false;
            // 获取实际宽、高
            int bmpWidth = options.outWidth;
            int bmpHeight = options.outHeight;
            // If a maximum is non-positive, the source size becomes the maximum, so the loop below
            // leaves inSampleSize at 1.
            if (maxWidth <= 0 || maxHeight <= 0) {
                maxWidth = bmpWidth;
                maxHeight = bmpHeight;
            }
            // The maximums are swapped to match the image's orientation. For example, a 4000 by
            // 3000 landscape image with maxima of 600 by 800 is checked against 800 by 600.
            if ((bmpWidth > bmpHeight && maxWidth < maxHeight)
                    || (bmpWidth < bmpHeight && maxWidth > maxHeight)) {
                // 位图的宽高和显示区域的宽高不匹配
                int temp = maxWidth;
                maxWidth = maxHeight;
                maxHeight = temp;
            }
            // 计算压缩比例
            float ratioX = bmpWidth / (float) maxWidth;
            float ratioY = bmpHeight / (float) maxHeight;
            // 以比例较大的一边作为采样依据
            if (!(ratioX >= ratioY)) {
                maxWidth = maxHeight;
                bmpWidth = bmpHeight;
            }
            int inSampleSize = 1;
            // The side is halved until it is no larger than the maximum. 4000 against 800 goes to
            // 2000, 1000, then 500, so inSampleSize is 8 and the result can be as small as about
            // half the maximum.
            while (bmpWidth > maxWidth) {
                bmpWidth /= 2;
                inSampleSize *= 2;
            }
            // 取2的整数倍
            options.inSampleSize = inSampleSize;
            // 实际解析位图
            try {
                input = context.getContentResolver().openInputStream(currentUri);
                dstbmp = BitmapFactory.decodeStream(input, null, options);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            // A failure in the second decode is logged and null is returned, because dstbmp stays
            // null.
            e.printStackTrace();
        }
        return dstbmp;
    }


    /**
     * 质量压缩
     *
     * @param originalQuality 原始质量
     * @param outputMaxSize   最大输出大小
     */
    public static File qualityCompression(Context context, Bitmap bitmap, int originalQuality, int outputMaxSize) {
        // Quality outside 1..99 becomes 100. Each pass then lowers it by 10 (100, 90, 80...) until
        // the JPEG fits in outputMaxSize bytes or the quality is down to 10 or below.
        int quality = originalQuality <= 0 || originalQuality >= 100 ? 100 : originalQuality;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // 循环判断如果压缩后图片是否大于 maxSize,大于继续压缩
        while (baos.toByteArray().length > outputMaxSize && quality > 10) {
            // 重置baos即清空baos
            baos.reset();
            // 降低quality重新压缩，把压缩后的数据存放到baos中
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The input bitmap is recycled here, so callers must not use it after this call.
        BitmapUtils.recycleBmp(bitmap);

        // Any IOException is only logged, and destFile is returned either way. Callers therefore
        // check whether it exists.
        File destFile = FileUtil.getPhotoOutputFile(context);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destFile);

            out.write(baos.toByteArray());
            out.flush();
            out.close();
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return destFile;
    }

    /**
     * Null or already-recycled bitmaps are ignored, so calling this twice is harmless.
     */
    public static void recycleBmp(final Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }
}
