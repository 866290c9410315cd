/*
 * Supplies the upload interval in milliseconds and the record count from the remote toggle
 * "collectsdk_upload_params", falling back to one day and 1000 records when the toggle is off or
 * reading it fails.
 */
package com.telvevan.common.tracesdk;

import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.apollo.sdk.IExperiment;
import com.didichuxing.apollo.sdk.IToggle;

import java.util.concurrent.TimeUnit;

/**
 * Apollo系统接入类
 */
public class ApolloProxy {
    private static ApolloProxy sInstance;

    private boolean mToggle = false;

    private ApolloProxy() {

    }

    /**
     * Synchronized so that concurrent first calls share one lazily created instance.
     */
    public static synchronized ApolloProxy getInstance() {
        if (sInstance == null) {
            sInstance = new ApolloProxy();
        }

        return sInstance;
    }

    /**
     * 上报参数设置
     * <p>
     * @return long[0]表示uploadInterval
     * long[1]表示uploadCount
     */
    public long[] requestUploadParams() {
        long[] params = new long[2];
        // These defaults, 86,400,000 ms and 1000, are returned unchanged when the toggle
        // disallows.
        params[0] = TimeUnit.DAYS.toMillis(1);
        params[1] = 1000L;
        IToggle toggle = Apollo.getToggle("collectsdk_upload_params");
        if (toggle.allow()) {
            IExperiment experiment = toggle.getExperiment();
            try {
                //上报间隔
                Number number = experiment.getParam("upload_threshold_interval", 1 * 24 * 60 * 60 * 1000);
                // Read as a long, so intervals past the int range (about 24.8 days) stay whole.
                long interval = number.longValue();
                //上报采集信息条目数目
                long count = experiment.getParam("upload_threshold_record_amount", 1000L).longValue();
                // Assigned only after both reads succeed, so a failure keeps both defaults rather
                // than a mix.
                params[0] = interval;
                params[1] = count;
            } catch (Exception e) {
                // The exception is printed and swallowed, so callers still receive the defaults.
                e.printStackTrace();
            }
        }
        return params;
    }
}
