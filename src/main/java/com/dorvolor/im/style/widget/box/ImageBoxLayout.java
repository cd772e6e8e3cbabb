/*
 * Shows one ImageView per list item in a grid and has the adapter load each one. setImageList
 * rebuilds the children, onMeasure gives every cell the same size and sets the height from the row
 * count, and onLayout places the cells. The first time a child is placed, or when the layout's
 * bounds change, onLayout asks the adapter to bind its image at the cell size. A click hands the
 * adapter the tapped view, the whole list and its index. The tag is set even with no adapter, so
 * the adapter must be set before the list for the first bind to happen.
 */
package com.dorvolor.im.style.widget.box;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.image.ImageAdapter;

/**
 * Images in a grid of three columns (two for four images); a single image takes the size its
 * adapter gives, within the layout's width.
 */
public class ImageBoxLayout extends ViewGroup {
    /**
     * Gap between cells in both directions, 4 dp.
     */
    private final int spacing;
    private final List<Object> images = new ArrayList<>();
    private ImageAdapter<Object> adapter;
    private int cellWidth;
    private int cellHeight;

    public ImageBoxLayout(Context context) {
        this(context, null);
    }

    public ImageBoxLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageBoxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = (int) (4 * getResources().getDisplayMetrics().density);
    }

    @SuppressWarnings("unchecked")
    public void setImageLoader(ImageAdapter<?> adapter) {
        this.adapter = (ImageAdapter<Object>) adapter;
    }

    public void setImageList(List<?> list) {
        images.clear();
        // A copy is held, so later changes to the caller's list are not seen until the list is set
        // again.
        images.addAll(list);
        removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int index = i;
            // index is a per-item copy of i for the lambda; images is read at click time.
            imageView.setOnClickListener(v -> {
                if (adapter != null) {
                    adapter.bindImageList(imageView, images, index);
                }
            });
            addView(imageView);
        }
        // An empty list hides the view, and onMeasure then gives it no height.
        setVisibility(images.isEmpty() ? GONE : VISIBLE);
        requestLayout();
    }

    private int columns() {
        // Four images make a 2 by 2 square; every other count, one included, uses three columns
        // when the rows are counted.
        return images.size() == 4 ? 2 : 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = images.size();
        if (count == 0) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), 0);
            return;
        }
        if (count == 1 && adapter != null) {
            int itemWidth = adapter.getItemWidth(images.get(0), 0);
            int itemHeight = adapter.getItemHeight(images.get(0), 0);
            cellWidth = itemWidth > 0 ? Math.min(itemWidth, width) : width;
            // Keeps the item's aspect ratio at the clamped width, multiplying in long so the
            // product cannot overflow: an 800 by 600 item in 400 px of room becomes 400 by 300.
            // With no positive width from the adapter, the cell is a square of the full width.
            cellHeight = itemWidth > 0 ? (int) ((long) itemHeight * cellWidth / itemWidth) : cellWidth;
        } else {
            // Grid cells are a third of the width less two gaps, even with two columns, so four
            // images leave the third column empty.
            cellWidth = (width - spacing * 2) / 3;
            cellHeight = cellWidth;
        }
        // Rounds up: 5 images in 3 columns need 2 rows.
        int rows = (count + columns() - 1) / columns();
        int height = rows * cellHeight + (rows - 1) * spacing + getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i % columns) * (cellWidth + spacing);
            int top = getPaddingTop() + (i / columns) * (cellHeight + spacing);
            child.layout(left, top, left + cellWidth, top + cellHeight);
            // Binding is keyed by the tag: children made by setImageList start untagged and are
            // bound once, then again only when the layout's bounds change.
            if (changed || child.getTag() == null) {
                child.setTag(images.get(i));
                if (adapter != null) {
                    adapter.bindImage((ImageView) child, images.get(i), i, cellWidth, cellHeight);
                }
            }
        }
    }
}
