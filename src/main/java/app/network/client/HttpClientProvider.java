/*
 * Contract for supplying a configured OkHttpClient and registering interceptors for the clients it
 * builds.
 */
package app.network.client;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public interface HttpClientProvider {

    OkHttpClient getClient();

    void addInterceptor(Interceptor interceptor);
}
