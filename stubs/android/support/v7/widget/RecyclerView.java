// Stand-in for the support library's RecyclerView: every item of the adapter is a real child
// view, created and bound by the adapter and laid out by the layout manager as a list or a grid.
// Nothing is recycled or scrolled; notifyDataSetChanged binds every item again.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private final List<ItemDecoration> mDecorations = new ArrayList<>();
    private final List<ViewHolder> mHolders = new ArrayList<>();
    private final State mState = new State();
    private final Rect mTmpRect = new Rect();

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) mAdapter.mRecyclerViews.remove(this);
        mAdapter = adapter;
        mHolders.clear();
        if (adapter != null) adapter.mRecyclerViews.add(this);
        bindAll();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * Unlike the support RecyclerView, this never throws for a manager that is already attached to
     * another RecyclerView.
     */
    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        bindAll();
    }

    /** Every item is laid out anyway, so this changes nothing. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addItemDecoration(ItemDecoration decor) {
        mDecorations.add(decor);
        requestLayout();
    }

    /** Creates the missing item views and binds every item, keeping a position's holder. */
    @SuppressWarnings("unchecked")
    private void bindAll() {
        removeAllViews();
        if (mAdapter == null || mLayout == null) return;
        int count = mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int type = mAdapter.getItemViewType(i);
            ViewHolder holder = i < mHolders.size() ? mHolders.get(i) : null;
            if (holder == null || holder.mItemViewType != type) {
                holder = mAdapter.onCreateViewHolder(this, type);
                holder.mItemViewType = type;
                if (i < mHolders.size()) mHolders.set(i, holder); else mHolders.add(holder);
            }
            holder.mPosition = i;
            mAdapter.onBindViewHolder(holder, i);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (!mLayout.checkLayoutParams(lp)) {
                lp = mLayout.generateLayoutParams(lp != null ? lp : generateDefaultLayoutParams());
            }
            ((LayoutParams) lp).mHolder = holder;
            ((LayoutParams) lp).mSpanIndex = i % mLayout.spans();
            addView(holder.itemView, lp);
        }
        while (mHolders.size() > count) mHolders.remove(mHolders.size() - 1);
    }

    /** Lines of spans() items each, one under the other (vertical) or side by side. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = mLayout == null || mLayout.vertical();
        int spans = mLayout == null ? 1 : mLayout.spans();
        int crossSpec = vertical ? widthSpec : heightSpec;
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight()
                : getPaddingTop() + getPaddingBottom();
        int mainPadding = vertical ? getPaddingTop() + getPaddingBottom()
                : getPaddingLeft() + getPaddingRight();
        // The division drops the remainder: with 1000 px across and 3 spans, each cell is 333 and
        // 1 px stays empty, whereas the support GridLayoutManager spreads leftover pixels so that
        // cells are 333 or 334.
        int cell = MeasureSpec.getMode(crossSpec) == MeasureSpec.UNSPECIFIED ? -1
                : Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding) / spans;
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int cellSpec = cell < 0 ? free : MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        int linePos = 0, lineSize = 0, crossPos = 0, maxCross = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect insets = lp.mDecorInsets;
            insets.setEmpty();
            for (ItemDecoration decor : mDecorations) {
                mTmpRect.setEmpty();
                decor.getItemOffsets(mTmpRect, child, this, mState);
                insets.left += mTmpRect.left;
                insets.top += mTmpRect.top;
                insets.right += mTmpRect.right;
                insets.bottom += mTmpRect.bottom;
            }
            int hMargins = lp.leftMargin + lp.rightMargin + insets.left + insets.right;
            int vMargins = lp.topMargin + lp.bottomMargin + insets.top + insets.bottom;
            child.measure(getChildMeasureSpec(vertical ? cellSpec : free, hMargins, lp.width),
                    getChildMeasureSpec(vertical ? free : cellSpec, vMargins, lp.height));
            int outerWidth = child.getMeasuredWidth() + hMargins;
            int outerHeight = child.getMeasuredHeight() + vMargins;
            if (i % spans == 0 && i > 0) {
                linePos += lineSize;
                lineSize = 0;
                crossPos = 0;
            }
            int cross = cell < 0 ? crossPos : (i % spans) * cell;
            lp.mX = vertical ? cross : linePos;
            lp.mY = vertical ? linePos : cross;
            crossPos = cross + (vertical ? outerWidth : outerHeight);
            maxCross = Math.max(maxCross, crossPos);
            lineSize = Math.max(lineSize, vertical ? outerHeight : outerWidth);
        }
        int main = linePos + lineSize + mainPadding;
        int crossSize = maxCross + crossPadding;
        setMeasuredDimension(resolveSize(vertical ? crossSize : main, widthSpec),
                resolveSize(vertical ? main : crossSize, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int x = getPaddingLeft() + lp.mX + lp.leftMargin + lp.mDecorInsets.left;
            int y = getPaddingTop() + lp.mY + lp.topMargin + lp.mDecorInsets.top;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * Here and in generateLayoutParams(AttributeSet) the manager is never asked, and
     * generateLayoutParams(ViewGroup.LayoutParams) falls back to plain LayoutParams; the support
     * RecyclerView asks its layout manager in all three and throws IllegalStateException when it
     * has none.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return mLayout != null ? mLayout.generateLayoutParams(p) : new LayoutParams(p);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> mRecyclerViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /** No id: -1. */
        public long getItemId(int position) {
            return -1;
        }

        /** Views are kept by position here, so ids are not needed to keep them. */
        public void setHasStableIds(boolean hasStableIds) {
        }

        /**
         * Binds at once on the calling thread, while the support RecyclerView only marks its items
         * stale and binds them on its next layout pass.
         */
        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(mRecyclerViews)) view.bindAll();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;

        /**
         * The support ViewHolder throws IllegalArgumentException for a null itemView; this one
         * accepts it.
         */
        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Places items: a vertical or horizontal list of lines of spans() items each. */
    public abstract static class LayoutManager {
        abstract boolean vertical();

        int spans() {
            return 1;
        }

        boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
            return lp instanceof LayoutParams;
        }

        LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
            return new LayoutParams(lp);
        }
    }

    /**
     * Only getItemOffsets exists: decorations are never drawn here, unlike the support
     * ItemDecoration with its onDraw and onDrawOver.
     */
    public abstract static class ItemDecoration {
        /** The space to leave around an item's view; none by default. */
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.setEmpty();
        }
    }

    /** The state of a layout pass, handed to item decorations. */
    public static class State {
    }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder mHolder;
        int mSpanIndex;
        int mX;
        int mY;
        final Rect mDecorInsets = new Rect();

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
        }

        /** The item's position in the adapter, or NO_POSITION when it is not bound. */
        public int getViewLayoutPosition() {
            return mHolder == null ? NO_POSITION : mHolder.mPosition;
        }
    }
}
