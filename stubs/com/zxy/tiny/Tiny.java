// Stand-in for Tiny (com.zxy.tiny, image compressor): scales an image down and writes it as a JPEG file.
package com.zxy.tiny;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import com.blankj.utilcode.util.Utils;
import com.zxy.tiny.common.FileCallback;
import com.zxy.tiny.common.FileResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Tiny {
    private static final Tiny INSTANCE = new Tiny();
    /** the longer side of a compressed image, unless isKeepSampling or width/height say otherwise */
    private static final int BASELINE = 1280;

    private Application application;

    private Tiny() {
    }

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    Application getApplication() {
        return application != null ? application : Utils.getApp();
    }

    public Source source(String path) {
        return new Source(path);
    }

    public Source source(File file) {
        return new Source(file.getAbsolutePath());
    }

    public static class BitmapCompressOptions {
        public Bitmap.Config config = Bitmap.Config.ARGB_8888;
        /** target width; 0 lets the baseline decide */
        public int width;
        /** target height; 0 lets the baseline decide */
        public int height;
    }

    public static class FileCompressOptions extends BitmapCompressOptions {
        public int quality = 76;
        /** keep the image's own size, only re-encode it */
        public boolean isKeepSampling;
        /** largest file size in KB; 0 for no limit */
        public float size;
        /** where to write; a new file in the app's files when null */
        public String outfile;
        public boolean overrideSource;
    }

    public final class Source {
        private final String path;

        Source(String path) {
            this.path = path;
        }

        public FileCompressEngine asFile() {
            return new FileCompressEngine(path);
        }
    }

    public final class FileCompressEngine {
        private final String source;
        private FileCompressOptions options = new FileCompressOptions();

        FileCompressEngine(String source) {
            this.source = source;
        }

        public FileCompressEngine withOptions(FileCompressOptions options) {
            if (options != null) this.options = options;
            return this;
        }

        public FileResult compressSync() {
            FileResult result = new FileResult();
            try {
                result.outfile = Tiny.this.compress(source, options);
                result.success = true;
            } catch (Throwable t) {
                result.success = false;
                result.throwable = t;
            }
            return result;
        }

        public void compress(final FileCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                final FileResult r = compressSync();
                main.post(() -> callback.callback(r.success, r.outfile, r.throwable));
            }, "tiny-compress").start();
        }
    }

    private String compress(String source, FileCompressOptions options) throws IOException {
        if (source == null || !new File(source).isFile()) {
            throw new IOException("no image at " + source);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + source);
        }
        int targetW = bounds.outWidth;
        int targetH = bounds.outHeight;
        if (options.width > 0 || options.height > 0) {
            float scale = Math.min(options.width > 0 ? (float) options.width / bounds.outWidth : Float.MAX_VALUE,
                    options.height > 0 ? (float) options.height / bounds.outHeight : Float.MAX_VALUE);
            if (scale < 1f) {
                targetW = Math.round(bounds.outWidth * scale);
                targetH = Math.round(bounds.outHeight * scale);
            }
        } else if (!options.isKeepSampling) {
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            if (longer > BASELINE) {
                float scale = (float) BASELINE / longer;
                targetW = Math.round(bounds.outWidth * scale);
                targetH = Math.round(bounds.outHeight * scale);
            }
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inPreferredConfig = options.config;
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= targetW && bounds.outHeight / (sample * 2) >= targetH) {
            sample *= 2;
        }
        decode.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source, decode);
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        int rotation = readRotation(source);
        if (rotation != 0 || bitmap.getWidth() != targetW) {
            Matrix matrix = new Matrix();
            float scale = (float) targetW / bitmap.getWidth();
            if (scale < 1f) matrix.postScale(scale, scale);
            matrix.postRotate(rotation);
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (transformed != bitmap) bitmap.recycle();
            bitmap = transformed;
        }
        int quality = Math.max(1, Math.min(100, options.quality));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (options.size > 0 && bytes.size() / 1024f > options.size && quality > 10) {
            quality -= 6;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        bitmap.recycle();
        File out = outputFile(source, options);
        File dir = out.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bytes.writeTo(os);
        }
        return out.getAbsolutePath();
    }

    private File outputFile(String source, FileCompressOptions options) {
        if (options.overrideSource) {
            return new File(source);
        }
        if (options.outfile != null && !options.outfile.isEmpty()) {
            return new File(options.outfile);
        }
        Application app = getApplication();
        File dir = app.getExternalFilesDir("tiny");
        if (dir == null) dir = new File(app.getFilesDir(), "tiny");
        return new File(dir, System.currentTimeMillis() + "_" + Math.abs(source.hashCode()) + ".jpg");
    }

    private static int readRotation(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
