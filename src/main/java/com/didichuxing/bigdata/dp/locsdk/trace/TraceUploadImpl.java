/*
 * Records location trace points, stores them as text lines in files under the app's external
 * storage, and periodically uploads those files over HTTPS. Callers start a session with onStart
 * and feed points through insertPoint until onStop. Once 30 seconds have passed since the last
 * save, the next point triggers save, which builds a head-plus-content string and posts the file
 * append to the work handler. On that same handler a looping UploadTask sends each stored file's
 * lines in comma-joined batches of about 5 KiB and keeps only the lines that failed. The write
 * side of one lock serialises appending and uploading, and a remote toggle gates point collection
 * and upload scheduling.
 */
package com.didichuxing.bigdata.dp.locsdk.trace;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.bigdata.dp.locsdk.ApolloProxy;
import com.didichuxing.bigdata.dp.locsdk.LogHelper;
import com.didichuxing.bigdata.dp.locsdk.SensorMonitor;
import com.didichuxing.bigdata.dp.locsdk.Utils;
import com.didichuxing.bigdata.dp.locsdk.net.NetUtils;
import com.didichuxing.bigdata.dp.locsdk.trace.data.TraceData;
import com.didichuxing.bigdata.dp.locsdk.trace.data.TracePoint;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TraceUploadImpl implements ITraceUpload {

    private static final String FILE_PATH_P1 = "/Android/data/";
    private static final String FILE_PATH_P2 = "/.locsdk/traceupload/";
    private static final String APOLLO_TOGGLE_NAME = "ddlocsdk_trace_toggle";
    /**
     * Size threshold in characters for one upload batch. Lines are joined until the joined string
     * reaches this length, so a batch can exceed it by up to one line.
     */
    private static final int LOG_BUFFER_PER_REQ = 5 * 1024;

    /**
     * Files shorter than this are still eligible for appending. Files larger than five times this
     * value are deleted by getUploadFile.
     */
    private static final int FILE_MAX_LEN = 1024 * 1024;
    private static final int FILE_MIN_LEN = 20 * 1024;
    /**
     * Cap on the summed size of trace files. When the cap is reached, deleteEarlyFiles removes
     * files in ascending name order until the total drops below it.
     */
    private static final long DIR_MAX_SIZE = 30 * 1024 * 1024;
    /**
     * Minimum gap in milliseconds between saves triggered from insertPoint.
     */
    private static final int LOG_MAX_INERVALS = 30 * 1000;

    private WifiManager mWifiManager;

    private Context mContext;
    private String mAppVersion = null;
    private String mPhone = null;
    private TraceData mTraceData = null;
    /**
     * Time of the last save. Zero means saving is off: onStop resets it so that late points are
     * not flushed outside a session.
     */
    private long mLastSaveTimestamp = 0;
    private boolean mHasInitLoc = false;
    private Handler mWorkHandler = null;

    /**
     * Only the write lock is ever taken, so it acts as a mutual-exclusion lock between
     * writeRecordToFile and uploadTrace.
     */
    private ReadWriteLock fileLock = new ReentrantReadWriteLock();

    /**
     * Default loop period of 30 minutes. onStart replaces it with the remotely configured interval
     * before scheduling.
     */
    private long mUploadTraceInterval = 30 * 60 * 1000;
    private UploadTask mUploadTaskLoop = new UploadTask(true);
    private UploadTask mUploadTaskWhenStop = new UploadTask(false);

    /**
     * Runs one upload pass. The looping instance reposts itself after each pass, which keeps
     * periodic uploads going until onStop removes it. The non-looping instance is the single
     * delayed pass that onStop schedules.
     */
    private class UploadTask implements Runnable {
        boolean mNeedLoop = false;
        public UploadTask(boolean needLoop) {
            mNeedLoop = needLoop;
        }
        @Override
        public void run() {
            uploadTrace();
            // The handler is rechecked because uploadTrace can run for a long time and the loop
            // must only continue while a handler exists.
            if (mNeedLoop && mWorkHandler != null) {
                mWorkHandler.postDelayed(mUploadTaskLoop, mUploadTraceInterval);
            }
        }
    }

    private TraceUploadImpl(Context context) {
        // The application context is kept so the instance does not hold on to a shorter-lived
        // context passed in by the caller.
        mContext = context.getApplicationContext();
    }

    public static TraceUploadImpl newInstance(Context context) {
        return new TraceUploadImpl(context);
    }

    @Override
    public void onStart(Handler workHandler) {
        // Each session starts with a fresh TraceData holding the device and app metadata. Values
        // set earlier through onSetAppVersion or onObtainPhone are applied here, falling back to
        // empty strings.
        mTraceData = new TraceData();
        mTraceData.setOsType("android");
        mTraceData.setBrand(Build.BRAND);
        mTraceData.setOsVersion(Build.VERSION.RELEASE);
        mTraceData.setModel(Build.MODEL);
        mTraceData.setAppId(mContext.getPackageName());
        mTraceData.setSdkVersion("2.3.81-201709251030");
        mTraceData.setAppVersion(mAppVersion == null ? "" : mAppVersion);
        mTraceData.setStartTime(System.currentTimeMillis());
        updateAllStatus();
        mTraceData.setUserId(mPhone == null ? "" : mPhone);
        // Setting a non-zero timestamp enables the periodic save in insertPoint. The first save
        // then happens at least 30 seconds after start.
        mLastSaveTimestamp = System.currentTimeMillis();
        mHasInitLoc = false;
        mWorkHandler = workHandler;

        if (enableTraceUpload()) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Leftover files are cleaned up on the work thread so the caller of onStart
                    // does not block on disk access.
                    deleteInvalidateFiles(getUploadFilePath());
                }
            });
            // Cancels a pending one-off upload from a previous onStop, because the loop about to
            // be scheduled takes over.
            mWorkHandler.removeCallbacks(mUploadTaskWhenStop);
            mUploadTraceInterval = ApolloProxy.getInstance().requestUploadTraceInterval();
            mWorkHandler.postDelayed(mUploadTaskLoop, mUploadTraceInterval);
        }
    }

    private void deleteInvalidateFiles(final File path) {
        if (path == null) {
            return;
        }
        // The filter accepts a file for deletion unless it is a directory, or its name is all
        // digits and its length is between 1 byte and 5 MiB. For example, a leftover "1234back"
        // file or an empty "1234" file is deleted, while a 2 MiB "1234" file is kept.
        final File[] files = path.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return (pathname.isDirectory()
                        || (TextUtils.isDigitsOnly(pathname.getName()) && pathname.length() > 0 && pathname.length() <= 1024*1024*5) ? false : true);
            }
        });
        if (files == null) {
            return;
        }
        final List<File> fileList = new ArrayList<>(Arrays.asList(files));
        for (File file : fileList) {
            file.delete();
        }
    }

    @Override
    public void onStop() {
        // Clearing the timestamp first stops further periodic saves, then any points still
        // buffered are flushed once.
        mLastSaveTimestamp = 0;
        mHasInitLoc = false;
        if (mTraceData != null && mTraceData.getTracePointsSize() > 0) {
            save();
        }

        if (enableTraceUpload()) {
            if (mWorkHandler != null) {
                mWorkHandler.removeCallbacks(mUploadTaskLoop);
                // Replaces the upload loop with a single pass after one minute, so data written by
                // the final save is still sent. A later onStart cancels that pass.
                mWorkHandler.postDelayed(mUploadTaskWhenStop, 60000);
            }
        }
    }

    @Override
    public void onSetAppVersion(String appVersion) {
        // The value is stored and also pushed into the current session, so both the running
        // TraceData and any later one get it.
        if (mTraceData != null) {
            mTraceData.setAppVersion(appVersion);
        }
        mAppVersion = appVersion;
    }

    @Override
    public void onObtainPhone(String phone) {
        if (mTraceData != null) {
            mTraceData.setUserId(phone);
        }
        mPhone = phone;
    }

    @Override
    public void insertPoint(long loctime, String lngStr, double lng, double lat, float acc, String conf, long diff) {
        if (!enableTraceUpload()) {
            return;
        }

        if (mTraceData == null) {
            return;
        }

        // The point is created and added even when no save follows. It stays in memory until the
        // next save moves it to disk.
        TracePoint point = mTraceData.newTracePoint(loctime, lngStr, lng, lat, acc, conf, diff);
        // Marks that a point with an empty conf value has been seen in this session. onStart and
        // onStop reset the flag.
        if (TextUtils.isEmpty(conf) && !mHasInitLoc) {
            mHasInitLoc = true;
        }
        mTraceData.addTracePoint(point);

        long now = System.currentTimeMillis();
        // Example: with the last save at 100000 ms, a point arriving at 129999 only buffers, while
        // one at 130000 triggers a save and moves the timestamp to 130000.
        if (mLastSaveTimestamp != 0 && now - mLastSaveTimestamp >= LOG_MAX_INERVALS) {
            save();
            mLastSaveTimestamp = now;
        }
    }

    /**
     * Requires mTraceData to be non-null. It runs at session start and before every save, so each
     * written head reflects the permission and radio state at save time.
     */
    private void updateAllStatus() {
        mTraceData.setLocPerm(Utils.getLocationSwitchLevel(mContext));
        mTraceData.setWifiPerm((byte) (SensorMonitor.getInstance(mContext).isWifiAllowScan() ? 1 : 0));
        mTraceData.setGpsState((byte) (SensorMonitor.getInstance(mContext).isGpsEnabled() ? 1 : 0));
        mTraceData.setWifiState(getWifiState());
        mTraceData.setNetworkMode((Utils.getConnectedType(mContext)));
    }

    /**
     * 获取蓝牙状态
     * -1:没有或没权限
     * 0:关闭
     * 1:开启
     */
    private byte getBluetoothState() {
        // A missing adapter and a SecurityException from isEnabled both fall through to -1.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null) {
            try {
                return btAdapter.isEnabled() ? (byte) 1 : (byte) 0;
            } catch (SecurityException e) {
            }
        }
        return -1;
    }

    /**
     * 获取WiFi状态 0:关闭 1:开启
     */
    private byte getWifiState() {
        if (mContext == null) {
            return 0;
        }
        // The WifiManager is looked up lazily and cached for the later Wi-Fi helpers.
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
        return mWifiManager.isWifiEnabled() ? (byte) 1 : (byte) 0;
    }

    private String getConnectedSSID() {
        if (mContext == null) {
            return "";
        }
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
        if (mWifiManager == null) {
            return ""; //unknown
        }
        String ssid = "";
        try {
            ssid = mWifiManager.getConnectionInfo().getSSID();
            if (TextUtils.isEmpty(ssid)) {
                return "";
            } else {
                // The SSID is Base64-encoded from its UTF-8 bytes without line breaks, so quotes
                // or non-ASCII characters in it cannot break the line-based file format.
                return Base64.encodeToString(ssid.getBytes("UTF-8"), Base64.NO_WRAP);
            }
        } catch (SecurityException e) {
            // Any failure, including no connection info, yields an empty string rather than an
            // exception.
            return "";
        } catch (NullPointerException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private String getConnectedBSSID() {
        if (mContext == null) {
            return "";
        }
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
        if (mWifiManager == null) {
            return ""; //unknown
        }
        try {
            // A null connection info or BSSID raises NullPointerException, which is caught below
            // and returns an empty string. Otherwise the BSSID is lowercased.
            return mWifiManager.getConnectionInfo().getBSSID().toLowerCase();
        } catch (SecurityException e) {
            return "";
        } catch (NullPointerException e) {
            return "";
        }
    }

    /**
     * Synchronized so two callers cannot serialise the same points twice or clear points another
     * save has not yet captured. The strings are built on the calling thread and only the disk
     * write is deferred.
     */
    private synchronized void save() {
        if (mTraceData == null) {
            return;
        }
        updateAllStatus();

        final String head = mTraceData.generateHeadString();
        final String content = mTraceData.generateContentString();
        // A null content means there is nothing to write, and the buffered points are left in
        // place.
        if (content == null) {
            return;
        }

        if (mWorkHandler != null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    writeRecordToFile(head + content);
                }
            });
        }
        // Points are cleared right after the write is queued, so the next save only covers newer
        // points.
        mTraceData.clearTracePoints();
    }

    @Override
    public void uploadTrace() {
        // Without connectivity the whole pass is skipped and the files stay untouched for the next
        // run.
        if (!NetUtils.isNetWorkConnected(mContext)) {
            return;
        }

        // Holding the write lock for the whole pass keeps writeRecordToFile from appending to a
        // file while it is being read and replaced.
        Lock l = fileLock.writeLock();
        try {
            l.lock();
            File path = getUploadFilePath();
            if (path == null) {
                return;
            }
            File[] files = path.listFiles();
            if (files == null) {
                return;
            }
            List<File> fileList = new ArrayList<File>(Arrays.asList(files));
            if (fileList.size() == 0) {
                return;
            }

            for (File file : fileList) {
                BufferedReader reader = null;
                BufferedWriter writer = null;
                // Lines that fail to upload are collected in a sibling file named after the
                // original plus "back". If that file already exists or cannot be created, the pass
                // stops early and the lock is released by the outer finally block.
                File writeBackFile = new File(file.getAbsolutePath() + "back");
                boolean ok = false;
                try {
                    ok = writeBackFile.createNewFile();
                } catch (IOException e) {
                }
                if (!ok) {
                    return;
                }
                try {
                    reader = new BufferedReader(new InputStreamReader(
                            new FileInputStream(file)), 4096);
                    writer = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(writeBackFile, true), Charset.forName("utf8")), 4096);
                    String line;
                    String buffer = "";
                    int cnt = 0;
                    while ((line = reader.readLine()) != null) {
                        // Empty lines are skipped and not counted, so cnt reports only real
                        // records.
                        if (line.length() == 0) {
                            continue;
                        }
                        cnt++;
                        if (buffer.length() != 0) {
                            buffer += ",";
                        }
                        buffer += line;
                        // Example: with 1000-character lines, five lines give 5004 characters,
                        // which is still below 5120. The sixth brings the total to 6005 and sends
                        // a batch with cnt 6.
                        if (buffer.length() >= LOG_BUFFER_PER_REQ) {
                            uploadOrWriteBack(buffer, writer, cnt);
                            buffer = "";
                            cnt = 0;
                        }
                    }
                    // Sends whatever is left below the threshold as a final, smaller batch.
                    if (buffer.length() > 0) {
                        uploadOrWriteBack(buffer, writer, cnt);
                    }
                } catch (Throwable e) {
                    // A pass that fails partway keeps the original file for the next run.
                    writeBackFile.delete();
                    continue;
                } finally {
                    if (null != writer) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                        }
                    }
                    if (null != reader) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }
                }

                // replace the current file with the records that failed to upload
                file.delete();
                // An empty back file means every batch succeeded, so the record file disappears
                // entirely. Otherwise the failed lines take over the original name and are retried
                // on the next pass.
                if (writeBackFile.length() == 0) {
                    writeBackFile.delete();
                } else {
                    writeBackFile.renameTo(file);
                }
            }
        } finally {
            l.unlock();
        }
    }

    /**
     * A failed batch is split back into lines on commas and appended to the write-back file, one
     * record per line, for a retry on the next pass. A successful batch writes nothing.
     */
    private void uploadOrWriteBack(String buffer, BufferedWriter writer, int cnt) throws IOException {
        boolean ok = postToServer(buffer, cnt);
        LogHelper.write("trace upload request finished, status -> " + ok + ", buffer len -> " + buffer.length());
        if (!ok) {
            String[] lines = buffer.split(",");
            for (String line : lines) {
                writer.write(line + "\n");
            }
        }
    }

    private void writeRecordToFile(String content) {
        Lock l = fileLock.writeLock();
        try {
            l.lock();
            // getUploadFile also prunes the directory, so it is called under the lock like the
            // append itself.
            File file = getUploadFile();
            if (file == null) {
                return;
            }
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(file, true), Charset.forName("utf8")), 4096);
                // Each record is appended as a single line, which is the unit uploadTrace later
                // reads and batches.
                writer.write(content + "\n");
            } catch (Throwable e) {
            } finally {
                if (null != writer) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                    }
                }
            }
        } finally {
            l.unlock();
        }
    }

    /**
     * Returns the file to append to. It scans the directory once to sum the trace file sizes, pick
     * a target and collect files to delete. The target is the digit-named file below 1 MiB with
     * the greatest name. When there is none, a new file named after the current time in
     * milliseconds is created.
     */
    private File getUploadFile() {
        File path = getUploadFilePath();
        if (path == null) {
            return null;
        }

        long totalSize = 0;
        File[] files = path.listFiles();
        File cur = null;
        List<File> removeList = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && name.length() > 0 && TextUtils.isDigitsOnly(name)) {
                    totalSize += file.length();
                    if (file.length() < FILE_MAX_LEN) {
                        // Names are compared as strings. This matches creation order while the
                        // millisecond timestamps share the same digit count.
                        if (cur == null || name.compareTo(cur.getName()) > 0) {
                            cur = file;
                        }
                    } else {
                        // Files between 1 MiB and 5 MiB are kept for upload but never appended to.
                        // Only larger ones are dropped, and their size is removed from the total.
                        if (file.length() > FILE_MAX_LEN * 5) {
                            totalSize -= file.length();
                            removeList.add(file);
                        }
                    }
                } else {
                    // Any non-directory whose name is not all digits, such as a leftover
                    // write-back file, is removed.
                    if (!file.isDirectory()) {
                        removeList.add(file);
                    }
                }
            }
            for (File r : removeList) {
                r.delete();
            }
        }
        if (totalSize >= DIR_MAX_SIZE) {
            deleteEarlyFiles(path, totalSize);
        }

        if (cur == null) {
            // Returns null if the file cannot be created, and the caller then skips the write.
            cur = new File(path.toString() + "/" + System.currentTimeMillis());
            boolean ok = false;
            try {
                ok = cur.createNewFile();
            } catch (IOException e) {
            }
            if (!ok) {
                return null;
            }
        }
        return cur;
    }

    private void deleteEarlyFiles(File path, long totalSize) {
        if (path == null) {
            return;
        }
        File[] files = path.listFiles();
        if (files == null) {
            return;
        }
        List<File> fileList = new ArrayList<>(Arrays.asList(files));
        // Sorting by name puts the oldest timestamped files first, so the oldest data is deleted
        // first.
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File file, File file2) {
                String name = file.getName();
                String name2 = file2.getName();
                return name.compareTo(name2);
            }
        });
        for (File file : fileList) {
            long len = file.length();
            // Files that cannot be deleted are skipped without reducing the running total.
            if (!file.delete()) {
                continue;
            }
            totalSize -= len;
            if (totalSize < DIR_MAX_SIZE) {
                break;
            }
        }
    }

    /**
     * Returns null when external storage is not mounted, its state cannot be read, or the
     * directory cannot be created. Every caller treats null as nothing to do.
     */
    private File getUploadFilePath() {
        if (mContext == null) {
            return null;
        }

        boolean haveSDCard;
        try {
            haveSDCard = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            return null;
        }
        if (!haveSDCard) {
            return null;
        }

        String pkgName = mContext.getPackageName();
        // The directory is the package-specific folder under external storage, followed by a
        // hidden traceupload subfolder.
        String cachePath = Environment.getExternalStorageDirectory().toString() +
                           FILE_PATH_P1 + pkgName + FILE_PATH_P2;

        File path = new File(cachePath);
        if (!path.exists() || !path.isDirectory()) {
            boolean ok = false;
            try {
                ok = path.mkdirs();
            } catch (SecurityException e) {
            }
            if (!ok) {
                return null;
            }
        }

        return path;
    }

    /**
     * A batch counts as sent when the post returns without throwing. Any exception is reported as
     * an analytics event with the record count and message, and false tells the caller to write
     * the lines back.
     */
    private boolean postToServer(String res, int cnt) {
        try {
            // PEM certificate passed to NetUtils.post3 together with the request.
            String certKey = "-----BEGIN CERTIFICATE-----\n"
                    + "MIIEaTCCA1GgAwIBAgILBAAAAAABRE7wQkcwDQYJKoZIhvcNAQELBQAwVzELMAkG\n"
                    + "A1UEBhMCQkUxGTAXBgNVBAoTEEdsb2JhbFNpZ24gbnYtc2ExEDAOBgNVBAsTB1Jv\n"
                    + "b3QgQ0ExGzAZBgNVBAMTEkdsb2JhbFNpZ24gUm9vdCBDQTAeFw0xNDAyMjAxMDAw\n"
                    + "MDBaFw0yNDAyMjAxMDAwMDBaMGYxCzAJBgNVBAYTAkJFMRkwFwYDVQQKExBHbG9i\n"
                    + "YWxTaWduIG52LXNhMTwwOgYDVQQDEzNHbG9iYWxTaWduIE9yZ2FuaXphdGlvbiBW\n"
                    + "YWxpZGF0aW9uIENBIC0gU0hBMjU2IC0gRzIwggEiMA0GCSqGSIb3DQEBAQUAA4IB\n"
                    + "DwAwggEKAoIBAQDHDmw/I5N/zHClnSDDDlM/fsBOwphJykfVI+8DNIV0yKMCLkZc\n"
                    + "C33JiJ1Pi/D4nGyMVTXbv/Kz6vvjVudKRtkTIso21ZvBqOOWQ5PyDLzm+ebomchj\n"
                    + "SHh/VzZpGhkdWtHUfcKc1H/hgBKueuqI6lfYygoKOhJJomIZeg0k9zfrtHOSewUj\n"
                    + "mxK1zusp36QUArkBpdSmnENkiN74fv7j9R7l/tyjqORmMdlMJekYuYlZCa7pnRxt\n"
                    + "Nw9KHjUgKOKv1CGLAcRFrW4rY6uSa2EKTSDtc7p8zv4WtdufgPDWi2zZCHlKT3hl\n"
                    + "2pK8vjX5s8T5J4BO/5ZS5gIg4Qdz6V0rvbLxAgMBAAGjggElMIIBITAOBgNVHQ8B\n"
                    + "Af8EBAMCAQYwEgYDVR0TAQH/BAgwBgEB/wIBADAdBgNVHQ4EFgQUlt5h8b0cFilT\n"
                    + "HMDMfTuDAEDmGnwwRwYDVR0gBEAwPjA8BgRVHSAAMDQwMgYIKwYBBQUHAgEWJmh0\n"
                    + "dHBzOi8vd3d3Lmdsb2JhbHNpZ24uY29tL3JlcG9zaXRvcnkvMDMGA1UdHwQsMCow\n"
                    + "KKAmoCSGImh0dHA6Ly9jcmwuZ2xvYmFsc2lnbi5uZXQvcm9vdC5jcmwwPQYIKwYB\n"
                    + "BQUHAQEEMTAvMC0GCCsGAQUFBzABhiFodHRwOi8vb2NzcC5nbG9iYWxzaWduLmNv\n"
                    + "bS9yb290cjEwHwYDVR0jBBgwFoAUYHtmGkUNl8qJUC99BM00qP/8/UswDQYJKoZI\n"
                    + "hvcNAQELBQADggEBAEYq7l69rgFgNzERhnF0tkZJyBAW/i9iIxerH4f4gu3K3w4s\n"
                    + "32R1juUYcqeMOovJrKV3UPfvnqTgoI8UV6MqX+x+bRDmuo2wCId2Dkyy2VG7EQLy\n"
                    + "XN0cvfNVlg/UBsD84iOKJHDTu/B5GqdhcIOKrwbFINihY9Bsrk8y1658GEV1BSl3\n"
                    + "30JAZGSGvip2CTFvHST0mdCF/vIhCPnG9vHQWe3WVjwIKANnuvD58ZAWR65n5ryA\n"
                    + "SOlCdjSXVWkkDoPWoC209fN5ikkodBpBocLTJIg1MGCUF7ThBCIxPTsvFwayuJ2G\n"
                    + "K1pp74P1S8SqtCr4fKGxhZSM9AyHDPSsQPhZSZg=\n"
                    + "-----END CERTIFICATE-----";
            final String host = "https://loc.example/v1/sdktrace";
            NetUtils.post3(host, res, certKey);
            return true;
        } catch (final Exception e) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("sdk_ver", "2.3.81");
            map.put("trace_num", String.valueOf(cnt));
            map.put("reason", e.getMessage());
            OmegaSDK.trackEvent("send_trace_fail", map);
            return false;
        }
    }

    /**
     * The toggle is read on every call, so a remote change takes effect at the next insertPoint,
     * onStart or onStop. One specific host package reads a "gulf_"-prefixed toggle, and every
     * other app reads the "_v5" variant.
     */
    private boolean enableTraceUpload() {
        boolean enable;
        if (mContext.getPackageName().equals("com.sdu.didi.gsui")) {
            enable = Apollo.getToggle("gulf_" + APOLLO_TOGGLE_NAME).allow();
        } else {
            enable = Apollo.getToggle(APOLLO_TOGGLE_NAME + "_v5").allow();
        }
        LogHelper.write("trace apollo toggle returns " + enable);
        return enable;
    }
}
