/*
 * Holds one cached DNS result: a domain, its IP addresses, whether it came from local DNS or HTTP
 * DNS, and a timestamp in seconds. toContentValues turns it into a row for the table described by
 * DnsTable. isExpired checks the entry's age against an expiry time read from a remote toggle for
 * its type, never less than 60 seconds. getAvailableIp picks one of the stored addresses at
 * random.
 */
package selvolor.db;

import android.content.ContentValues;

import didinet.Logger;
import didinet.NetEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DnsItem
{

    public final static int TYPE_LOCAL_DNS = 0;        // 本地dns
    public final static int TYPE_HTTP_DNS = 1;         // httpdns
    /**
     * Serves both as the default toggle parameter and as the floor for the expiry, and is the
     * expiry for any type other than 0 or 1.
     */
    private final static int DEFAULT_EXPIRE_TIME = 60; // 最小过期时间
    private int id;
    private String domain;
    private List<String> ips;
    private int type;
    private long time;

    public DnsItem()
    {
        // Starts at -1, which no SQLite AUTOINCREMENT row id can take, because those start at 1.
        id = -1;
        // Starts as an empty list so toString and toContentValues can loop without a null check.
        ips = new ArrayList<String>();
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public List<String> getIps()
    {
        return ips;
    }

    public void setIps(List<String> ips)
    {
        this.ips = ips;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public String getAvailableIp()
    {
        if (null == ips || ips.isEmpty()) {
            return null;
        }

        // Each call may return a different address; with three IPs, nextInt(3) gives an index from
        // 0 to 2.
        Random r = new Random();
        int idx = r.nextInt(ips.size());
        return ips.get(idx);
    }

    public boolean isExpired()
    {
        int expireTime = DEFAULT_EXPIRE_TIME;
        if (type == TYPE_LOCAL_DNS) {
            // Math.max keeps the toggle value from going below the default; a parameter of 30
            // gives 60, and 300 gives 300.
            expireTime = Math.max((int) NetEngine.getInstance().getApolloAPI().getToggle("ip_fallback").getExperiment()
                    .getParam("expire_time", DEFAULT_EXPIRE_TIME), DEFAULT_EXPIRE_TIME);
        } else if (type == TYPE_HTTP_DNS) {
            expireTime = Math.max((int) NetEngine.getInstance().getApolloAPI().getToggle("push_multi_access")
                    .getExperiment().getParam("expire_time", DEFAULT_EXPIRE_TIME), DEFAULT_EXPIRE_TIME);
        }
        // Current time is converted to seconds to match time; for now=1000 and time=930 the age is
        // 70, which is more than 60, so the entry is expired; an age of exactly 60 is not.
        boolean expired = (System.currentTimeMillis() / 1000) - time > expireTime;
        Logger.d("GlobalDnsManager", "DnsItem is expired => " + expired);

        return expired;
    }

    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder();
        s.append("{");
        s.append("id:").append(this.id).append(",");
        s.append("domain:").append(this.domain).append(",");
        s.append("ips:[");
        boolean first = true;
        for (String ip : ips) {
            if (first) {
                first = false;
            } else {
                s.append(",");
            }
            s.append(ip);
        }
        s.append("],");
        s.append("type:").append(this.type).append(",");
        s.append("time:").append(this.time);
        s.append("}");

        return s.toString();
    }

    public ContentValues toContentValues()
    {
        // id is not written, so an insert leaves _ID for the table to assign.
        ContentValues values = new ContentValues();
        values.put(DnsTable.DOMAIN, this.domain);

        StringBuilder s = new StringBuilder();
        boolean first = true;
        for (String ip : ips) {
            if (first) {
                first = false;
            } else {
                s.append(",");
            }
            s.append(ip);
        }
        values.put(DnsTable.IPS, s.toString());
        values.put(DnsTable.TYPE, this.type);
        values.put(DnsTable.TIME, this.time);

        return values;
    }

}
