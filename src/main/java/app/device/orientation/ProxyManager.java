/*
 * Holds process-wide state for a video caching proxy: a lazily created HttpProxyCacheServer that
 * rewrites remote urls into local proxy urls, and a flag switching proxy use. isProxyUsable is
 * true only on mobile data while the flag is cleared.
 */
package app.device.orientation;

import android.net.Uri;

import com.blankj.utilcode.util.NetworkUtils;

import com.blankj.utilcode.util.Utils;
import com.danikula.videocache.HttpProxyCacheServer;

public final class ProxyManager {
    public static HttpProxyCacheServer proxy;
    public static boolean proxyEnabled;
    public static final ProxyManager INSTANCE;

    public static boolean isProxyEnabled() {
        return proxyEnabled;
    }

    // Only http(s) urls are routed through the cache proxy; other values are returned as they are.
    public static String getProxyUrl(String url) {
        if (proxy == null) {
            // Created on first call with the application context from Utils.getApp, then reused.
            proxy = new HttpProxyCacheServer(Utils.getApp());
        }

        if (url != null) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpProxyCacheServer server = proxy;
                if (server != null) {
                    // The url is percent-decoded before mapping; a null result becomes an empty
                    // string, like a null input, while non-http(s) strings come back unchanged.
                    url = server.getProxyUrl(Uri.decode(url));
                    if (url != null) {
                        return url;
                    }
                }

                url = "";
            }
            return url;
        }

        return "";
    }

    public static boolean isProxyUsable() {
        return NetworkUtils.isMobileData() && !proxyEnabled;
    }

    public static void setProxyEnabled(boolean enabled) {
        proxyEnabled = enabled;
    }

    static {
        ProxyManager manager = new ProxyManager();
        INSTANCE = manager;
    }
}
