package api.interceptor;

import f.f.h_2;

import okhttp3.Interceptor;

/**
 * Subclasses read headerProvider, which stays null until setHeaderProvider is called.
 */
public abstract class HeaderInterceptor
implements Interceptor {
    public HeaderProvider headerProvider;

    public void setHeaderProvider(HeaderProvider headerProvider) {
        this.headerProvider = headerProvider;
    }

    public interface HeaderProvider {
        public h_2<String, String> getHeaders();
    }
}
