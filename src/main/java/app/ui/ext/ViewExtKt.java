/*
 * Helpers for views. One stops an EditText from opening the soft keyboard on focus, one renders a
 * view into a bitmap, others switch or test visibility, and one sets HTML text built from a format
 * string resource. disableSoftInput tries two method names by reflection, each in its own try
 * block so that one missing method does not skip the other; failures are dropped silently.
 * generateBitmap measures, lays out and draws the view itself, so the view's measured size and
 * layout bounds change as a side effect.
 */
package app.ui.ext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.text.HtmlCompat;

import app.common.lib.util.DensityUtils;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ViewExtKt {
    public static final void disableSoftInput(@NotNull EditText editText) {
        // Passed to both reflective calls, so focus stops opening the keyboard wherever either
        // method exists.
        boolean show = false;
        Intrinsics.checkNotNullParameter(editText, "editText");
        // 通过反射关闭获取焦点时弹出软键盘
        Method switchSoftInput;
        try {
            // Boolean.TYPE matches a primitive boolean parameter; the boxed Boolean class would
            // not match.
            switchSoftInput = EditText.class.getMethod("setShowSoftInputOnFocus", Boolean.TYPE);
            Intrinsics.checkNotNullExpressionValue(switchSoftInput, "cls.getMethod(\"setShowSo…us\", Boolean::class.java)");
            switchSoftInput.setAccessible(true);
            switchSoftInput.invoke(editText, show);
        } catch (Exception e) {
        }

        // The second name is tried regardless of the first result. If neither method exists, the
        // call changes nothing.
        try {
            switchSoftInput = EditText.class.getMethod("setSoftInputShownOnFocus", Boolean.TYPE);
            Intrinsics.checkNotNullExpressionValue(switchSoftInput, "cls.getMethod(\"setSoftIn…us\", Boolean::class.java)");
            switchSoftInput.setAccessible(true);
            switchSoftInput.invoke(editText, show);
        } catch (Exception e) {
        }
    }

    public static final Bitmap generateBitmap(@NotNull View $this$generateBitmap, int width, int height, int widthMeasureSpec, int heightMeasureSpec) {
        Intrinsics.checkNotNullParameter($this$generateBitmap, "$this$generateBitmap");
        // width and height are the spec sizes, and the widthMeasureSpec and heightMeasureSpec
        // arguments supply the mode part given to makeMeasureSpec.
        $this$generateBitmap.measure(View.MeasureSpec.makeMeasureSpec(width, widthMeasureSpec),
                View.MeasureSpec.makeMeasureSpec(height, heightMeasureSpec));
        // Layout must follow measure because it uses the measured size; draw then paints the view
        // at that size.
        $this$generateBitmap.layout(0, 0, $this$generateBitmap.getMeasuredWidth(), $this$generateBitmap.getMeasuredHeight());
        // Bitmap.createBitmap throws when the measured width or height is 0, so an empty view
        // fails here.
        Bitmap bitmap = Bitmap.createBitmap($this$generateBitmap.getMeasuredWidth(), $this$generateBitmap.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        $this$generateBitmap.draw(new Canvas(bitmap));
        Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap");
        return bitmap;
    }

    public static Bitmap generateBitmap$default(View view, int width, int height, int widthMeasureSpec, int heightMeasureSpec, int mask, Object marker) {
        // Mask bits follow the parameter order after the view: 1 width, 2 height, 4 and 8 the two
        // modes. For example, mask 3 renders at screen width by screen height with the caller's
        // modes.
        if ((mask & 1) != 0) {
            width = DensityUtils.getScreenWidth();
        }

        if ((mask & 2) != 0) {
            height = DensityUtils.getScreenHeight();
        }

        if ((mask & 4) != 0) {
            widthMeasureSpec = 1073741824;
        }

        if ((mask & 8) != 0) {
            heightMeasureSpec = Integer.MIN_VALUE;
        }

        return generateBitmap(view, width, height, widthMeasureSpec, heightMeasureSpec);
    }

    public static final void setGone(@NotNull View $this$gone) {
        Intrinsics.checkNotNullParameter($this$gone, "$this$gone");
        $this$gone.setVisibility(View.GONE);
    }

    public static final void setHidden(@NotNull View $this$hide) {
        Intrinsics.checkNotNullParameter($this$hide, "$this$hide");
        // INVISIBLE keeps the view's space in the layout, unlike setGone.
        $this$hide.setVisibility(View.INVISIBLE);
    }

    public static final boolean isShow(@NotNull View $this$isShow) {
        Intrinsics.checkNotNullParameter($this$isShow, "$this$isShow");
        // False for both INVISIBLE and GONE.
        return $this$isShow.getVisibility() == View.VISIBLE;
    }

    public static final void setContent(@NotNull TextView $this$setContent, @StringRes int strResId, @NotNull String formats) {
        Intrinsics.checkNotNullParameter($this$setContent, "$this$setContent");
        Intrinsics.checkNotNullParameter(formats, "formats");
        // formats fills the resource's placeholder before HTML parsing, so any markup inside
        // formats is parsed too.
        String content = $this$setContent.getContext().getString(strResId, formats);
        $this$setContent.setText(HtmlCompat.fromHtml(content, 63));
    }

    public static final void setVisible(View view) {
        Intrinsics.checkNotNullParameter(view, "$this$visible");
        view.setVisibility(View.VISIBLE);
    }
}
