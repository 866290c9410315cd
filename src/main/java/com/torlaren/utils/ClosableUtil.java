/*
 * Closes resources of several kinds while swallowing any exception, so cleanup code needs no
 * try/catch. Each typed overload forwards to innerClose, which picks the close call by checking
 * instanceof in a fixed order. Failures and unsupported or null arguments are logged under TAG
 * rather than thrown.
 */
package com.torlaren.utils;

import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.Closeable;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Closeable相关操作工具类
 */
public class ClosableUtil {

    private static final String TAG = "ClosableUtil";
        
    public static void close(Closeable c) {
        innerClose(c);
    }

    public static void close(Connection c) {
        innerClose(c);
    }
    
    public static void close(ObjectInput c) {
        innerClose(c);
    }
    
    public static void close(ObjectOutput c) {
        innerClose(c);
    }

    public static void close(ResultSet c) {
        innerClose(c);
    }

    public static void close(Statement c) {
        innerClose(c);
    }

    public static void close(XmlResourceParser c) {
        innerClose(c);
    }

    /**
     * Matches the first type that fits, with Closeable checked first, so an object of several
     * types is closed exactly once through the first matching cast.
     */
    private static void innerClose(Object c) {
        // This does not return; null fails every instanceof check and also reaches the final else,
        // so a null argument logs two lines.
        if (c == null) {
            Log.i(TAG, "object is null");
        }
        // Any exception from close(), whether IOException, SQLException or other, is caught and
        // logged so that close never propagates.
        try {
            if (c instanceof Closeable) {
                ((Closeable) c).close();
            } else if (c instanceof Connection) {
                ((Connection) c).close();
            } else if (c instanceof ObjectInput) {
                ((ObjectInput) c).close();
            } else if (c instanceof ObjectOutput) {
                ((ObjectOutput) c).close();
            } else if (c instanceof ResultSet) {
                ((ResultSet) c).close();
            } else if (c instanceof Statement) {
                ((Statement) c).close();
            } else if (c instanceof XmlResourceParser) {
                ((XmlResourceParser) c).close();
            } else {
                // Reached for null and for any object none of the checks match.
                Log.e(TAG, "object is not support to be closed");
            }
        } catch (Exception e) {
            //忽略这个异常
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
