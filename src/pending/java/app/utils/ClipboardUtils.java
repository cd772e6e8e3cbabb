package app.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import i.c.a.b.m0;

public final class ClipboardUtils {

    public static void copyText(CharSequence text) {
        ClipboardManager cm = (ClipboardManager) m0.a().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip, with the label "text".
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

}
