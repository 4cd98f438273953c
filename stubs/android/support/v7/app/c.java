/*
 * Stand-in for the support library's AppCompatActivity under its ProGuard name (c): hands on to the
 * framework Activity, its window features and its action bar.
 */
package android.support.v7.app;

import android.app.Activity;

import android.support.v7.widget.Toolbar;

public class c extends Activity {

    /** Asks the window for a feature; call it before onCreate adds content. */
    public boolean c(int featureId) {
        return requestWindowFeature(featureId);
    }

    /** Makes the toolbar this activity's action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar that a(Toolbar) set. */
    public a g() {
        return new a(getActionBar());
    }
}
