/*
 * Hosts the runtime permission dialog for PermissionUtils. When resumed, it requests the
 * permissions passed in the launching intent. When the result arrives, it reduces the grant codes
 * to a per-permission boolean array plus an all-granted flag, hands both to
 * PermissionUtils.handleResult and finishes itself.
 */
package com.torlaren.utils.permission;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public final class PermissionReqActivity extends AppCompatActivity {
    /**
     * Intent extra key under which PermissionUtils.handleHeadRequest passes the String[] of
     * permissions to request.
     */
    static final String EXTRA_PERMISSIONS = "extra_permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onResume() {
        super.onResume();
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // Request code 0 is the only code onRequestPermissionsResult acts on.
        requestPermissions(permissions, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            //true=已授权 false=未授权
            boolean[] granteds = new boolean[grantResults.length];
            boolean allGranted = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; ++i) {
                granteds[i] = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                allGranted = (allGranted && granteds[i]);
            }
            // Each granteds entry lines up with the permission at the same index. An empty
            // grantResults (the request was interrupted) counts as not granted.
            PermissionUtils.handleResult(allGranted, granteds);
            finish();
        }
    }
}
