package com.torlaren.downup.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torlaren.downup.trans.TransRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// The app's own Application waits for its delegate (the start issue).
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class DownloadRequestTest {

    private static final byte[] APK = new byte[10000];

    static {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) (i * 31);
        }
    }

    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Serves APK with the headers the engine needs, writing only the first {@code written} bytes. */
    private String serve(final int written) {
        server.createContext("/app.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
                exchange.getResponseHeaders().add("Content-Range", "bytes 0-" + (APK.length - 1) + "/" + APK.length);
                exchange.sendResponseHeaders(200, APK.length);
                OutputStream out = exchange.getResponseBody();
                out.write(APK, 0, written);
                out.flush();
                exchange.close();
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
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
        DownloadRequest req = new DownloadRequest(activity(), serve(APK.length));

        assertEquals(Boolean.TRUE, download(req));
        assertNotNull(req.mFileName);
        assertTrue(req.mFileName.endsWith("app.apk"));
        assertArrayEquals(APK, Files.readAllBytes(new File(req.mFileName).toPath()));
    }

    @Test
    public void aBodyCutShortFailsAndLeavesNoFile() throws Exception {
        Activity activity = activity();
        DownloadRequest req = new DownloadRequest(activity, serve(3000));

        assertEquals(Boolean.FALSE, download(req));
        assertNull(req.mFileName);
        File dir = new File(activity.getFilesDir(), "download");
        assertFalse(dir.exists() && dir.list().length > 0);
    }
}
