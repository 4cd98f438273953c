/*
 * Stand-in for the support library's PopupMenu under its ProGuard name (bc): hands on to the
 * framework PopupMenu.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class bc {
    private final PopupMenu popup;

    public bc(Context context, View anchor) {
        popup = new PopupMenu(context, anchor);
    }

    public Menu a() {
        return popup.getMenu();
    }

    public MenuInflater b() {
        return popup.getMenuInflater();
    }

    public void a(final b listener) {
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return listener.a(item);
            }
        });
    }

    public void c() {
        popup.show();
    }

    /** Told of the item that was picked. */
    public interface b {
        boolean a(MenuItem item);
    }
}
