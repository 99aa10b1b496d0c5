// Stand-in for the support library's LinearLayoutManager: lays a RecyclerView's items out in one
// column (vertical) or one row (horizontal).
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int mOrientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    @Override
    boolean vertical() {
        return mOrientation == VERTICAL;
    }
}
