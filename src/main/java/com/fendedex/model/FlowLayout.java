/*
 * Lays out visible children in lines along the orientation read from LayoutConfiguration, starting
 * a new line when the next child would pass the space left. onMeasure and onLayout run the same
 * wrapping walk and must stay in step: onMeasure adds up line thicknesses and keeps the longest
 * line to size the view, and onLayout repeats the walk with the final bounds to place each child.
 * A child's length along its line is its measured size times cellsize. In right-to-left direction
 * each x position is mirrored inside the padded width.
 */
package com.fendedex.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Lays its children out in rows (or columns when vertical), starting a new one when the next child
 * does not fit. setCellsize makes every child span that many cells of a column (row) width.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Source of orientation and layout direction, read again on every measure and layout pass.
     */
    private final LayoutConfiguration config;
    private int cellsize = 1;

    public FlowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        config = new LayoutConfiguration(context, attributeSet);
    }

    /**
     * Both the measured size and the positions depend on cellsize, so a full layout pass is
     * requested.
     */
    public void setCellsize(int cellsize) {
        this.cellsize = cellsize;
        requestLayout();
    }

    private boolean horizontal() {
        return config.getOrientation() == LinearLayout.HORIZONTAL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        boolean horizontal = horizontal();
        // Space along a line: the padded width for horizontal lines, the padded height for
        // vertical ones.
        int lineLimit = horizontal ? width : height;
        if ((horizontal ? MeasureSpec.getMode(widthMeasureSpec) : MeasureSpec.getMode(heightMeasureSpec)) == MeasureSpec.UNSPECIFIED) {
            // With no bound from the parent, the break test never passes, so every child stays on
            // a single line.
            lineLimit = Integer.MAX_VALUE;
        }
        int lineLength = 0;
        int lineThickness = 0;
        int total = 0;
        int longest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The padded space is clamped at 0 so that padding larger than the given size does not
            // make a negative spec.
            measureChild(child, MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.AT_MOST));
            int length = (horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight()) * cellsize;
            int thickness = horizontal ? child.getMeasuredHeight() : child.getMeasuredWidth();
            // A line breaks only if it already holds a child, so a child longer than the limit
            // still gets a line of its own. Example: limit 300, lengths 120, 120, 120 gives 240 on
            // the first line, then 360 > 300 moves the third child to a second line.
            if (lineLength > 0 && lineLength + length > lineLimit) {
                total += lineThickness;
                longest = Math.max(longest, lineLength);
                lineLength = 0;
                lineThickness = 0;
            }
            lineLength += length;
            lineThickness = Math.max(lineThickness, thickness);
        }
        // The loop only adds lines it closed, so the last, still open line is added here.
        total += lineThickness;
        longest = Math.max(longest, lineLength);
        int w = (horizontal ? longest : total) + getPaddingLeft() + getPaddingRight();
        int h = (horizontal ? total : longest) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean horizontal = horizontal();
        boolean rtl = config.getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int width = r - l - getPaddingLeft() - getPaddingRight();
        // Here the limit comes from the bounds actually given, with no unbounded case as in
        // onMeasure.
        int lineLimit = horizontal ? width : b - t - getPaddingTop() - getPaddingBottom();
        int lineLength = 0;
        int lineOffset = 0;
        int lineThickness = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            int length = (horizontal ? cw : ch) * cellsize;
            // Same break rule as onMeasure, so children land where the measured size allowed for
            // them.
            if (lineLength > 0 && lineLength + length > lineLimit) {
                lineOffset += lineThickness;
                lineLength = 0;
                lineThickness = 0;
            }
            int x = horizontal ? lineLength : lineOffset;
            int y = horizontal ? lineOffset : lineLength;
            if (rtl) {
                // Mirrors the start within the padded width. Example: width 400, x 0, length 120
                // gives x 280.
                x = width - x - (horizontal ? length : cw);
            }
            // Along the line the child gets its cellsize-scaled length; across the line it keeps
            // its measured size.
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + (horizontal ? length : cw),
                    getPaddingTop() + y + (horizontal ? ch : length));
            lineLength += length;
            lineThickness = Math.max(lineThickness, horizontal ? ch : cw);
        }
    }
}
