/*
 * Stand-in for the support library's AppCompatDelegate under its ProGuard name (e): keeps the
 * vector-drawables switch; the framework draws vector drawables itself.
 */
package android.support.v7.app;

public abstract class e {
    private static boolean vectorsFromResources;

    /** Lets vector drawables be used from resources. */
    public static void a(boolean enabled) {
        vectorsFromResources = enabled;
    }
}
