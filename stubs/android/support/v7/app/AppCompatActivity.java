// Stand-in for the support library's AppCompatActivity: a framework Activity whose support
// action bar is the framework action bar (a Toolbar set through setActionBar).
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
    private AppCompatDelegate mDelegate;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar, or null when the activity has none. */
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    public AppCompatDelegate getDelegate() {
        if (mDelegate == null) mDelegate = new AppCompatDelegate(this);
        return mDelegate;
    }

    /** Runs once the activity and its fragments have resumed. */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        onResumeFragments();
    }

    protected void onResumeFragments() {
    }
}
