/*
 * Checks the server for a newer build, downloads it in the background and prompts the user to
 * install it. checkUpgrade sends an UpgradeReq carrying the installed version code. A newer
 * response on Wi-Fi starts a download. A successful download whose package name and signatures
 * match the installed app leads to showUpgradeDialog, which posts its work to the UI thread. One
 * dialog field is shared across prompts, so a prompt arriving while one is showing is dropped.
 */
package com.didichuxing.supervise.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.torlaren.downup.downloads.DownloadRequest;
import com.torlaren.downup.trans.TransRequest;
import com.torlaren.logging.FLog;
import com.torlaren.popup.dialog.UpgradeDialog;
import com.torlaren.utils.AppUtil;
import com.torlaren.utils.UiThreadHandler;
import com.torlaren.vgt.KopBaseConfig;
import com.torlaren.vgt.util.JsonUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.supervise.R;
import com.didichuxing.supervise.network.NetworkState;
import com.didichuxing.supervise.network.NetworkUtil;
import com.didichuxing.supervise.sdk.omega.OmegaHelper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpgradeManager {
    private static volatile UpgradeManager instance;

    public static UpgradeManager getInstance() {
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager();
                }
            }
        }
        return instance;
    }

    private UpgradeManager() {
    }

    public void checkUpgrade(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The upgrade_config toggle is only logged; the check runs whatever it holds.
        String configValue = JsonUtil.jsonFromObject(Apollo.getToggle("upgrade_config"));
        FLog.i(configValue);

        doCheck(activity);
    }

    private void doCheck(final Activity activity) {
        UpgradeReq req = new UpgradeReq(new Response.Listener<UpgradeResp>() {
            @Override
            public void onResponse(UpgradeResp resp) {
                // The response arrives asynchronously, so the activity may have finished
                // meanwhile; in that case nothing further happens.
                if (activity.isFinishing()) {
                    return;
                }

                int currentVersionCode = AppUtil.getVersionCode(activity);
                // Downloads only a strictly newer build, and only on Wi-Fi. For example, installed
                // 40 with a response of 41 on Wi-Fi downloads; the same response on a mobile
                // network, or a response of 40, does nothing.
                if (resp != null && resp.versionCode > currentVersionCode &&
                        NetworkUtil.getNetWorkType(activity) == NetworkState.NETWORK_TYPE_WIFI) {
                    backgroundDownload(activity, resp);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request failures are only logged, and no prompt follows.
                FLog.e(error.getMessage());
            }
        }, new KopBaseConfig());
        // The installed version code, converted to text, is set before send.
        req.currentCode = String.valueOf(AppUtil.getVersionCode(activity));
        req.send();
    }

    private void backgroundDownload(final Activity activity, final UpgradeResp upgradeResp) {
        final DownloadRequest req = new DownloadRequest(activity, upgradeResp.apkUrl);
        // Size and progress callbacks have empty bodies; only the final result drives the flow.
        req.setProgressListener(new TransRequest.ProgressListener() {
            @Override
            public void notifyTooLarge(long size, TransRequest.AllowLargeFileListener listener) {}

            @Override
            public void updateProgress(long sofar, long total) {

            }

            @Override
            public void updateResult(boolean success) {
                // A failed download ends silently. A finished one is shown only if it passes the
                // package check, using the path the request holds in mFileName.
                if (success) {
                    if (!isSignedAsInstalledApp(activity, req.mFileName)) {
                        FLog.e("downloaded package does not match installed app");
                        return;
                    }
                    showUpgradeDialog(activity, upgradeResp, req.mFileName);
                }
            }
        });
        req.send();
    }

    /**
     * Accepts the APK only if it parses, declares this app's package name and carries a non-empty
     * signature set equal to the installed app's. Comparing as sets ignores order and duplicates.
     * Any exception counts as a mismatch.
     */
    private static boolean isSignedAsInstalledApp(Context context, String apkFileName) {
        if (context == null || TextUtils.isEmpty(apkFileName)) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFileName, PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            FLog.e(e.getMessage());
            return false;
        }
    }

    /**
     * Reused while it shows; a later prompt makes a new one for its own activity and APK.
     */
    private UpgradeDialog dialog;

    private void showUpgradeDialog(final Activity activity, final UpgradeResp upgradeResp, final String apkFileName) {
        // Re-checks the guards because the download finishes long after doCheck ran.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(apkFileName)) {
            return;
        }

        // Dialog creation, setup and show all run through UiThreadHandler on the UI thread.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog == null || !dialog.isShowing()) {
                    // The listener captures this call's activity and APK path.
                    dialog = new UpgradeDialog(activity, new UpgradeDialog.OnClickListener() {
                        @Override
                        public void onClick(UpgradeDialog.ItemType itemType) {
                            // Only CONFIRM is handled; any other item does nothing here and leaves
                            // the APK in place.
                            switch (itemType) {
                                case CONFIRM:
                                    try {
                                        OmegaHelper.silentupTrackEvent();
                                        Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);

                                        Uri data;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            data = FileProvider.getUriForFile(activity, "com.didichuxing.supervise.provider", new File(apkFileName));
                                        } else {
                                            data = Uri.fromFile(new File(apkFileName));
                                        }
                                        install.setDataAndType(data, "application/vnd.android.package-archive");
                                        activity.startActivity(install);
                                    } catch (Exception e) {
                                        // Failures to build the URI or start the installer are
                                        // only logged.
                                        FLog.e(e.getMessage());
                                    }
                                    break;
                            }
                        }
                    });
                }

                // A dialog that is already showing keeps its activity, APK and text, and this
                // prompt is dropped.
                if (dialog.isShowing()) {
                    return;
                }

                dialog.setTitle(R.string.version_update);
                dialog.setContent(upgradeResp.content);
                // forceUpdate is passed straight through from the server response.
                dialog.forceUpdate(upgradeResp.forceUpdate);

                try {
                    // Checked again because the activity can finish between the post and this run.
                    // Exceptions from show are swallowed, so the prompt simply does not appear.
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
