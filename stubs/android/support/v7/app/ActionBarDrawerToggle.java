// Stand-in for the support library's ActionBarDrawerToggle: ties a DrawerLayout's start drawer to
// the toolbar's navigation button, or to the action bar's home button, which opens and closes it.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Activity mActivity;
    private final DrawerLayout mDrawerLayout;
    private final Toolbar mToolbar;
    private final int mOpenDescRes;
    private final int mCloseDescRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this(activity, drawerLayout, null, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mActivity = activity;
        mDrawerLayout = drawerLayout;
        mToolbar = toolbar;
        mOpenDescRes = openDrawerContentDescRes;
        mCloseDescRes = closeDrawerContentDescRes;
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }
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
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(new MenuIcon(mActivity));
            mToolbar.setNavigationContentDescription(desc);
        } else if (mActivity.getActionBar() != null) {
            mActivity.getActionBar().setDisplayHomeAsUpEnabled(true);
            mActivity.getActionBar().setHomeAsUpIndicator(new MenuIcon(mActivity));
            mActivity.getActionBar().setHomeActionContentDescription(desc);
        }
    }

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

    /** The drawer indicator: three bars. */
    private static class MenuIcon extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mSize;

        MenuIcon(Activity activity) {
            mPaint.setColor(0xFFFFFFFF);
            mSize = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float bar = b.height() / 9f;
            for (int i = 0; i < 3; i++) {
                float top = b.top + bar * (2 + 2 * i);
                canvas.drawRect(b.left + bar * 1.5f, top, b.right - bar * 1.5f, top + bar, mPaint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return mSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSize;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
