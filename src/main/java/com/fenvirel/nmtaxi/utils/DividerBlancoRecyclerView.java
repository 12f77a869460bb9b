/*
 * Draws one fixed divider drawable after each visible RecyclerView child and reserves space for
 * it. getItemOffsets adds the drawable's intrinsic height below each item (vertical) or its
 * intrinsic width to the right (horizontal). onDraw then paints the drawable inside that reserved
 * strip, using each child's decorated bounds plus any translation, so dividers follow animated
 * items. The orientation picks both the offset and the drawing path, so the two always agree.
 */
package com.fenvirel.nmtaxi.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvirel.nmtaxi.R;

public class DividerBlancoRecyclerView extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    private Drawable mDivider;

    /**
     * Holds either HORIZONTAL or VERTICAL, because setOrientation rejects any other value, so any
     * non-VERTICAL value in onDraw means horizontal.
     */
    private int mOrientation;

    /**
     * Scratch rectangle reused for every child while drawing, so no new Rect is allocated on each
     * frame.
     */
    private final Rect mBounds = new Rect();

    public DividerBlancoRecyclerView(Context context, int orientation) {

        TypedArray a = context.obtainStyledAttributes(ATTRS);

        mDivider =  context.getResources().getDrawable(R.drawable.linea_separadora_blanca);

        a.recycle();

        // Orientation goes through setOrientation, so an invalid value already fails here with
        // IllegalArgumentException.
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
    }

    public void setDrawable(@NonNull Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        mDivider = drawable;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        // Without a layout manager there are no laid-out children to measure, so nothing is drawn.
        if (parent.getLayoutManager() == null) {
            return;
        }

        if (mOrientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @SuppressLint("NewApi")
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // The save lets the clipRect below be undone by the matching restore, so the clip does not
        // leak into later drawing on this canvas.
        canvas.save();
        final int left;
        final int right;

        // When the list clips to its padding, dividers span only the content width and are clipped
        // to the padded area. Otherwise they run the full width of the RecyclerView.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();

            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // Decorated bounds include the offset added in getItemOffsets, so their bottom edge is
            // the end of the reserved divider strip.
            parent.getDecoratedBoundsWithMargins(child, mBounds);

            // Adding translationY keeps the divider attached to a child that is being animated.
            // For example, bounds bottom 200, translation 10.4 and divider height 2 give bottom
            // 210 and top 208.
            final int bottom = mBounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            final int top = bottom - mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }

        canvas.restore();
    }

    @SuppressLint("NewApi")
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;

        // This mirrors the vertical case, swapping axes: with clipping, dividers span only the
        // padded height.
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();

            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);

            // The divider sits in the strip at the child's right edge, shifted by the rounded
            // horizontal translation.
            final int right = mBounds.right + Math.round(ViewCompat.getTranslationX(child));
            final int left = right - mDivider.getIntrinsicWidth();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }

        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Space is reserved only on the trailing side, so every item, including the last, gets
        // room for one divider. That size matches what onDraw paints.
        if (mOrientation == VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
