package com.didichuxing.supervise.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.MotionEvent;

import com.didi.one.login.LoginTest;
import com.didichuxing.supervise.AppTest;
import com.didichuxing.supervise.R;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.torlaren.downup.trans.TransThread;
import com.torlaren.popup.dialog.UpgradeDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The upgrade as the app runs it: the authentication event after login makes SuperviseActivity
 * call UpgradeManager, which asks the stand-in gateway for the newest version, downloads the APK
 * from the stand-in's APK host and offers it in the dialog when it is signed like the installed app.
 */
@Config(shadows = ShadowStrictJarFile.class)
public class UpgradeTest extends AppTest {

    private static final String DRIVER = "13800000002";
    private static final String APP_KEY = "app";
    private static final String OTHER_KEY = "other";
    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The stand-in lives as long as the JVM: the version checks of earlier tests are left aside. */
    private int mEarlierChecks;

    @Before
    public void onWifiWithTheAppSignedByItsKey() throws Exception {
        ReflectionHelpers.setStaticField(UpgradeManager.class, "instance", null);
        ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000);
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1000, 1000, 1000);
        grantStartPermissions();
        connect(ConnectivityManager.TYPE_WIFI, 0, null);
        installedFrom(apk(APP_KEY, 1));
        server.gateway().cutDownloads(false);
        mEarlierChecks = server.gateway().versionChecks().size();
    }

    /** The installed version goes out; a newest version not newer, or no wifi, downloads nothing. */
    @Test
    public void nothingIsDownloadedWhenTheNewestIsNotNewerOrTheNetworkIsNotWifi() throws Exception {
        server.gateway().setApk(Files.readAllBytes(apk(APP_KEY, 2).toPath()));
        server.gateway().setVersion(2, "2.0", "Newer.", false);
        connect(ConnectivityManager.TYPE_MOBILE, 0, null);
        launchAs(DRIVER, LoginHelper.TYPE_DRIVER);
        awaitVersionChecks(1);

        connect(ConnectivityManager.TYPE_WIFI, 0, null);
        server.gateway().setVersion(1, "1.0", "Same.", false);
        SuperviseActivity.sentLoginSuccessBroadcast();
        awaitVersionChecks(2);

        assertEquals(Arrays.asList("1", "1"), versionChecks());
        assertEquals(Collections.emptyList(), downloads());
        assertNull(upgradeDialog());
    }

    /** An APK of the app signed with another key is refused; one signed with the app's key is offered. */
    @Test
    public void onlyAnApkSignedWithTheInstalledAppsKeyIsOffered() throws Exception {
        server.gateway().setApk(Files.readAllBytes(apk(OTHER_KEY, 2).toPath()));
        server.gateway().setVersion(2, "2.0", "Newer.", false);
        launchAs(DRIVER, LoginHelper.TYPE_DRIVER);
        awaitVersionChecks(1);
        assertEquals(1, downloads().size());
        assertNull(upgradeDialog());

        server.gateway().setApk(Files.readAllBytes(apk(APP_KEY, 2).toPath()));
        SuperviseActivity.sentLoginSuccessBroadcast();
        awaitVersionChecks(2);
        assertNotNull(upgradeDialog());
    }

    /**
     * A newer version's APK comes from the APK host into the download folder; the
     * dialog shows the title and notes; confirm starts the installer on the provider's URI of the
     * file; a touch outside closes it unless the update is forced.
     */
    @Test
    public void theNewerApkIsDownloadedAndTheDialogInstallsItThroughTheProvider() throws Exception {
        byte[] served = Files.readAllBytes(apk(APP_KEY, 2).toPath());
        server.gateway().setApk(served);
        server.gateway().setVersion(2, "2.0", "Faster task list.", false);
        launchAs(DRIVER, LoginHelper.TYPE_DRIVER);
        awaitVersionChecks(1);
        assertEquals(1, downloads().size());
        assertArrayEquals(served, Files.readAllBytes(downloads().get(0).toPath()));

        UpgradeDialog dialog = upgradeDialog();
        assertEquals(app.getString(R.string.version_update), text(dialog.getWindow().getDecorView(), R.id.popup_dia_title));
        assertEquals("Faster task list.", text(dialog.getWindow().getDecorView(), R.id.popup_dia_content));
        dialog.findViewById(R.id.popup_dia_confirm).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.didichuxing.supervise.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(served, in.readAllBytes());
        }
        touchOutside(dialog);
        assertFalse(dialog.isShowing());

        server.gateway().setVersion(2, "2.0", "Required fix.", true);
        SuperviseActivity.sentLoginSuccessBroadcast();
        awaitVersionChecks(2);
        dialog = upgradeDialog();
        assertEquals("Required fix.", text(dialog.getWindow().getDecorView(), R.id.popup_dia_content));
        touchOutside(dialog);
        assertTrue(dialog.isShowing());
    }

    /** A closed activity checks no more; the check of the one after it offers a dialog of its own. */
    @Test
    public void aLaterActivitysCheckOffersItsOwnDialogAndAClosedOneChecksNoMore() throws Exception {
        server.gateway().setApk(Files.readAllBytes(apk(APP_KEY, 2).toPath()));
        server.gateway().setVersion(2, "2.0", "Newer.", false);
        ActivityController<SuperviseActivity> first = launchAs(DRIVER, LoginHelper.TYPE_DRIVER);
        awaitVersionChecks(1);
        touchOutside(upgradeDialog());
        first.pause().stop().destroy();

        SuperviseActivity second = launchAs(DRIVER, LoginHelper.TYPE_DRIVER).get();
        awaitVersionChecks(2);
        assertSame(second, ((ContextWrapper) upgradeDialog().getContext()).getBaseContext());
    }

    /** Logging in on the login page raises the authentication event, and the check runs once. */
    @Test
    public void loggingInChecksForAnUpgradeOnce() throws Exception {
        server.gateway().setVersion(1, "1.0", "Same.", false);
        SuperviseActivity activity = launch().get();
        assertEquals(Collections.emptyList(), versionChecks());

        LoginTest.loginBySms(activity, server, "13800000081", "secret81");
        awaitVersionChecks(1);
        idle();
        assertEquals(Arrays.asList("1"), versionChecks());
    }

    /** A download the APK host cuts short leaves no file and shows no dialog. */
    @Test
    public void aCutDownloadShowsNoDialog() throws Exception {
        server.gateway().setApk(Files.readAllBytes(apk(APP_KEY, 2).toPath()));
        server.gateway().setVersion(2, "2.0", "Newer.", false);
        server.gateway().cutDownloads(true);
        launchAs(DRIVER, LoginHelper.TYPE_DRIVER);
        awaitVersionChecks(1);

        assertEquals(Collections.emptyList(), downloads());
        assertNull(upgradeDialog());
    }

    // -- helpers ----------------------------------------------------------------------------------

    /**
     * An APK of the app's package made as a build makes one: Debian's aapt packs its manifest and
     * the JDK's jarsigner signs it with the named key (made by keytool on first use).
     */
    private File apk(String key, int versionCode) throws Exception {
        File dir = new File(tmp.getRoot(), key + versionCode);
        dir.mkdirs();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + app.getPackageName() + "\" android:versionCode=\"" + versionCode + "\">"
                + "<uses-sdk android:minSdkVersion=\"16\" android:targetSdkVersion=\"28\" /><application /></manifest>")
                .getBytes(StandardCharsets.UTF_8));
        File apk = new File(dir, "supervise.apk");
        run("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK_RES, "-F", apk.getPath());
        String jdk = System.getProperty("java.home") + "/bin/";
        File keystore = new File(tmp.getRoot(), key + ".jks");
        if (!keystore.exists()) {
            run(jdk + "keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "password",
                    "-keypass", "password", "-alias", key, "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "365", "-dname", "CN=" + key);
        }
        run(jdk + "jarsigner", "-keystore", keystore.getPath(), "-storepass", "password", apk.getPath(), key);
        return apk;
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(String.join(" ", command) + "\n" + output, 0, process.waitFor());
    }

    /** The installed app carries the signatures of the APK it was installed from. */
    private void installedFrom(File apk) {
        PackageManager pm = app.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
                PackageManager.GET_SIGNATURES | PackageManager.GET_SIGNING_CERTIFICATES);
        PackageInfo installed = shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName());
        installed.signatures = archive.signatures;
        installed.signingInfo = archive.signingInfo;
    }

    /**
     * Runs the main thread until the stand-in has answered the count of version checks and a
     * download that follows, if any, has ended and its outcome reached the main thread.
     */
    private void awaitVersionChecks(int count) {
        assertTrue(idleUntil(() -> versionChecks().size() >= count));
        assertEquals(count, versionChecks().size());
        idle();
        assertTrue("download still running", idleUntil(() -> !transferRunning()));
        idle();
    }

    /** The installed version codes that this test's version checks sent. */
    private List<String> versionChecks() {
        List<String> checks = server.gateway().versionChecks();
        return checks.subList(mEarlierChecks, checks.size());
    }

    private static boolean transferRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof TransThread && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** The files in the download folders of internal and external storage. */
    private List<File> downloads() {
        List<File> files = new ArrayList<>();
        for (File root : new File[] {app.getFilesDir(), app.getExternalFilesDir(null)}) {
            File[] list = new File(root, "download").listFiles();
            if (list != null) {
                files.addAll(Arrays.asList(list));
            }
        }
        return files;
    }

    private static UpgradeDialog upgradeDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpgradeDialog && dialog.isShowing()) {
                return (UpgradeDialog) dialog;
            }
        }
        return null;
    }

    private static void touchOutside(Dialog dialog) {
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idle();
    }
}
