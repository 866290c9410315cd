package com.torlaren.downup.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torlaren.downup.trans.TransRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.Gateway;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadRequestTest {

    private static final byte[] APK = new byte[10000];

    static {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) (i * 31);
        }
    }

    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        server.gateway().setApk(APK);
        server.gateway().cutDownloads(false);
    }

    /** Sends the request as UpgradeManager does and waits for updateResult (called on the download thread). */
    private Boolean download(DownloadRequest req) throws InterruptedException {
        final Boolean[] result = new Boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        req.setProgressListener(new TransRequest.ProgressListener() {
            @Override
            public void notifyTooLarge(long size, TransRequest.AllowLargeFileListener listener) {}

            @Override
            public void updateProgress(long sofar, long total) {}

            @Override
            public void updateResult(boolean success) {
                result[0] = success;
                done.countDown();
            }
        });
        req.send();
        assertTrue("no result in time", done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    private Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's StatFs reports no space unless told.
        ShadowStatFs.registerStats(activity.getFilesDir(), 1000, 1000, 1000);
        return activity;
    }

    @Test
    public void theServedBytesEndUpInMFileNameBeforeASuccessfulResult() throws Exception {
        DownloadRequest req = new DownloadRequest(activity(), Gateway.APK_URL);

        assertEquals(Boolean.TRUE, download(req));
        assertNotNull(req.mFileName);
        assertTrue(req.mFileName.endsWith("supervise.apk"));
        assertArrayEquals(APK, Files.readAllBytes(new File(req.mFileName).toPath()));
    }

    @Test
    public void aBodyCutShortFailsAndLeavesNoFile() throws Exception {
        Activity activity = activity();
        server.gateway().cutDownloads(true);
        DownloadRequest req = new DownloadRequest(activity, Gateway.APK_URL);

        assertEquals(Boolean.FALSE, download(req));
        assertNull(req.mFileName);
        File dir = new File(activity.getFilesDir(), "download");
        assertFalse(dir.exists() && dir.list().length > 0);
    }
}
