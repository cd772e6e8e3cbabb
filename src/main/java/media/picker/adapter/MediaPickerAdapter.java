/*
 * Backs a RecyclerView grid of picked media in which each MediaItem's mediaType selects the
 * holder, usually ending with a type-0 add slot. loadItems and removeItem edit the items list and
 * reapply the rule that the add slot appears only below pageThreshold. They then compare page
 * counts before and after to choose a full refresh or targeted notifications. The loader and
 * listeners set here are handed to each holder at creation. The mutators report getMediaType, so
 * callers learn whether images, videos or neither lead the list.
 */
package media.picker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvolor.im.R;

import app.media.grid.ImageLoader;
import app.media.grid.ItemActionListener;
import app.media.grid.ItemClickListener;
import app.media.grid.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据适配器
 *
 * mediaType: 0 = 添加按钮, 1 = 图片, 2 = 视频
 */
public class MediaPickerAdapter extends RecyclerView.Adapter<MediaViewHolder> {

    /**
     * Live backing list. getItems hands out this same instance, so edits made through it skip the
     * notifications below.
     */
    public List<MediaItem> items = new ArrayList<>();

    public LayoutInflater inflater;

    public ImageLoader imageLoader;

    public ItemActionListener stateListener;

    public ItemClickListener<MediaItem> clickListener;

    /**
     * Cells per page, used only to compute page counts, which decide between full and partial
     * refreshes.
     */
    public int pageSize = 3;

    /**
     * Size limit for the add slot: below it a slot is appended, above it a trailing slot is
     * dropped.
     */
    public int pageThreshold = 9;

    /**
     * 插入图片数据项
     */
    public int insertItem(MediaItem item, int position) {
        // ArrayList.add throws IndexOutOfBoundsException for a position outside 0..size. The add
        // slot is not adjusted here.
        items.add(position, item);
        notifyDataSetChanged();
        return getMediaType();
    }

    /**
     * 加载初始图片数据项
     */
    public int loadItems(List<MediaItem> items, boolean isRefresh) {
        if (isRefresh) {
            this.items.clear();
        }

        int size = this.items.size();
        if (size == 0) {
            // First load: with pageThreshold 9, five images become five cells plus an add slot,
            // while nine images or a batch led by a video get none.
            this.items.addAll(items);

            if (items.size() < pageThreshold
                    && (items.isEmpty() || items.get(0).mediaType != 2)) {
                MediaItem addItem = new MediaItem();
                addItem.mediaType = 0;
                this.items.add(addItem);
            }
            notifyDataSetChanged();
        } else {
            // Page count is size divided by pageSize, rounded up; for example, 7 cells with
            // pageSize 3 give 2 + 1 = 3 pages.
            int oldPageCount = (this.items.size() / pageSize)
                    + (this.items.size() % pageSize > 0 ? 1 : 0);

            int startPosition = this.items.size() - 1;
            // New items go in front of the current last cell, which is the add slot when one is
            // present, so the slot stays at the end.
            this.items.addAll(size - 1, items);

            // At exactly pageThreshold cells neither branch runs, so the list is left as it is.
            if (this.items.size() > pageThreshold) {
                MediaItem last = this.items.get(this.items.size() - 1);
                if (last.mediaType == 0) {
                    this.items.remove(this.items.size() - 1);
                }
            } else if (this.items.size() < pageThreshold) {
                MediaItem last = this.items.get(this.items.size() - 1);
                if (last.mediaType != 0) {
                    MediaItem addItem = new MediaItem();
                    addItem.mediaType = 0;
                    this.items.add(addItem);
                }
            }

            // A batch led by a video leaves no add slot and always redraws everything.
            if (items.size() > 0 && items.get(0).mediaType == 2) {
                MediaItem last = this.items.get(this.items.size() - 1);
                if (last.mediaType == 0) {
                    this.items.remove(this.items.size() - 1);
                }
                notifyDataSetChanged();
            } else {
                int newPageCount = (this.items.size() / pageSize)
                        + (this.items.size() % pageSize > 0 ? 1 : 0);

                // Example with pageSize 3: [image, add] plus one image gives three cells and still
                // one page, so cell 1 is marked changed and one cell is reported inserted at 2.
                // [image, image, add] plus one image grows to two pages and redraws everything.
                if (oldPageCount != newPageCount) {
                    notifyDataSetChanged();
                } else {
                    notifyItemChanged(startPosition);
                    notifyItemRangeInserted(size, this.items.size() - size);
                }
            }
        }
        return getMediaType();
    }

