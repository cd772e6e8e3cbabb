package app.utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoader implements com.bilibili.boxing.loader.IBoxingMediaLoader {

    @Override
    public void displayRaw(android.widget.ImageView view, java.lang.String localPath, int targetWidth, int targetHeight, com.bilibili.boxing.loader.IBoxingCallback callback) {
        java.lang.String fileUrl = "file://" + localPath;
        RequestBuilder<android.graphics.Bitmap> request = Glide.with(view.getContext()).asBitmap().load(fileUrl);
        // A size is forced only when both sides are positive; otherwise Glide sizes the image from
        // the view.
        if (targetWidth > 0 && targetHeight > 0) {
            request.override(targetWidth, targetHeight);
        }

        request.listener(new RequestListener<android.graphics.Bitmap>() {
            @Override
            public boolean onResourceReady(android.graphics.Bitmap resource, Object model, Target<android.graphics.Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                // Returning true tells Glide the result is handled, so the bitmap is set here by
                // hand; without a callback, false lets the view target set it.
                if (resource == null || callback == null) {
                    return false;
                }
                view.setImageBitmap(resource);
                callback.onSuccess();
                return true;
            }

            @Override
            public boolean onLoadFailed( GlideException e, Object model,  Target<android.graphics.Bitmap> target, boolean isFirstResource) {
                // True keeps Glide from passing the failure on to the view target once the
                // callback has it.
                if (callback != null) {
                    callback.onFail(e);
                    return true;
                }
                return false;
            }
        }).into(view);
    }

    @Override
    public void displayThumbnail( android.widget.ImageView view,  java.lang.String localPath, int targetWidth, int targetHeight) {
        java.lang.String loadLocalPath = "file://" + localPath;
        try {
            // An IllegalArgumentException thrown while building or starting the load, as Glide
            // does for a destroyed activity, is swallowed and the call just returns.
            Glide.with(view.getContext())
                    .load(loadLocalPath)
                    .clone()
                    .placeholder(com.dorvolor.im.R.drawable.layer_placeholder_square)
                    .override(targetWidth, targetHeight)
                    .into(view);
        } catch (java.lang.IllegalArgumentException e) {
        }

    }
}
