// Stand-in for the support library's ActionBarDrawerToggle: ties a DrawerLayout's start drawer to
// the toolbar's navigation button, which opens and closes it.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.google.android.spotlightstories.R;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final DrawerLayout mDrawerLayout;
    private final Toolbar mToolbar;
    private final int mOpenDescRes;
    private final int mCloseDescRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mDrawerLayout = drawerLayout;
        mToolbar = toolbar;
        mOpenDescRes = openDrawerContentDescRes;
        mCloseDescRes = closeDrawerContentDescRes;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    private void toggle() {
        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /** Shows the drawer indicator, described by the action it takes. */
    public void syncState() {
        int desc = mDrawerLayout.isDrawerOpen(Gravity.START) ? mCloseDescRes : mOpenDescRes;
        // Always the app's menu icon here; the library draws an animated arrow drawable.
        mToolbar.setNavigationIcon(R.drawable.icon_menu);
        mToolbar.setNavigationContentDescription(desc);
    }

    /**
     * Fixed true here; in the library, a setter can switch this value off.
     */
    public boolean isDrawerIndicatorEnabled() {
        return true;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    /** Handles the home button: true when it toggled the drawer. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            toggle();
            return true;
        }
        return false;
    }

    /**
     * Empty here; the library moves its arrow with slideOffset.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
