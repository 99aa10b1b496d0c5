// Stand-in for the support library's GridLayoutManager: lays a RecyclerView's items out in rows
// of spanCount cells of equal width.
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

public class GridLayoutManager extends LinearLayoutManager {
    private final int mSpanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        if (spanCount < 1) throw new IllegalArgumentException("Span count should be at least 1");
        mSpanCount = spanCount;
    }

    @Override
    int spans() {
        return mSpanCount;
    }

    @Override
    boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /** The item's column. */
        public int getSpanIndex() {
            return mSpanIndex;
        }
    }
}
