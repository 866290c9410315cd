/*
 * Routes every static v, d, i, w, wtf and e call through one private log method, which drops the
 * call when the type is TYPE_NONE, joins the tag onto the global tag, writes to the Android
 * console, and for TYPE_ALL also formats the line with the current LogConfig and hands it to
 * FileLogger for background writing. All state is static and shared: the output type, the global
 * tag and the config. File output reads the config, so setEnable with TYPE_ALL, or setConfig, must
 * run before the first file line.
 */
package com.torlaren.logging;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Simple android logger class that wraps the Log calls and can log to the console, to a file,
 * or not at all, depending on the {@link LogType}. It also has static method setTag which sets
 * the global tag for subsequent log calls.
 */
public final class FLog {
    /**
     * 默认的日志文件最大长度：2M
     */
    public final static int DEFAULT_SIZE = 2 * 1024 * 1024;
    /**
     * setTag replaces this only with a non-empty value, so that method never sets it to empty or
     * null.
     */
    public static String GLOBAL_TAG = "torlaren_tag";
    /**
     * 日志输出方式，默认只输出到控制台
     */
    private static LogType logType = LogType.TYPE_CONSOLE_ONLY;
    private static int maxSize;
    private static Context mContext;
    /**
     * Stays null until setEnable(TYPE_ALL) or setConfig assigns it, and the file path of log reads
     * it, so one of those calls must come first when the type is TYPE_ALL.
     */
    private static LogConfig config;

    /**
     * 按日志输出方式打印日志
     * @param level
     * @param tag
     * @param msg
     * @param tr
     */
    private static void log(LEVEL level, String tag, String msg, Throwable tr) {
        // TYPE_NONE returns before the tag is built, so disabled logging costs one comparison.
        if (logType == LogType.TYPE_NONE) {
            return;
        }
        // Console and file both get the same combined tag. For example, tag "net" becomes
        // "torlaren_tag_net".
        tag = getTag(tag);
        log2Console(level, tag, msg, tr);
        // The console is written for both TYPE_CONSOLE_ONLY and TYPE_ALL, and only TYPE_ALL adds
        // the file copy.
        if(logType == LogType.TYPE_ALL){
            log2File(level, tag, msg, tr);
        }
    }

    /**
     * 设置统一的打log标签，这样，就可以明确打出某个宿主下的log了
     * @param tag
     */
    public static void setTag(String tag) {
        // Empty or null input is ignored and the previous global tag stays.
        if (!TextUtils.isEmpty(tag)) {
            GLOBAL_TAG = tag;
        }
    }

    /**
     * 获取一个格式化的log标签
     * @param tag
     * @return
     */
    private static String getTag(String tag) {
        // With an empty or null tag only the global tag is used, so d("hi") logs under
        // "torlaren_tag".
        if (!TextUtils.isEmpty(tag)) {
            return GLOBAL_TAG + "_" + tag;
        } else {
            return GLOBAL_TAG;
        }
    }

    protected static void log2Console(LEVEL level, String tag, String msg, Throwable tr) {
        // Concatenation turns a null message into the text "null", so the console call always gets
        // a non-null string. The throwable-only branches for WARN and ASSERT therefore run only
        // for an empty-string message, not for w(Throwable) or wtf(Throwable), which pass null.
        String txt = "" + msg;
        // Each level maps to the matching android.util.Log method, and ASSERT goes to Log.wtf.
        switch (level) {
            case VERBOSE:
                if (tr == null) {
                    Log.v(tag, txt);
                } else {
                    Log.v(tag, txt, tr);
                }
                break;
            case DEBUG:
                if (tr == null) {
                    Log.d(tag, txt);
                } else {
                    Log.d(tag, txt, tr);
                }
                break;
            case INFO:
                if (tr == null) {
                    Log.i(tag, txt);
                } else {
                    Log.i(tag, txt, tr);
                }
                break;
            case WARN:
                if (tr == null) {
                    Log.w(tag, txt);
                } else {
                    if (TextUtils.isEmpty(txt)) {
                        Log.w(tag, tr);
                    } else {
                        Log.w(tag, txt, tr);
                    }
                }
                break;
            case ERROR:
                if (tr == null) {
                    Log.e(tag, txt);
                } else {
                    Log.e(tag, txt, tr);
                }
                break;
            case ASSERT:
                if (tr == null) {
                    Log.wtf(tag, txt);
                } else {
                    if (TextUtils.isEmpty(txt)) {
                        Log.wtf(tag, tr);
                    } else {
                        Log.wtf(tag, txt, tr);
                    }
                }
                break;
        }
    }

    /**
     * 将Log日志拷贝到本地文件中
     *
     * @param msg
     */
    private static void log2File(LEVEL level, String tag, String msg, Throwable tr) {
        // getPath may rotate to a new file here. An empty or null path, as when the config has no
        // directory, skips file output for this line.
        if (!TextUtils.isEmpty(config.getPath())) {
            // Falls back to DEFAULT_SIZE, 2,097,152 bytes, when no positive size was set. The
            // config's rotation limit is its own maxSize field.
            maxSize = maxSize > 0 ? maxSize : DEFAULT_SIZE;
            // Formatting runs on the caller's thread, so the timestamp, pid and tid are those of
            // the logging call. Only the write is deferred.
            FileLogger.log2file(config.format(level, tag, msg, tr));
        }
    }

