// Stand-in for com.werb.permissionschecker.PermissionChecker (PermissionsChecker library): asks the real
// Context through the support library (own code written from the app's callers).
package com.werb.permissionschecker;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * isLackPermissions finds which of the given permissions are not granted yet; requestPermissions
 * then asks the user for exactly those. The answer comes to the Activity's
 * onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
 */
public class PermissionChecker {

    public static final int PERMISSION_REQUEST_CODE = 0;

    private final Activity activity;
    private String[] lacking = new String[0];

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    /** True when at least one of the permissions is not granted. */
    public boolean isLackPermissions(String[] permissions) {
        List<String> missing = new ArrayList<String>();
        if (permissions != null) {
            for (String p : permissions) {
                if (p != null && ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
        }
        lacking = missing.toArray(new String[missing.size()]);
        return lacking.length > 0;
    }

    /** Asks for the permissions the last isLackPermissions call found missing. */
    public void requestPermissions() {
        if (lacking.length > 0) {
            ActivityCompat.requestPermissions(activity, lacking, PERMISSION_REQUEST_CODE);
        }
    }
}
