/*
 * Callback contract for an image grid of items of type T. The grid asks each item's width and
 * height by index, binds each cell's ImageView at its pixel size, and passes the whole list with
 * an index.
 */
package app.adapter.image;

import android.widget.ImageView;

import java.util.List;

/**
 * Loads the images of an image grid (com.dorvolor.im.style.widget.box.ImageBoxLayout).
 */
public interface ImageAdapter<T> {
    /** Loads item into imageView, a cell of width by height pixels. */
    void bindImage(ImageView imageView, T item, int index, int width, int height);

    /** The cell at index was tapped. */
    void bindImageList(ImageView imageView, List<T> imageList, int index);

    /** The size of a grid holding only this item. */
    int getItemHeight(T item, int index);

    int getItemWidth(T item, int index);
}
