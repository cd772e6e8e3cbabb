// Stand-in for BigImageViewPager (cc.shinichi.library, image preview pager): collects the preview settings and opens the preview screen.
package cc.shinichi.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import cc.shinichi.library.bean.ImageInfo;
import cc.shinichi.library.view.ImagePreviewActivity;
import cc.shinichi.library.view.listener.OnBigImageLongClickListener;

public class ImagePreview {
    public enum LoadStrategy {
        /** thumbnail first, then the original */
        Default,
        AlwaysOrigin,
        AlwaysThumb,
        /** the original on wifi, the thumbnail on mobile data */
        NetworkAuto,
        Auto
    }

    private static final ImagePreview INSTANCE = new ImagePreview();

    private WeakReference<Context> contextRef;
    private List<ImageInfo> imageInfoList = new ArrayList<>();
    private int index;
    private boolean enableClickClose = true;
    private boolean showDownButton = true;
    private LoadStrategy loadStrategy = LoadStrategy.Default;
    private OnBigImageLongClickListener bigImageLongClickListener;

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    public ImagePreview setContext(Context context) {
        contextRef = new WeakReference<>(context);
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public ImagePreview setImageInfoList(List<ImageInfo> list) {
        imageInfoList = new ArrayList<>(list);
        return this;
    }

    /**
     * Previews one image.
     */
    public ImagePreview setImage(String originUrl, String thumbnailUrl) {
        ImageInfo info = new ImageInfo();
        info.setOriginUrl(originUrl);
        info.setThumbnailUrl(thumbnailUrl);
        List<ImageInfo> list = new ArrayList<>();
        list.add(info);
        imageInfoList = list;
        index = 0;
        return this;
    }

    public List<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public ImagePreview setEnableClickClose(boolean enable) {
        enableClickClose = enable;
        return this;
    }

    public boolean isEnableClickClose() {
        return enableClickClose;
    }

    public ImagePreview setShowDownButton(boolean show) {
        showDownButton = show;
        return this;
    }

    public boolean isShowDownButton() {
        return showDownButton;
    }

    public ImagePreview setLoadStrategy(LoadStrategy strategy) {
        loadStrategy = strategy;
        return this;
    }

    public LoadStrategy getLoadStrategy() {
        return loadStrategy;
    }

    public ImagePreview setBigImageLongClickListener(OnBigImageLongClickListener listener) {
        bigImageLongClickListener = listener;
        return this;
    }

    public OnBigImageLongClickListener getBigImageLongClickListener() {
        return bigImageLongClickListener;
    }

    /**
     * No guard here against a second start in quick succession, unlike the library's start, which
     * ignores a call made too soon after the last one; the context, list and index checks match
     * the library's, and the opened screen reads its settings back from this one instance.
     */
    public void start() {
        Context context = contextRef != null ? contextRef.get() : null;
        if (context == null) {
            throw new IllegalArgumentException("You must call 'setContext(Context context)' first!");
        }
        if (imageInfoList == null || imageInfoList.isEmpty()) {
            throw new IllegalArgumentException("Do you forget to call 'setImageInfoList(List<ImageInfo> imageInfoList)' ?");
        }
        if (index < 0 || index >= imageInfoList.size()) {
            index = 0;
        }
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Drops the settings once the preview screen closes, so the next preview starts afresh.
     */
    public void reset() {
        contextRef = null;
        imageInfoList = new ArrayList<>();
        index = 0;
        enableClickClose = true;
        showDownButton = true;
        loadStrategy = LoadStrategy.Default;
        bigImageLongClickListener = null;
    }
}
