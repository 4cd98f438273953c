/*
 * Stand-in for the support library's AppCompatDelegate: the framework draws vector drawables from
 * resources itself, so the switch needs no work.
 */
package android.support.v7.app;

public abstract class AppCompatDelegate {
    /** Lets vector drawables be used from resources. */
    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
    }
}
