// Stand-in for the host framework's launcher (not to be had): starts an Apache Felix OSGi framework
// with the app's activator as a system-bundle activator and installs the named asset bundles.
package com.didichuxing.swarm.launcher;

import android.app.Application;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SwarmLauncher {

    private static final SwarmLauncher INSTANCE = new SwarmLauncher();

    private Framework framework;

    public static SwarmLauncher getInstance() {
        return INSTANCE;
    }

    public void launch(Application app, BundleActivator activator, String[] assetBundles) {
        Map<String, Object> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, new File(app.getCacheDir(), "swarm").getAbsolutePath());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put("felix.systembundle.activators", Collections.singletonList(activator));
        try {
            if (framework != null) {
                framework.stop();
                framework.waitForStop(0);
            }
            framework = new Felix(config);
            framework.start();
            for (String name : assetBundles) {
                framework.getBundleContext().installBundle(name, app.getAssets().open(name)).start();
            }
        } catch (BundleException | IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public Framework getFramework() {
        return framework;
    }
}
