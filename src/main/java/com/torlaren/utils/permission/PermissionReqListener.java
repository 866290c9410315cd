/*
 * Callback base for permission requests; both hooks default to no-ops, so callers override only
 * what they need.
 */
package com.torlaren.utils.permission;

public abstract class PermissionReqListener {

    public void onAllGranted() {
    }

    public void onNotAllGranted(boolean[] granteds) {
    }
}
