/*
 * Stand-in for the support library's AppCompatActivity: hands on to the framework Activity, its
 * window features and its action bar.
 */
package android.support.v7.app;

import android.app.Activity;

import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /** Asks the window for a feature; call it before onCreate adds content. */
    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }

    /** Makes the toolbar this activity's action bar. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar that setSupportActionBar set. */
    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }
}
