package com.didichuxing.supervise.daemon;

import android.app.Application;
import android.content.Intent;

/**
 * Keeps the process alive through the sticky {@link Service1}.
 */
public class DaemonHelper {

    private static final DaemonHelper INSTANCE = new DaemonHelper();

    public static DaemonHelper getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        app.startService(new Intent(app, Service1.class));
    }
}