    /**
     * 获取日志配置信息，可自己的配置日志目录
     * @return
     */
    public static LogConfig getConfig() {
        return config;
    }

    /**
     * 配置自己的文件日志管理
     * @param context
     * @param config
     */
    public static void setConfig(Context context, LogConfig config) {
        mContext = context;
        FLog.config = config;
    }

    /**
     * Only TYPE_ALL creates a config, and it uses the shared default instance, so a config given
     * to setConfig earlier is replaced when TYPE_ALL is enabled afterwards.
     */
    public static void setEnable(Context context, LogType type) {
        mContext = context;
        if (type == LogType.TYPE_ALL) {
            config = LogConfig.getInstance(mContext);
        }
        logType = type;
    }

    /**
     * Each overload passes a null tag when none is given, which falls back to the global tag, and
     * a null throwable when none is given.
     */
    public static void d(String tag, String text) {
        log(LEVEL.DEBUG, tag, text, null);
    }

    public static void d(String text) {
        log(LEVEL.DEBUG, null, text, null);
    }

    public static void d(String tag, String text, Throwable tr) {
        log(LEVEL.DEBUG, tag, text, tr);
    }

    public static void d(String text, Throwable tr) {
        log(LEVEL.DEBUG, null, text, tr);
    }

    public static void e(String tag, String text) {
        log(LEVEL.ERROR, tag, text, null);
    }

    public static void e(String text) {
        log(LEVEL.ERROR, null, text, null);
    }

    public static void e(String tag, String text, Throwable tr) {
        log(LEVEL.ERROR, tag, text, tr);
    }

    public static void e(String text, Throwable tr) {
        log(LEVEL.ERROR, null, text, tr);
    }

    public static void i(String tag, String text) {
        log(LEVEL.INFO, tag, text, null);
    }

    public static void i(String text) {
        log(LEVEL.INFO, null, text, null);
    }

    public static void i(String tag, String text, Throwable tr) {
        log(LEVEL.INFO, tag, text, tr);
    }

    public static void i(String text, Throwable tr) {
        log(LEVEL.INFO, null, text, tr);
    }

    public static void v(String tag, String txt) {
        log(LEVEL.VERBOSE, tag, txt, null);
    }

    public static void v(String txt) {
        log(LEVEL.VERBOSE, null, txt, null);
    }

    public static void v(String tag, String text, Throwable tr) {
        log(LEVEL.VERBOSE, tag, text, tr);
    }

    public static void v(String text, Throwable tr) {
        log(LEVEL.VERBOSE, null, text, tr);
    }

    /**
     * Passes a null message, which the console method prints as "null".
     */
    public static void w(Throwable tr) {
        log(LEVEL.WARN, null, null, tr);
    }

    public static void w(String tag, String txt) {
        log(LEVEL.WARN, tag, txt, null);
    }

    public static void w(String txt) {
        log(LEVEL.WARN, null, txt, null);
    }

    public static void w(String tag, String text, Throwable tr) {
        log(LEVEL.WARN, tag, text, tr);
    }

    public static void w(String text, Throwable tr) {
        log(LEVEL.WARN, null, text, tr);
    }

    public static void wtf(Throwable tr) {
        log(LEVEL.ASSERT, null, null, tr);
    }

    public static void wtf(String tag, String txt) {
        log(LEVEL.ASSERT, tag, txt, null);
    }

    public static void wtf(String txt) {
        log(LEVEL.ASSERT, null, txt, null);
    }

    public static void wtf(String tag, String text, Throwable tr) {
        log(LEVEL.ASSERT, tag, text, tr);
    }

    public static void wtf(String text, Throwable tr) {
        log(LEVEL.ASSERT, null, text, tr);
    }

    /**
     * Pairs each level with its android.util.Log priority and a one-letter code, and that letter
     * starts each file line built by LogConfig.format.
     */
    enum LEVEL {
        VERBOSE(Log.VERBOSE, "V"),
        DEBUG(Log.DEBUG, "D"),
        INFO(Log.INFO, "I"),
        WARN(Log.WARN, "W"),
        ERROR(Log.ERROR, "E"),
        ASSERT(Log.ASSERT, "A");

        final int level;
        final String levelString;

        private LEVEL() {
            throw new AssertionError();
        }

        private LEVEL(int level, String levelString) {
            this.level = level;
            this.levelString = levelString;
        }

        public String getLevelString() {
            return levelString;
        }

        public int getLevel() {
            return level;
        }
    }

    /**
     * TYPE_CONSOLE_ONLY is the default until setEnable changes it.
     */
    public enum LogType {
        TYPE_CONSOLE_ONLY,
        TYPE_NONE,
        TYPE_ALL
    }
}
