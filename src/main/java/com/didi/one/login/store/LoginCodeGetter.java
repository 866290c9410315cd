/*
 * Watches for content changes and, when notified, reads the newest SMS in the inbox. If that
 * message contains a fixed marker phrase, every run of four digits in it is passed to the
 * callback. The notification arrives on the Handler given to the constructor. Any failure while
 * reading is swallowed, and the cursor is closed in every case.
 */
package com.didi.one.login.store;

import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.didi.sdk.util.SystemUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginCodeGetter extends ContentObserver {
    private Context mContext;
    private Callback mCallback;

    private static final String TAG = "LoginCodeGetter";

    public interface Callback {
        void onReceive(String code);
    }

    /**
     * The handler decides which thread onChange runs on. The context is used for the permission
     * check and the content resolver, and without it onChange returns early.
     */
    public LoginCodeGetter(Handler handler, Context context, Callback callback) {
        super(handler);

        Log.d(TAG, "LoginCodeGetter created : " + this);
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        Log.d(TAG, "[LoginCodeGetter] onChange");

        if (mContext == null) {
            return;
        }

        // Only the body column is requested, and sorting by "_id desc" puts the newest message in
        // the first row.
        Uri uri = Uri.parse("content://sms/inbox");
        String[] projection = new String[]{"body"};

        // Without the READ_SMS permission the method returns quietly and the callback is never
        // called.
        if (!SystemUtil.checkPermission(mContext, Manifest.permission.READ_SMS)) {
            return;
        }

        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, projection, null, null, "_id desc");
            if (cursor == null) {
                Log.d(TAG, "[LoginCodeGetter] cursor is nil.");
                return;
            }

            if (cursor.getColumnCount() < 1) {
                Log.d(TAG, "[LoginCodeGetter] cursor.getColumnCount < 1");
                return;
            }

            // Moves onto the first row, the newest message. With an empty inbox the getString
            // below fails and the catch block absorbs it.
            cursor.moveToNext();

            String content = cursor.getString(cursor.getColumnIndex("body"));

            if (content.contains("滴滴出行验证码")) {
                // Matches any four consecutive digits, so longer runs are split: "12345678" yields
                // "1234" and then "5678", and "123456" yields only "1234". The callback fires once
                // per match.
                Pattern p = Pattern.compile("(\\d){4}");
                Matcher m = p.matcher(content);

                while (m.find()) {
                    String code = m.group();

                    if (mCallback != null) {
                        mCallback.onReceive(code);
                    }

                    Log.d(TAG, "[LoginCodeGetter] code received");
                }
            }

        } catch (Throwable ignored) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
