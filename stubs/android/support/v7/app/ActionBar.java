// Stand-in for the support library's v7 ActionBar: wraps the framework action bar that
// AppCompatActivity.setSupportActionBar installed.
package android.support.v7.app;

import android.graphics.drawable.Drawable;

/**
 * This stub is concrete and forwards each call to the framework bar; the support library's
 * ActionBar is abstract.
 */
public class ActionBar {
    private final android.app.ActionBar mBar;

    ActionBar(android.app.ActionBar bar) {
        mBar = bar;
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        mBar.setDisplayShowHomeEnabled(showHome);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        mBar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setTitle(CharSequence title) {
        mBar.setTitle(title);
    }

    public void setTitle(int resId) {
        mBar.setTitle(resId);
    }

    public void setBackgroundDrawable(Drawable d) {
        mBar.setBackgroundDrawable(d);
    }
}
