/*
 * Stand-in for TedPermission's builder under its ProGuard name (d): checks the asked permissions
 * with the context. All granted: the listener's a(); else the denied message is shown and the
 * listener's a(denied) is called. It shows no request dialog of its own.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.ArrayList;

public class d {
    private final Context context;
    private b listener;
    private int deniedMessage;
    private int rationaleMessage;
    private String[] permissions = new String[0];

    private d(Context context) {
        this.context = context;
    }

    public static d a(Context context) {
        return new d(context);
    }

    public d a(b listener) {
        this.listener = listener;
        return this;
    }

    public d b(int deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public d a(int rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
        return this;
    }

    public d a(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Checks the permissions and tells the listener. */
    public void b() {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                denied.add(permission);
        }

        if (denied.isEmpty()) {
            listener.a();
        } else {
            if (deniedMessage != 0)
                Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
            listener.a(denied);
        }
    }
}
