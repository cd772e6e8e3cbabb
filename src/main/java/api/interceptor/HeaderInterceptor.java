/*
 * Abstract OkHttp interceptor base holding a HeaderProvider that yields header name-value pairs;
 * subclasses implement intercept and decide how to apply them.
 */
package api.interceptor;

import androidx.collection.ArrayMap;

import okhttp3.Interceptor;

public abstract class HeaderInterceptor
implements Interceptor {
    public HeaderProvider headerProvider;

    public void setHeaderProvider(HeaderProvider headerProvider) {
        this.headerProvider = headerProvider;
    }

    public interface HeaderProvider {
        public ArrayMap<String, String> getHeaders();
    }
}
