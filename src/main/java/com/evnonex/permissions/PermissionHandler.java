package com.evnonex.permissions;

/**
 * Callback for Permissions.check. onGranted runs only when every requested permission is held.
 */
public abstract class PermissionHandler {

    public abstract void onGranted();
}
