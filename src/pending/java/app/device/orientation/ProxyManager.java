package app.device.orientation;

import android.net.Uri;

import com.blankj.utilcode.util.NetworkUtils;

import i.c.a.b.m0;
import i.e.a.f_2;

/**
 * Process-wide singleton; the proxy instance and enabled flag are static and shared.
 */
public final class ProxyManager {
    public static f_2 proxy;
    public static boolean proxyEnabled;
    public static final ProxyManager INSTANCE;

    public final boolean isProxyEnabled() {
        return proxyEnabled;
    }

    // Only http(s) urls are routed through the cache proxy; other values are returned as they are.
    public final String getProxyUrl(String url) {
        // The proxy is created on first use and kept for later calls.
        if (proxy == null) {
            proxy = new f_2(m0.a());
        }

        if (url != null) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                f_2 server = proxy;
                if (server != null) {
                    // The url is decoded before the proxy maps it. A null mapping becomes ""
                    // rather than the original url.
                    url = server.j(Uri.decode(url));
                    if (url != null) {
                        return url;
                    }
                }

                url = "";
            }
            return url;
        }

        // A null url yields "".
        return "";
    }

    public final boolean isProxyUsable() {
        // Always false while proxyEnabled is set.
        return NetworkUtils.d() && !proxyEnabled;
    }

    public final void setProxyEnabled(boolean enabled) {
        proxyEnabled = enabled;
    }

    static {
        ProxyManager manager = new ProxyManager();
        INSTANCE = manager;
    }
}
