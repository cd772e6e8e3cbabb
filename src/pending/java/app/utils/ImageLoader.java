package app.utils;

import com.bumptech.glide.load.engine.GlideException;

public class ImageLoader implements i.b.a.k.c {

    @Override
    public void b(android.widget.ImageView view, java.lang.String localPath, int targetWidth, int targetHeight, i.b.a.k.a callback) {
        // The local path is turned into a file-scheme URL before loading.
        java.lang.String fileUrl = "file://" + localPath;
        i.d.a.g_2 request = i.d.a.c.u(view.getContext()).f().M0(fileUrl);
        // The size override is applied only when both dimensions are positive.
        if (targetWidth > 0 && targetHeight > 0) {
            request.c0(targetWidth, targetHeight);
        }

        request.H0(new i.d.a.q.f_2<android.graphics.Bitmap>() {
            @Override
            public boolean h(android.graphics.Bitmap resource, Object model, i.d.a.q.j.i_2<android.graphics.Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                // With a bitmap and a callback, the bitmap is set on the view here, onSuccess
                // runs, and true is returned; otherwise false.
                if (resource == null || callback == null) {
                    return false;
                }
                view.setImageBitmap(resource);
                callback.onSuccess();
                return true;
            }

            @Override
            public boolean f( GlideException e, Object model,  i.d.a.q.j.i_2<android.graphics.Bitmap> target, boolean isFirstResource) {
                // Failure goes to the callback only when one exists, and only then is true
                // returned.
                if (callback != null) {
                    callback.a(e);
                    return true;
                }
                return false;
            }
        }).F0(view);
    }

    @Override
    public void a( android.widget.ImageView view,  java.lang.String localPath, int targetWidth, int targetHeight) {
        java.lang.String loadLocalPath = "file://" + localPath;
        try {
            // An IllegalArgumentException from this chain is caught and ignored, leaving the view
            // unchanged.
            app.core.image.GlideImageLoader.withContext(view.getContext())
                    .v(loadLocalPath)
                    .T0()
                    .d0(com.dorvolor.im.R.drawable.layer_placeholder_square)
                    .c0(targetWidth, targetHeight)
                    .F0(view);
        } catch (java.lang.IllegalArgumentException e) {
        }

    }
}
