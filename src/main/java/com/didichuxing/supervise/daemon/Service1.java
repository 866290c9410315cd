package com.didichuxing.supervise.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service that asks to be restarted when the system kills it, keeping the process alive.
 */
public class Service1 extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
