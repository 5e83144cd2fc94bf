package com.TalsaVel.LDC.recycleview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Vertical grid that measures every item, so a RecyclerView with a wrap_content height (or inside
 * a ScrollView, which measures without a height limit) is as tall as all its rows and shows them
 * all.
 */
public class FullyGridLayoutManager extends GridLayoutManager {
    private final Rect insets = new Rect();

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        // The RecyclerView's own measuring fills only one screen height; onMeasure below is used
        // instead.
        setAutoMeasureEnabled(false);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        int width = View.MeasureSpec.getSize(widthSpec);
        int spanCount = getSpanCount();
        int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / spanCount;
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        int count = state.getItemCount();
        for (int i = 0; i < count; i++) {
            View view = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            calculateItemDecorationsForChild(view, insets);
            int childWidthSpec = getChildMeasureSpec(columnWidth,
                    insets.left + insets.right + lp.leftMargin + lp.rightMargin, lp.width, false);
            int childHeightSpec = getChildMeasureSpec(0, 0, lp.height, true);
            view.measure(childWidthSpec, childHeightSpec);
            rowHeight = Math.max(rowHeight, view.getMeasuredHeight()
                    + insets.top + insets.bottom + lp.topMargin + lp.bottomMargin);
            recycler.recycleView(view);
            // A row ends after spanCount items, or at the last item.
            if (i % spanCount == spanCount - 1 || i == count - 1) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        setMeasuredDimension(width, View.resolveSize(height, heightSpec));
    }
}
