/*
 * Relaunches an app after a delay: each start reads the delay and target package from its intent
 * and waits on the service's handler. It then starts that package's launch activity and stops
 * itself.
 */
package com.didichuxing.supervise.restart;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class KillSelfService extends Service {
    /**
     * Static and overwritten on every start; 2000 ms is used when the "Delayed" extra is missing.
     */
    private static long stopDelayed = 2000;
    private Handler handler = new Handler();
    private String packageName;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopDelayed=intent.getLongExtra("Delayed",2000);
        packageName=intent.getStringExtra("PackageName");
        /**
         * 延迟后重新启动指定的应用，并停止本服务
         */
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The package name is read when the delay ends, so a later start before then
                // changes which app is launched.
                Intent launchIntent = getPackageManager().
                        getLaunchIntentForPackage(packageName);
                startActivity(launchIntent);   //重启APP
                stopSelf();
            }
        }, stopDelayed);

        // Restarted after being killed, the service gets its intent again, not null.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
