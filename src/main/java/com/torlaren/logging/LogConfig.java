/*
 * Defines how log lines are formatted and where they go on disk, with DefaultConfig as the
 * built-in strategy: getInstance gives a shared default, and newInstance gives a fresh one with
 * its own file name and suffix. DefaultConfig keeps one open BufferedWriter on the current file
 * and moves to a new timestamped file whenever the file is missing or has reached maxSize. getPath
 * does the rotation, and getWriter calls it before returning the writer. clearLogs deletes old
 * files from the same directory and needs path to be set by an earlier getPath call.
 */
package com.torlaren.logging;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torlaren.utils.ClosableUtil;
import com.torlaren.utils.PathUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class LogConfig {
    private final static int DEFAULT_SIZE = 2 * 1024 * 1024;
    /**
     * 日志最多保存时间 24小时
     */
    private final static long FILE_SAVE_TIME = 24 * 60 * 60 * 1000L;
    /**
     * Built once by getInstance with the first context passed in; later contexts are ignored.
     */
    protected static LogConfig defaultConfig;
    /**
     * Rotation limit checked by needGenerate: 2,097,152 bytes.
     */
    protected int maxSize = DEFAULT_SIZE;
    protected String path = null;
    protected String dir = null;
    /**
     * Cached between lines and reset to null on rotation or after a failed write, so getWriter
     * reopens it.
     */
    protected BufferedWriter bufferedWriter = null;
    protected File file = null;
    protected String filename = "appLog";
    protected String suffix = ".txt";
    /**
     * Shared across calls, which is why format is synchronized.
     */
    protected SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ",
            Locale.getDefault());

    /**
     * 初始化一个配置信息
     * @param context
     * @param filename
     * @param suffix
     * @return
     */
    public static LogConfig newInstance(Context context, String filename, String suffix) {
        // Each call builds a separate config with its own writer state. An empty filename or
        // suffix keeps the default "appLog" or ".txt".
        return new DefaultConfig(context, filename, suffix);
    }

    /**
     * 默认配置信息
     * @param context
     * @return
     */
    public static LogConfig getInstance(Context context) {
        if (defaultConfig == null) {
            defaultConfig = new DefaultConfig(context, "", "");
        }
        return defaultConfig;
    }

    /**
     * 格式化日志字符串
     * @param level
     * @param tag
     * @param message
     * @param tr
     * @return
     */
    public abstract String format(FLog.LEVEL level, String tag, String message, Throwable tr);

    /**
     * 获取文件保存路径
     *
     * @return
     */
    public abstract String getPath();

    /**
     * 获取日志文件流
     *
     * @return
     */
    public abstract BufferedWriter getWriter() throws IOException;

    /**
     * 清空过期的日志
     */
    public abstract void clearLogs();

    /**
     * 默认输出日志的管理配置，可选择自己的管理策略
     */
    private static class DefaultConfig extends LogConfig {
        public DefaultConfig(Context context, String filename, String suffix) {
            if (context == null) {
                throw new NullPointerException("The Context should not be null.");
            }

            // dir is always null in a new instance, so this always resolves the log directory from
            // the context.
            if (this.dir == null) {
                this.dir = PathUtil.getLogPath(context);
            }

            if (!TextUtils.isEmpty(filename)) {
                this.filename = filename;
            }

            if (!TextUtils.isEmpty(suffix)) {
                this.suffix = suffix;
            }
        }

        @Override
        public BufferedWriter getWriter() throws IOException {
            // Calling getPath first rotates when needed, which closes and clears the cached writer
            // before the null check below.
            this.path = getPath();
            if (file != null) {
                if (bufferedWriter == null) {
                    // Opened on first use, right after rotation, or after a failed write; it
                    // appends, so the lines already in the file stay.
                    bufferedWriter = new BufferedWriter(new FileWriter(file, true));
                }

                return bufferedWriter;
            } else {
                // Reached when no file was ever generated, for example because dir is empty.
                // FileLogger catches this and logs its message.
                throw new NullPointerException("file " + path + " can't be created");
            }
        }

        @Override
        public synchronized String format(FLog.LEVEL level, String tag, String message, Throwable tr) {
            // Through FLog the tag is never empty. An empty message without a throwable returns "",
            // which the writer still writes as a blank line.
            if (level == null || TextUtils.isEmpty(tag) || (TextUtils.isEmpty(message) && tr == null)) {
                return "";
            }

            // Tab-separated layout: level, time, pid, tid, tag, message. For example:
            // "D\t<time>\t1234\t1250\ttorlaren_tag_net\thello". A stack trace follows on new lines.
            StringBuffer buffer = new StringBuffer();
            buffer.append(level.getLevelString()).append("\t");
            // The long value is accepted through DateFormat.format(Object), which formats a Number
            // as epoch milliseconds.
            buffer.append(formatter.format(System.currentTimeMillis()))
                    .append("\t");
            buffer.append(android.os.Process.myPid()).append("\t");
            buffer.append(android.os.Process.myTid()).append("\t");
            buffer.append(tag).append("\t");
            buffer.append(message);
            if (tr != null) {
                buffer.append(System.getProperty("line.separator"));
                buffer.append(Log.getStackTraceString(tr));
            }
            return buffer.toString();
        }

        @Override
        public final String getPath() {
            // Rotation closes the old writer first, so the next getWriter opens one on the new
            // file.
            if (needGenerate()) {
                ClosableUtil.close(bufferedWriter);
                bufferedWriter = null;
                path = generateFilePath();
            }

            return path;
        }

        public String generateFilePath() {
            // Returns null when there is no directory, and file then keeps its previous value.
            if(TextUtils.isEmpty(dir)){
                return null;
            }

            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            Date date = new Date();
            // Millisecond precision keeps two rotations within the same second apart, giving names
            // of the form "appLog-yyMMdd.HHmmss.SSS.txt".
            SimpleDateFormat format = new SimpleDateFormat("yyMMdd.HHmmss.SSS", Locale.getDefault());
            String todayTime = format.format(date);
            StringBuffer buffer = new StringBuffer();
            buffer.append(filename).append("-");
            buffer.append(todayTime).append(suffix);

            file = new File(dirFile, buffer.toString());
            // A createNewFile failure is only printed. The path is still returned, and FileWriter
            // tries to create the file when it opens it.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return file.getAbsolutePath();
        }

        public boolean needGenerate() {
            // With the default limit a file at exactly 2,097,152 bytes triggers a new one. The
            // check runs before each write, so a file can pass the limit by the last line written.
            return file == null || !file.exists() || file.length() >= maxSize;
        }

        @Override
        public void clearLogs() {
            long now = System.currentTimeMillis();
            // path must be non-null here, set by an earlier getPath call.
            File file = new File(path);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }

            File filePath = file.getParentFile();
            if (filePath.exists() && filePath.isDirectory()) {
                File appFileList[] = filePath.listFiles();
                // Every entry in the directory is checked, not just this config's files, and any
                // entry last modified more than FILE_SAVE_TIME ago is deleted.
                for (File appFile : appFileList) {
                    long lastModify = appFile.lastModified();
                    long sub = now - lastModify;
                    if (sub > FILE_SAVE_TIME) {
                        //删除过期的日志，释放存储空间
                        appFile.delete();
                    }
                }
            }
        }
    }
}
