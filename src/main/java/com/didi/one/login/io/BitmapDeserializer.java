package com.didi.one.login.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.didichuxing.foundation.io.Deserializer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the captcha reply. An image body gives a TYPE_NORMAL wrapper with its bitmap; any other
 * body (e.g. a JSON error) gives a wrapper of another type without a bitmap.
 */
public class BitmapDeserializer implements Deserializer<BitmapDeserializer.BitmapWapper> {

    @Override
    public BitmapWapper deserialize(InputStream in) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) {
            return new BitmapWapper(BitmapWapper.TYPE_NOT_IMAGE, null);
        }
        return new BitmapWapper(BitmapWapper.TYPE_NORMAL, bitmap);
    }

    public static class BitmapWapper {
        public static final int TYPE_NORMAL = 0;
        static final int TYPE_NOT_IMAGE = 1;

        private final int mType;
        private final Bitmap mBitmap;

        BitmapWapper(int type, Bitmap bitmap) {
            mType = type;
            mBitmap = bitmap;
        }

        public int getmType() {
            return mType;
        }

        public Bitmap getmBitmap() {
            return mBitmap;
        }
    }
}
