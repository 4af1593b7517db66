package com.evnonex.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permission check. The result of a request is not delivered here: the caller checks
 * again in onResume, which runs when the system dialog closes.
 */
public final class Permissions {

    private static final int REQUEST_CODE = 1000;

    /**
     * Calls handler.onGranted() at once when all permissions are held; otherwise requests the
     * missing ones. context must be an Activity. rationale is not shown.
     */
    public static void check(Context context, String[] permissions, String rationale, PermissionHandler handler) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            handler.onGranted();
        } else {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
