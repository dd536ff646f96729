/*
 * Adds uniform gaps between the cells of a grid-laid RecyclerView and paints them in one color.
 * getItemOffsets reserves the space: spacing below every item, and spacing to the left of
 * single-span items outside the first column. onDraw then walks the attached children, fills a
 * horizontal strip under each one and fills a vertical strip in the reserved left gap of the same
 * items. Both paths cast the layout manager to GridLayoutManager and ask its SpanSizeLookup for
 * span size and column index. Offsets use the span count passed to the constructor, while drawing
 * reads the span count from the layout manager.
 */
package com.mibelor.fortnite.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mibelor.fortnite.util.Logger;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;
    private Paint paint;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // The cast means this decoration works only with a GridLayoutManager; any other layout
        // manager throws ClassCastException here.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = ((GridLayoutManager)parent.getLayoutManager()).getSpanSizeLookup();
        int spanSize = spanSizeLookup.getSpanSize(position);
        int spanIndex = spanSizeLookup.getSpanIndex(position, spanCount);
        Logger.log("SpaceItemDecoration", "spanIndex:" + spanIndex);
        // Only single-span items outside the first column get a left gap. With 3 spans, items at
        // span index 1 and 2 get spacing on the left, and index 0 keeps 0.
        if (spanSize==1) {
            if (spanIndex != 0) {
                outRect.left = spacing;
            }
        }
        // Every item gets spacing below, including items in the last row.
        outRect.bottom = spacing;
    }

    /**
     * spanColor is the fill color of every gap strip that onDraw paints.
     */
    public GridSpacingDecoration(int spacing, int spanCount, int spanColor) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(spanColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawDividers(c, parent);
    }

    private void drawDividers(Canvas c, RecyclerView parent) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = layoutManager.getSpanCount();
        GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
        //画横向间距（item之间的横向分割线）
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int spanSize = spanSizeLookup.getSpanSize(i);
            int spanIndex = spanSizeLookup.getSpanIndex(i, spanCount);
            // The horizontal strip is skipped for the last spanCount/spanSize adapter positions.
            // For example, 10 items in 2 spans of size 1 gives 10 - 2 = 8, so i from 0 to 7 get a
            // strip.
            if (i<parent.getAdapter().getItemCount() -(spanCount/spanSize)) {
                Logger.log("SpaceItemDecoration", "childCount-spanCount/spanSize)="+(childCount-spanCount/spanSize));
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + spacing;
                int left = child.getPaddingLeft() + params.leftMargin;
                int right = left+child.getMeasuredWidth()*(i+1);
                c.drawRect(left, top, right+spacing*i, bottom, paint);
            }

            Logger.log("SpaceItemDecoration", "spanIndex:" + spanIndex);
            if (spanSize == 1) {
                if (spanIndex != 0 ) {
                    int top = child.getTop();
                    int bottom = top + child.getMeasuredHeight();
                    // The vertical strip sits in the left gap that getItemOffsets reserved and
                    // spans the child's measured height.
                    int left = child.getLeft() - params.leftMargin - spacing;
                    c.drawRect(left, top, left+spacing, bottom, paint);
                }
            }
        }
    }


}
