/*
 * Opens the system SMS composer, then watches the SMS provider so that registered listeners get a
 * cursor on the newest message once the provider shows a higher count or a later date. sendSms
 * registers the listener and a content observer, snapshots the message count and latest date when
 * READ_SMS is granted, and starts the compose activity. SmsObserver reacts to provider changes by
 * calling checkSmsState, which compares fresh values with that snapshot. The listener list is
 * guarded by synchronizing on the list itself.
 */
package com.didi.one.login.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.didi.sdk.util.SingletonHolder;

import java.util.ArrayList;
import java.util.List;

public class LoginSmsMgr {
    public static final String TAG = "LoginSmsMgr";
    public static final int SMS_SENDING = 9001;
    public static final int SMS_SUCCESS = 9000;
    public static final int SMS_FAILED = -9000;
    /**
     * Queries read the sms table, while the observer is registered on the conversations URI.
     */
    Uri mSmsUri;
    Uri mConversationsUri;
    /**
     * Snapshot written only by sendSms; when READ_SMS is denied, both keep their earlier values, 0
     * at first.
     */
    int mSmsCount;
    long mMaxDate;
    private List<SmsListener> mListeners;

    private LoginSmsMgr() {
        mSmsUri = Uri.parse("content://sms");
        mConversationsUri = Uri.parse("content://mms-sms/conversations");
        mSmsCount = 0;
        mMaxDate = 0;
        mListeners = new ArrayList<SmsListener>();
    }

    public static LoginSmsMgr getInstance() {
        return SingletonHolder.getInstance(LoginSmsMgr.class);
    }

    /**
     * 启动发短信界面
     *
     * @param context
     * @param receiverAddress
     * @param content
     * @param observer
     * @param listener
     */
    public void sendSms(Context context, String receiverAddress, String content, SmsObserver observer, SmsListener listener) {
        // Registered on every call; a listener already in the list is not added again.
        registerSmsListener(listener);
        registerSmsObserver(context, observer);
        if (checkUserPermission(context, Manifest.permission.READ_SMS)) {
            // Taken before the composer opens, so a later message raises the count or date above
            // this snapshot.
            mSmsCount = getSmsCount(context);
            mMaxDate = getMaxDate(context);
            Log.d(TAG, "[sendSms] mSmsCount: " + mSmsCount + ", mMaxDate: " + mMaxDate);
        }
        Uri uri = Uri.parse("smsto:" + receiverAddress);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", content);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(it);
    }

    /**
     * 注册ContentObserver
     *
     * @param context
     * @param observer
     */
    public void registerSmsObserver(Context context, ContentObserver observer) {
        ContentResolver resolver = context.getContentResolver();
        // With notifyForDescendants true, changes to any URI below the conversations URI also
        // reach the observer.
        resolver.registerContentObserver(mConversationsUri, true, observer);
    }

    /**
     * Unregister the given SmsObserver
     *
     * @param context
     * @param observer
     */
    public void unregisterSmsObserver(Context context, ContentObserver observer) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            resolver.unregisterContentObserver(observer);
        }
    }

    /**
     * register SmsListener.
     *
     * @param listener
     */
    public void registerSmsListener(SmsListener listener) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * unregister SmsListener.
     *
     * @param listener
     */
    public void unregisterSmsListener(SmsListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * 检测短信是否变化.
     *
     * @param context
     */
    public void checkSmsState(Context context) {
        long checkId = getMaxDate(context);
        int curCount = getSmsCount(context);
        Log.d(TAG, "[checkSmsState] id: " + checkId + ", count: " + curCount);
        // -1 means the date query returned no cursor, and nothing is reported.
        if (checkId == -1) {
            return;
        }
        // Passes when the date or the count exceeds the snapshot. With date 1000 and count 5, a
        // new row dated 2000 with count 6 is reported, while a deletion leaving count 4 with the
        // same date is not. The snapshot is not moved here.
        if (checkId <= mMaxDate && curCount <= mSmsCount) {
            return;
        }
        Log.d(TAG, "[checkSmsState] mListeners called.");
        ArrayList<SmsListener> listeners;
        synchronized (mListeners) {

            // Iterates a copy of the list. Each listener gets its own cursor, queried at that
            // moment and moved to the newest row, and is skipped when that query finds nothing.
            listeners = new ArrayList<SmsListener>();
            listeners.addAll(mListeners);
            for (SmsListener listener : listeners) {
                Cursor cursor = getLatestSms(context);
                if (cursor != null && cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    listener.onSmsChanged(cursor);
                }
            }
        }
    }

    public boolean checkUserPermission(Context context, String permission) {
        PackageManager packageManager = context.getPackageManager();
        // Checks the grant for this app's own package.
        int perm = packageManager.checkPermission(permission, context.getPackageName());
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取最新一条短信的时间.
     *
     * @param context
     * @return
     */
    public long getMaxDate(Context context) {
        // The sort-order string carries the LIMIT clause, so only the row with the highest _id is
        // read.
        Cursor c = context.getContentResolver().query(mSmsUri, new String[]{"date"}, null, null,
                "_id DESC limit 1");
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                long date = c.getLong(c.getColumnIndex("date"));
                c.close();
                return date;
            } else {
                c.close();
                // Returning 0 for an empty table and -1 for a null cursor lets callers tell "no
                // messages" apart from a failed query.
                return 0;
            }
        }
        return -1;
    }

    /**
     * 从数据库获取短信数量.
     *
     * @param context
     * @return
     */
    public int getSmsCount(Context context) {
        Cursor c;
        int count = 0;
        try {
            // Counts only rows with a non-null address; a null cursor or any exception from the
            // query yields 0.
            c = context.getContentResolver().query(mSmsUri, null, "address is not null", null,
                    "date DESC");
            if (c == null) {
                return count;
            }
            count = c.getCount();
        } catch (Exception e) {
            return count;
        }
        try {
            c.close();
        } catch (Exception e) {
            return count;
        }
        return count;
    }

    /**
     * 获取最后一条短信.
     *
     * @param context
     * @return
     */
    public Cursor getLatestSms(Context context) {
        Cursor c;
        c = context.getContentResolver().query(mSmsUri, null, null, null,
                "_id DESC limit 1");
        // The open cursor goes to the caller, which owns closing it.
        return c;
    }

    public interface SmsListener {
        void onSmsChanged(Cursor cursor);
    }


    public static class SmsObserver extends ContentObserver {
        private Context mContext;
        private Handler mHandler;

        public SmsObserver(Context context, Handler handler) {
            super(handler);
            mContext = context;
            mHandler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Runs on the thread of the Handler passed to the constructor, if one was given;
            // without READ_SMS the provider is not read.
            if (LoginSmsMgr.getInstance().checkUserPermission(mContext, Manifest.permission.READ_SMS)) {
                LoginSmsMgr.getInstance().checkSmsState(mContext);
            }
        }
    }
}
