/*
 * Kotlin extension helpers: one sets a view binding's root as the activity's content view and
 * hands the binding back, the other reduces a string to the upper-cased first letter of its pinyin
 * conversion.
 */
package app.ui.ext;

import android.app.Activity;

import androidx.viewbinding.ViewBinding;

import app.utils.PinyinUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ExtensionsKt {
    public static final <T extends ViewBinding> T bindView(ViewBinding $this$bindView, Activity context) {
        Intrinsics.checkNotNullParameter($this$bindView, "$this$bindView");
        Intrinsics.checkNotNullParameter(context, "context");
        context.setContentView($this$bindView.getRoot());
        return (T) $this$bindView;
    }

    public static final String toPinyinFirst(String $this$toPinyinFirst) {
        Intrinsics.checkNotNullParameter($this$toPinyinFirst, "$this$toPinyinFirst");
        String pyStr = PinyinUtils.ccs2Pinyin($this$toPinyinFirst);
        Intrinsics.checkNotNullExpressionValue(pyStr, "PinyinUtils.ccs2Pinyin(this)");
        // An empty conversion result makes first throw NoSuchElementException; a converted value
        // starting with lower-case z yields "Z".
        char p = Character.toUpperCase(StringsKt.first(pyStr));
        return String.valueOf(p);
    }
}