    /**
     * 获取全部图片
     */
    public List<MediaItem> getItems() {
        return items;
    }

    /**
     * 获取图片总数
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).mediaType;
    }

    public int getMediaCount() {
        // Counts real media by leaving out a trailing add slot; for example, [image, image, add]
        // gives 2. An add slot anywhere else is counted.
        return items.isEmpty() ? 0 : items.get(items.size() - 1).mediaType == 0
                ? items.size() - 1 : items.size();
    }

    public List<MediaItem> getUploadedItems() {
        // Builds a new list on each call from the non-add items whose isLoaded reports true.
        List<MediaItem> uploadedItems = new ArrayList<>();
        for (MediaItem item : items) {
            if (item.mediaType != 0 && item.isLoaded()) {
                uploadedItems.add(item);
            }
        }
        return uploadedItems;
    }

    public boolean hasNoFailures() {
        // A null or empty list counts as having no failures, and add slots are skipped in the
        // scan.
        if (items == null || items.size() == 0) {
            return true;
        }

        for (MediaItem item : items) {
            if (item.mediaType != 0) {
                if (item.failed) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean allItemsFinished() {
        // Same scan as hasNoFailures but on isFinished, so an empty grid counts as finished.
        if (items == null || items.size() == 0) {
            return true;
        }

        for (MediaItem item : items) {
            if (item.mediaType != 0) {
                if (!item.isFinished()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        holder.bind(holder, position, items.get(position));
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the first parent's context and is reused for every later holder.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // Holders keep the loader and listeners that exist at creation, so setters called later do
        // not reach holders already built.
        if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.item_media_picker_image_layout, parent, false);
            return new ImageViewHolder(itemView, imageLoader, stateListener, clickListener);
        }

        if (viewType == 2) {
            View itemView = inflater.inflate(R.layout.item_media_picker_video_layout, parent, false);
            return new VideoViewHolder(itemView, imageLoader, stateListener, clickListener);
        }

        // Type 0 and any other unrecognized type fall through to the add cell.
        View view = inflater.inflate(R.layout.item_media_picker_add_layout, parent, false);
        return new AddViewHolder(view, imageLoader, stateListener, clickListener);
    }

    public int removeItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            int oldPageCount = (this.items.size() / pageSize)
                    + (this.items.size() % pageSize > 0 ? 1 : 0);

            items.remove(position);

            if (items.isEmpty()) {
                MediaItem addItem = new MediaItem();
                addItem.mediaType = 0;
                items.add(addItem);
                notifyDataSetChanged();
            } else {
                MediaItem last = items.get(items.size() - 1);
                // The add slot comes back only below pageThreshold, and only if the list does not
                // already end with one.
                boolean addSlotAppended = items.size() < pageThreshold && last.mediaType != 0;

                if (addSlotAppended) {
                    MediaItem addItem = new MediaItem();
                    addItem.mediaType = 0;
                    items.add(addItem);
                }

                int newPageCount = (this.items.size() / pageSize)
                        + (this.items.size() % pageSize > 0 ? 1 : 0);

                // Example: nine images (three pages, no slot) minus one leaves eight images plus a
                // new slot, still three pages. So one removal and one insertion at 8 are reported.
                if (oldPageCount != newPageCount) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRemoved(position);
                    if (addSlotAppended) {
                        notifyItemInserted(items.size() - 1);
                    }
                }
            }
            return getMediaType();
        }

        return 0;
    }

    /**
     * 设置图片item接口回调
     */
    public void setClickListener(ItemClickListener<MediaItem> listener) {
        clickListener = listener;
    }

    /**
     * 设置图片加载接口回调
     */
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * 设置图片item状态接口
     */
    public void setStateListener(ItemActionListener listener) {
        stateListener = listener;
    }

    public final int getMediaType() {
        // Decided by the first cell alone: 1 or 2 is returned as is, while an empty list or a
        // leading add slot yields 0.
        if (items.size() >= 1) {
            if (items.get(0).mediaType == 1) {
                return 1;
            } else if (items.get(0).mediaType == 2) {
                return 2;
            }
        }
        return 0;
    }
}
