/*
 * String helpers: fromHtml converts HTML to a Spanned through HtmlCompat, and showToast shows a
 * string through the shared ToastHelper.
 */
package app.ui.ext;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

import app.utils.ToastHelper;

import kotlin.jvm.internal.Intrinsics;

public final class TextExtKt {

    public static final Spanned fromHtml(String $this$fromHtml, int flags) {
        Intrinsics.checkNotNullParameter($this$fromHtml, "$this$fromHtml");
        Spanned spanned = HtmlCompat.fromHtml($this$fromHtml, flags);
        Intrinsics.checkNotNullExpressionValue(spanned, "HtmlCompat.fromHtml(this, flags)");
        return spanned;
    }

    public static Spanned fromHtmlDefault(String text, int flags, int mask, Object marker) {
        if ((mask & 1) != 0) {
            // 0 is HtmlCompat.FROM_HTML_MODE_LEGACY, used when mask bit 1 marks flags as omitted.
            flags = 0;
        }

        return fromHtml(text, flags);
    }

    public static final void showToast(String $this$showToast) {
        Intrinsics.checkNotNullParameter($this$showToast, "$this$showToast");
        ToastHelper.instance.showToastText($this$showToast);
    }

}
