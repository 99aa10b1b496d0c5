// Stand-in for the support library's AppCompatDelegate: gives an activity's support action bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatDelegate {
    private final Activity mActivity;
    private android.app.ActionBar mFrameworkBar;
    private ActionBar mBar;

    AppCompatDelegate(Activity activity) {
        mActivity = activity;
    }

    /** Wraps the activity's current framework action bar; null when it has none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = mActivity.getActionBar();
        if (bar != mFrameworkBar) {
            mFrameworkBar = bar;
            mBar = bar == null ? null : new ActionBar(bar);
        }
        return mBar;
    }
}
