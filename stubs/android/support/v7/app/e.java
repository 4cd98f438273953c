/*
 * Stand-in for the support library's AppCompatDelegate under its ProGuard name (e): the framework
 * draws vector drawables from resources itself, so the switch needs no work.
 */
package android.support.v7.app;

public abstract class e {
    /** Lets vector drawables be used from resources. */
    public static void a(boolean enabled) {
    }
}
