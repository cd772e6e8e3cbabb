/*
 * Reshapes bitmaps for Glide transformations, either into a circle with a stroked ring or into a
 * rectangle with its own radius per corner, reusing bitmaps from a BitmapPool. Each path first
 * brings the source to a config from pickConfig, draws it through a BitmapShader into a pooled
 * output, then returns any converted copy to the pool while leaving the caller's bitmap alone.
 * Drawing is wrapped in canvasLock; drawCircleBorder also holds paintLock because it changes the
 * static paints every caller shares.
 */
package app.image.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class CircleBitmapUtil {
    /**
     * Detaches the bitmap from a finished canvas so the canvas keeps no reference to the output.
     */
    public static void releaseCanvas(Canvas canvas) {
        canvas.setBitmap(null);
    }

    public static final Paint borderPaint;

    static {
        new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    public static final Set<String> lockFreeModels;

    static {
        lockFreeModels = new HashSet<>(Arrays.asList(
                "XT1085",
                "XT1092",
                "XT1093",
                "XT1094",
                "XT1095",
                "XT1096",
                "XT1097",
                "XT1098",
                "XT1031",
                "XT1028",
                "XT937C",
                "XT1032",
                "XT1008",
                "XT1033",
                "XT1035",
                "XT1034",
                "XT939G",
                "XT1039",
                "XT1040",
                "XT1042",
                "XT1045",
                "XT1063",
                "XT1064",
                "XT1068",
                "XT1069",
                "XT1072",
                "XT1077",
                "XT1078",
                "XT1079"));
    }
    // Listed models draw under a real lock; all other devices use a lock that does nothing.
    public static final Lock canvasLock =
            lockFreeModels.contains(Build.MODEL)
                    ? new ReentrantLock() : new NoOpLock();

    // Guards the shared borderPaint and imagePaint on every device.
    private static final Lock paintLock = new ReentrantLock();

    /**
     * Lets canvasLock keep one lock and unlock code path on devices that need no serialization;
     * tryLock always succeeds and newCondition throws.
     */
    public static final class NoOpLock implements Lock {
        @Override
        public void lock() {
            // do nothing
        }

        @Override
        public void lockInterruptibly() throws InterruptedException {
            // do nothing
        }

        @Override
        public boolean tryLock() {
            return true;
        }

        @Override
        public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
            return true;
        }

        @Override
        public void unlock() {
            // do nothing
        }

        @Override
        public Condition newCondition() {
            throw new UnsupportedOperationException("Should not be called");
        }
    }

    public static final Paint imagePaint;

    static {
        // DST_OVER paints only beneath pixels already drawn, so the image fill lands behind the
        // border ring instead of over it.
        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
    }

    public static Bitmap drawCircleBorder(BitmapPool pool, Bitmap bitmap, int des_w, int des_h, int border, int borderColor) {
        int size = Math.min(des_w, des_h);
        float r = size / 2f;

        Bitmap toTransform = toSupportedBitmap(pool, bitmap);
        Bitmap bitmapWithBorder = pool.get(size, size, pickConfig(bitmap));
        bitmapWithBorder.setHasAlpha(true);

        // Locks are taken canvas first then paint, and released in reverse on both the normal and
        // the throwing path; the paint settings must stay fixed until both circles are drawn.
        canvasLock.lock();
        paintLock.lock();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(border);

        // The shader has no matrix, so source pixels map one to one from the top-left corner and
        // are not scaled to the circle; CLAMP repeats edge pixels where the source is smaller.
        imagePaint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        try {
            Canvas canvas = new Canvas(bitmapWithBorder);
            // A stroke is centered on its path, so radius r - border/2 keeps the ring inside the
            // bitmap: size 100 and border 4 give r 50, stroke at 48 covering 46 to 50, and the
            // image circle of radius 46 meets it exactly.
            canvas.drawCircle(r, r, r - border / 2f, borderPaint);
            canvas.drawCircle(r, r, r - border, imagePaint);

            releaseCanvas(canvas);
        } catch (Throwable t) {
            paintLock.unlock();
            canvasLock.unlock();
            throw t;
        }
        paintLock.unlock();
        canvasLock.unlock();

        // Only the converted intermediate goes back to the pool; the input bitmap stays with the
        // caller.
        if (!toTransform.equals(bitmap)) {
            pool.put(toTransform);
        }

        return bitmapWithBorder;
    }

    // <editor-fold defaultstate="collapsed" desc="CircleCrop">
    public static Bitmap toSupportedBitmap(BitmapPool pool, Bitmap bitmap) {
        Bitmap.Config targetConfig = pickConfig(bitmap);
        // A bitmap already in the target config is returned itself, which is why callers compare
        // the result with their input before pooling it.
        if (targetConfig.equals(bitmap.getConfig())) {
            return bitmap;
        }
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), targetConfig);
        new Canvas(result).drawBitmap(bitmap, 0, 0, null);
        return result;
    }

    /**
     * Keeps RGBA_F16 on API 26 and later, where that config exists; every other config, including
     * a null one, maps to ARGB_8888.
     */
    public static Bitmap.Config pickConfig(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && Bitmap.Config.RGBA_F16.equals(bitmap.getConfig())) {
            return Bitmap.Config.RGBA_F16;
        } else {
            return Bitmap.Config.ARGB_8888;
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="RoundedCorners">
    public static Bitmap roundRect(BitmapPool pool, Bitmap bitmap, final float r1_tl, final float r2_tr, final float r3_br, final float r4_bl) {
        return transformWithShape(pool, bitmap, new ShapeDrawer() {
            @Override
            public void draw(Canvas canvas, Paint paint, RectF bounds) {
                Path path = new Path();
                // addRoundRect takes an x and a y radius per corner, clockwise from top-left, so
                // each given radius fills both slots of its corner.
                float[] rs = {r1_tl, r1_tl, r2_tr, r2_tr, r3_br, r3_br, r4_bl, r4_bl};
                path.addRoundRect(bounds, rs, Path.Direction.CW);
                canvas.drawPath(path, paint);
            }
        });
    }

    public interface ShapeDrawer {
        /**
         * Draws a shape within the given bounds onto the given {@link Canvas} using the given
         * {@link Paint}.
         */
        void draw(Canvas canvas, Paint paint, RectF bounds);
    }

    public static Bitmap transformWithShape(BitmapPool pool, Bitmap toTransform,
                                               ShapeDrawer shapeDrawer) {
        Bitmap.Config config = pickConfig(toTransform);

        Bitmap beforeDrawShape = toSupportedBitmap(pool, toTransform);

        Bitmap result = pool.get(beforeDrawShape.getWidth(),
                beforeDrawShape.getHeight(), config);
        result.setHasAlpha(true);

        Shader shader = new BitmapShader(beforeDrawShape, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        // A fresh Paint per call means no paintLock is needed here, unlike drawCircleBorder.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        RectF bounds = new RectF(0f, 0f, result.getWidth(), result.getHeight());

        canvasLock.lock();
        try {
            Canvas canvas = new Canvas(result);
            // Clearing first leaves everything outside the shape fully transparent, which
            // setHasAlpha above lets the output keep.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            shapeDrawer.draw(canvas, paint, bounds);

            releaseCanvas(canvas);
        } catch (Throwable t) {
            canvasLock.unlock();
            throw t;
        }
        canvasLock.unlock();

        if (!beforeDrawShape.equals(toTransform)) {
            pool.put(beforeDrawShape);
        }

        return result;
    }
    // </editor-fold>
}
