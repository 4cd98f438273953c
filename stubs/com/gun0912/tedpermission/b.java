/*
 * Stand-in for TedPermission's PermissionListener under its ProGuard name (b).
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface b {
    /** Every asked permission is granted. */
    void a();

    /** These asked permissions are not granted. */
    void a(ArrayList<String> deniedPermissions);
}
