// Stand-in for BigImageViewPager (cc.shinichi.library, image preview pager): the preview screen, a swipeable row of images loaded through Glide.
package cc.shinichi.library.view;

import androidx.appcompat.app.AppCompatActivity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import cc.shinichi.library.ImagePreview;
import cc.shinichi.library.bean.ImageInfo;
import cc.shinichi.library.view.listener.OnBigImageLongClickListener;

public class ImagePreviewActivity extends AppCompatActivity {
    private List<ImageInfo> mImages;
    private TextView mIndicator;
    private LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImagePreview preview = ImagePreview.getInstance();
        mImages = preview.getImageInfoList();
        if (mImages == null || mImages.isEmpty()) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        RecyclerView pager = new RecyclerView(this);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(mLayoutManager);
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.setAdapter(new PageAdapter(preview));
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) updateIndicator();
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mIndicator = new TextView(this);
        mIndicator.setTextColor(Color.WHITE);
        mIndicator.setTextSize(16);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = dp(32);
        root.addView(mIndicator, lp);

        if (preview.isShowDownButton()) {
            Button down = new Button(this);
            down.setText("\u2193");
            down.setOnClickListener(v -> saveCurrent());
            FrameLayout.LayoutParams dlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
            dlp.setMargins(0, 0, dp(16), dp(32));
            root.addView(down, dlp);
        }
        setContentView(root);
        mLayoutManager.scrollToPosition(preview.getIndex());
        mIndicator.setText((preview.getIndex() + 1) + " / " + mImages.size());
    }

    private void updateIndicator() {
        int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (position >= 0) {
            mIndicator.setText((position + 1) + " / " + mImages.size());
        }
    }

    private int currentPosition() {
        int position = mLayoutManager.findFirstVisibleItemPosition();
        return Math.max(position, 0);
    }

    /** Copies the current original image into the device's pictures. */
    private void saveCurrent() {
        final ImageInfo info = mImages.get(currentPosition());
        final Context app = getApplicationContext();
        new Thread(() -> {
            boolean ok = false;
            try {
                File file = Glide.with(app).downloadOnly().load(info.getOriginUrl()).submit().get();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                android.net.Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try (InputStream in = new FileInputStream(file);
                         OutputStream out = app.getContentResolver().openOutputStream(uri)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while (out != null && (n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                        ok = out != null;
                    }
                }
            } catch (Exception ignored) {
                // reported below as a failed save
            }
            final boolean saved = ok;
            runOnUiThread(() -> Toast.makeText(app, saved ? "\u2713" : "\u2717", Toast.LENGTH_SHORT).show());
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            ImagePreview.getInstance().reset();
        }
    }

    private boolean onWifi() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private final class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ImagePreview preview;

        PageAdapter(ImagePreview preview) {
            this.preview = preview;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each page is a plain ImageView scaled to fit, so this stub gives no pinch or
            // double-tap zoom, unlike BigImageViewPager, whose preview pages can be zoomed.
            ImageView image = new ImageView(parent.getContext());
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView image = (ImageView) holder.itemView;
            ImageInfo info = mImages.get(position);
            String origin = info.getOriginUrl();
            String thumb = TextUtils.isEmpty(info.getThumbnailUrl()) ? origin : info.getThumbnailUrl();
            String url;
            switch (preview.getLoadStrategy()) {
                case AlwaysThumb:
                    url = thumb;
                    break;
                case NetworkAuto:
                case Auto:
                    url = onWifi() ? origin : thumb;
                    break;
                default:
                    url = origin;
                    break;
            }
            RequestBuilder<Drawable> request = Glide.with(image).load(url);
            if (!TextUtils.equals(url, thumb)) {
                request = request.thumbnail(Glide.with(image).load(thumb));
            }
            request.into(image);
            image.setOnClickListener(v -> {
                if (preview.isEnableClickClose()) finish();
            });
            final int pos = position;
            image.setOnLongClickListener(v -> {
                OnBigImageLongClickListener listener = preview.getBigImageLongClickListener();
                return listener != null && listener.onLongClick(v, pos);
            });
        }

        @Override
        public int getItemCount() {
            return mImages.size();
        }
    }
}
