/*
 * Reads styled attribute values from a TypedArray, falling back to defaults loaded from resource
 * ids through the Context. Each default is resolved before the attribute is read, so a bad default
 * id throws even when the attribute is set.
 */
package ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;

public final class TypedArrayUtils {

    public static int readColor(Context context, TypedArray typedArray, int attr, int defaultColorId) {
        // From API 23 the Context lookup applies the theme; older versions use the Resources
        // lookup instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return typedArray.getColor(attr, context.getColor(defaultColorId));
        } else {
            return typedArray.getColor(attr, context.getResources().getColor(defaultColorId));
        }
    }

    public static int[] readIntArray(Context context, TypedArray typedArray, int attr, int defaultValue) {
        // defaultValue is a fallback resource id, not a value; the int array is loaded from
        // whichever id results.
        return context.getResources().getIntArray(typedArray.getResourceId(attr, defaultValue));
    }

    public static int readDimensionPixelOffset(Context context, TypedArray typedArray, int attr, int defaultValueId) {
        // The default is rounded to a pixel size, while a present attribute is truncated to a
        // pixel offset.
        return typedArray.getDimensionPixelOffset(attr, context.getResources().getDimensionPixelSize(defaultValueId));
    }

    public static int[] readOptionalIntArray(Context context, TypedArray typedArray, int attr){
        // -1 marks an absent attribute, which gives null instead of a lookup failure.
        int resId = typedArray.getResourceId(attr, -1);
        return resId == -1 ? null : context.getResources().getIntArray(resId);
    }

    public static int readInteger(Context context, TypedArray typedArray, int attr, int defValueId){
        // The default integer comes from the resource id defValueId and is used only when the
        // attribute is absent.
        return typedArray.getInteger(attr, context.getResources().getInteger(defValueId));
    }
}
