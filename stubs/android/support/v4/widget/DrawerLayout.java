// Stand-in for the support library's DrawerLayout: a FrameLayout whose children with a left or
// right (start or end) layout_gravity are drawers, shown over the content when opened and hidden
// when closed.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private DrawerListener mListener;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Drawers start closed.
        if (drawerGravity(child) != 0) child.setVisibility(View.INVISIBLE);
    }

    /** Gravity.LEFT or Gravity.RIGHT for a drawer child, 0 for content. */
    private int drawerGravity(View child) {
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        // A child without layout_gravity is content.
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) return 0;
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                & (Gravity.LEFT | Gravity.RIGHT);
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                & (Gravity.LEFT | Gravity.RIGHT);
        for (int i = 0; i < getChildCount(); i++) {
            if (side != 0 && drawerGravity(getChildAt(i)) == side) return getChildAt(i);
        }
        throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
    }

    public void openDrawer(View drawerView) {
        if (isDrawerOpen(drawerView)) return;
        drawerView.setVisibility(View.VISIBLE);
        drawerView.bringToFront();
        if (mListener != null) {
            mListener.onDrawerSlide(drawerView, 1f);
            mListener.onDrawerOpened(drawerView);
        }
    }

    public void openDrawer(int gravity) {
        openDrawer(findDrawer(gravity));
    }

    public void closeDrawer(View drawerView) {
        if (!isDrawerOpen(drawerView)) return;
        drawerView.setVisibility(View.INVISIBLE);
        if (mListener != null) {
            mListener.onDrawerSlide(drawerView, 0f);
            mListener.onDrawerClosed(drawerView);
        }
    }

    public void closeDrawer(int gravity) {
        closeDrawer(findDrawer(gravity));
    }

    public boolean isDrawerOpen(View drawerView) {
        return drawerView.getVisibility() == View.VISIBLE;
    }

    public boolean isDrawerOpen(int gravity) {
        return isDrawerOpen(findDrawer(gravity));
    }

    /** Opening and closing take no time here, so a drawer is visible exactly while open. */
    public boolean isDrawerVisible(int gravity) {
        return isDrawerOpen(gravity);
    }
}
