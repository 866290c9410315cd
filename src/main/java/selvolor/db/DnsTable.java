/*
 * Describes the SQLite table "dns" in which DnsItem rows are stored. It gives the column name
 * constants, the _ID column inherited from BaseColumns, FIELD_COLS as a projection in column
 * order, and the CREATE statement.
 */
package selvolor.db;

import android.provider.BaseColumns;

/**
 * dns sqlite表.
 */
public class DnsTable implements BaseColumns
{
    /**
     * 表名.
     */
    public static final String TABLE_NAME = "dns";

    /**
     * 域名.
     */
    public static final String DOMAIN = "domain";

    /**
     * ip地址，","分割.
     */
    public static final String IPS = "ips";

    /**
     * 类型，本地DNS|HTTPDNS.
     */
    public static final String TYPE = "type";

    /**
     * 时间戳，单位:秒.
     */
    public static final String TIME = "time";

    /**
     * 字段名列表.
     */
    public static String[] FIELD_COLS = {DnsTable._ID, DnsTable.DOMAIN, DnsTable.IPS, DnsTable.TYPE, DnsTable.TIME};

    /**
     * sqlite创建表语句.
     */
    public static String getCreateSQL()
    {
        // IF NOT EXISTS makes repeated calls harmless; the IP list is a single TEXT column, and
        // time is an INTEGER in seconds.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DOMAIN + " TEXT," + IPS + " TEXT," + TYPE + " INTEGER," + TIME + " INTEGER);";
    }

}
