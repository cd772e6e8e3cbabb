package i.t.d.e.image;

import com.dorvolor.im.android.sdk.core.StChatManager;

import f.f.h_2;

import i.c.a.b.n_2;

import java.util.Locale;

/**
 * Request parameters shared by the whole process and filled in once, in the static block below.
 */
public final class CommonParams {
    public static final CommonParams instance = new CommonParams();

    public static final h_2<String, String> params = new h_2<>();

    static {
        //（版本号）
        params.put("version", "2.0.30");
        //（os 类型）
        params.put("os", "Android");
        //（os 版本）
        params.put("over", "Android" + n_2.a());
        // Read once when the class loads, so a client id that changes later is not reflected here.
        params.put("clint_id", StChatManager.instance.getClientId());

    }


    /**
     * Adds lang to the shared static map and returns that same map, not a copy.
     */
    public final h_2<String, String> withLanguage() {
        h_2<String, String> p = params;
        //	（当前手机设置的语言）
        p.put("lang", Locale.getDefault().getLanguage());
        return p;
    }

}
