/*
 * Stand-in for TedPermission's builder: checks the asked permissions with the context. All
 * granted: the listener's onPermissionGranted(); else the denied message is shown and the
 * listener's onPermissionDenied(denied) is called. It shows no request dialog of its own.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermission {
    private final Context context;
    private PermissionListener listener;
    private int deniedMessage;
    private int rationaleMessage;
    private String[] permissions = new String[0];

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(int deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setRationaleMessage(int rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Checks the permissions and tells the listener. */
    public void check() {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                denied.add(permission);
        }

        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            if (deniedMessage != 0)
                Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
            listener.onPermissionDenied(denied);
        }
    }
}
