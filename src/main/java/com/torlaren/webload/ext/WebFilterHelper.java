/*
 * Checks page URLs against a host whitelist held in an Apollo toggle, and strips sensitive query
 * parameters. While the toggle is off, filterWebUrl allows every URL. While it is on, it takes the
 * host from getHost and the comma-separated url parameter from getWhiteList, and accepts the URL
 * only if some entry matches the host exactly or as a dot-aligned suffix. getParameteNeedCut and
 * removeUriParameters work together to drop token-like parameters from a URL.
 */
package com.torlaren.webload.ext;

import android.net.Uri;
import android.text.TextUtils;

import com.didi.sdk.util.TextUtil;
import com.didichuxing.apollo.sdk.Apollo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebFilterHelper {
    /**
     * This is the fallback when Uri gives no host. It matches the first run of two or more
     * dot-separated labels made of word characters and hyphens.
     */
    private static final Pattern HOSTNAME = Pattern.compile("(([\\w\\-]+)(\\.[\\w\\-]+)+)");

    private static final String FILTER_APOLLO_KEY = "superdriver_white_web_bridge_config";

    private WebFilterHelper() {

    }

    public static boolean filterWebUrl(final String url) {
        boolean allow = true;
        if (getApollo()) {
            String uHost = getHost(url);
            ArrayList<String> whiteList = getWhiteList();
            // With the toggle on, a missing host or an empty whitelist rejects the URL.
            if (TextUtil.isEmpty(uHost) || whiteList == null || whiteList.size() <= 0) {
                return false;
            }

            String[] arrayHost = uHost.split("\\.");
            if (arrayHost == null || arrayHost.length < 1) {
                //原链接主机名非法
                return false;
            }
            allow = false;
            for (int i = 0; i < whiteList.size(); i++) {
                String whHost = whiteList.get(i);
                if (TextUtil.isEmpty(whHost)) {
                    continue;
                }
                String[] arrayWhHost = whHost.split("\\.");
                // Entries with more labels than the host can never match, so they are skipped.
                if (arrayWhHost == null || arrayWhHost.length > arrayHost.length) {
                    continue;
                }
                if (arrayWhHost.length == arrayHost.length) {
                    // When the label counts are the same, the whole host must match, ignoring
                    // case.
                    allow = whHost.equalsIgnoreCase(uHost);
                } else {
                    // When the entry has fewer labels, they are compared from the last one
                    // backwards, and each must match exactly, with case. Example: entry
                    // example.com against host m.example.com compares com with com and example
                    // with example, so the URL is allowed. Against m.sample.com it fails at the
                    // second label.
                    for (int j = arrayWhHost.length - 1, k = arrayHost.length - 1; j >= 0; j--, k--) {
                        if (arrayWhHost[j].equals(arrayHost[k])) {
                            allow = true;
                        } else {
                            allow = false;
                            break;
                        }
                    }
                }
                // The first matching entry ends the search, so a later non-matching entry cannot
                // reset allow.
                if (allow) {
                    break;
                }
            }
        }
        return allow;
    }

    public static boolean getApollo() {
        return Apollo.getToggle(FILTER_APOLLO_KEY, false).allow();
    }

    /**
     * apollo 开关
     *
     * @return 开关是否打开
     */
    public static boolean filterUrlToken() {
        return Apollo.getToggle(FILTER_APOLLO_KEY, false).allow();
    }


    public static ArrayList<String> getWhiteList() {
        // This never returns null. On any exception, the entries read so far are returned.
        final ArrayList<String> retList = new ArrayList<String>();
        try {
            String data = Apollo.getToggle(FILTER_APOLLO_KEY, false).getExperiment().getParam("url", "");
            if (!TextUtil.isEmpty(data)) {
                String[] whiteData = data.split(",");
                if (whiteData != null) {
                    for (int i = 0; i < whiteData.length; i++) {
                        // Emptiness is checked before trimming, so a blank entry such as " "
                        // becomes an empty string, which filterWebUrl then skips.
                        if (!TextUtils.isEmpty(whiteData[i])) {
                            retList.add(whiteData[i].trim());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retList;
    }

    public static String getHost(String url){
        String sHost = "";

        final Uri uri = Uri.parse(url);
        if (uri != null) {
            sHost = uri.getHost();
        }
        if (sHost == null) {
            final Matcher m = HOSTNAME.matcher(url);
            if (m.find()) {
                sHost = m.group();
            }
        }

        return sHost;
    }

    public static Set<String> getParameteNeedCut(){
        // A new set is built on each call, meant as the keysToRemove argument of
        // removeUriParameters.
        Set<String> sets = new HashSet<>();
        //需要裁剪的敏感参数  防止token泄露
        sets.add("ticket");
        sets.add("token");
        return sets;
    }

    public static String removeUriParameters(String originalUrl, Set<String> keysToRemove) {
        if (TextUtils.isEmpty(originalUrl)){
            return originalUrl;
        }
        final Uri uri = Uri.parse(originalUrl);
        final Set<String> params = uri.getQueryParameterNames();
        // clearQuery drops only the query, keeping scheme, authority, path and fragment. The
        // parameters that stay are re-added below.
        final Uri.Builder builder = uri.buildUpon().clearQuery();
        if (params != null) {
            for(String key : params) {
                if(!keysToRemove.contains(key)) {
                    // getQueryParameter returns only the first value, so a repeated key keeps just
                    // that one. Example: ?a=1&token=x&a=2 with the default set becomes ?a=1.
                    builder.appendQueryParameter(key, uri.getQueryParameter(key));
                }
            }
        }
        return builder.build().toString();
    }
}
