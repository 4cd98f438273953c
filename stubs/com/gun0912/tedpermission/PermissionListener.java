/*
 * Stand-in for TedPermission's PermissionListener.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {
    /** Every asked permission is granted. */
    void onPermissionGranted();

    /** These asked permissions are not granted. */
    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
