/*
 * Returns the running Application and its application context, both read from Utils.getApp() on
 * every call.
 */
package app.common.util.context;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

public final class AppContextProvider {
    private AppContextProvider() {
    }

    public static Application getApplication() {
        return Utils.getApp();
    }

    public static Context getContext() {
        return Utils.getApp().getApplicationContext();
    }
}
