/*
 * Stand-in for the support library's ActionBar under its ProGuard name (a): hands on to the
 * framework ActionBar.
 */
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    /** Shows or hides the home icon. */
    public void a(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    /** Shows or hides the title. */
    public void b(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    public void b() {
        bar.show();
    }

    public void c() {
        bar.hide();
    }

    public boolean d() {
        return bar.isShowing();
    }
}
