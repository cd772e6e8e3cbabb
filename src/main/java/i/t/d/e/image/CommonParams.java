/*
 * Holds one process-wide map of client parameters, filled once when the class loads; withLanguage
 * writes the device's current language into that same map and returns it, so all callers share the
 * latest lang value.
 */
package i.t.d.e.image;

import com.dorvolor.im.android.sdk.core.StChatManager;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.DeviceUtils;

import java.util.Locale;

public final class CommonParams {
    public static final CommonParams instance = new CommonParams();

    public static final ArrayMap<String, String> params = new ArrayMap<>();

    static {
        //（版本号）
        params.put("version", "2.0.30");
        //（os 类型）
        params.put("os", "Android");
        //（os 版本）
        params.put("over", "Android" + DeviceUtils.getSDKVersionName());
        // Read once at class initialisation, so a later change of client id is not reflected in
        // the map.
        params.put("clint_id", StChatManager.instance.getClientId());

    }


    public final ArrayMap<String, String> withLanguage() {
        ArrayMap<String, String> p = params;
        //	（当前手机设置的语言）
        p.put("lang", Locale.getDefault().getLanguage());
        return p;
    }

}
