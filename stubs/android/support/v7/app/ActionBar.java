/*
 * Stand-in for the support library's ActionBar: hands on to the framework ActionBar.
 */
package android.support.v7.app;

/**
 * Wraps the framework ActionBar and passes each of these calls straight through.
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    public void show() {
        bar.show();
    }

    public void hide() {
        bar.hide();
    }

    public boolean isShowing() {
        return bar.isShowing();
    }
}
