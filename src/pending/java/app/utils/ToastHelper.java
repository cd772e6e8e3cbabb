package app.utils;

import i.c.a.b.k0;

public final class ToastHelper {
    public static final ToastHelper instance = new ToastHelper();

    public final void showToast(int stringId) {

        k0.o(stringId);
    }

    public final void showToastText(String text) {
        boolean isEmpty;
        if (text != null && text.length() != 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }
        // Null or empty text skips k0.q entirely.
        if (!isEmpty) {
            k0.q(text);
        }
    }
}
