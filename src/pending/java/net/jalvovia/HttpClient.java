package net.jalvovia;

import com.google.gson.Gson;

import app.network.client.DefaultHttpClientProvider;
import app.network.client.DefaultRetrofitFactory;
import app.network.client.HttpClientProvider;
import app.network.client.RetrofitFactory;

import q.x;

import u.Retrofit;

/**
 * Holds the current HTTP client and Retrofit setup and creates API services from it.
 */
public final class HttpClient {

    /**
     * Static, so every HttpClient shares one configuration, and configure replaces it for all of
     * them.
     */
    public static Holder current;

    public static final HttpClient instance = new HttpClient();


    /**
     * Does nothing before init or configure has set current.
     */
    public void applyRequest(x interceptor) {
        if (current != null) {
            HttpClientProvider okHttpConfig = current.getHttpConfig();
            if (okHttpConfig != null) {
                okHttpConfig.addInterceptor(interceptor);
            }
        }
    }

    /**
     * Builds a new Retrofit from the provider's client. Services created earlier keep their old
     * Retrofit.
     */
    public void rebuild() {
        if (current != null) {
            current.build();
        }
    }


    /**
     * Requires init or configure followed by rebuild. Otherwise current or retrofit is null and
     * this throws NullPointerException.
     */
    public <T> T create(final Class<T> clazz) {

        return current.create(clazz);
    }

    public void init(Gson gson) {
        configure(new DefaultHttpClientProvider(), new DefaultRetrofitFactory(), gson);
    }

    /**
     * The new Holder has no Retrofit until rebuild, and interceptors added to the old provider are
     * not carried over.
     */
    public void configure(HttpClientProvider okHttpConfig, RetrofitFactory retrofitConfig, Gson gson) {
        current = new Holder(okHttpConfig, retrofitConfig, gson);
    }

    public static final class Holder {

        public HttpClientProvider httpConfig;
        public RetrofitFactory retrofitConfig;
        public Retrofit retrofit;
        public final Gson gson;

        public Holder(HttpClientProvider okHttpConfig, RetrofitFactory retrofitConfig, Gson gson) {
            this.httpConfig = okHttpConfig;
            this.retrofitConfig = retrofitConfig;
            this.gson = gson;
        }

        public void build() {
            Retrofit appRetrofit = retrofitConfig.createRetrofit(httpConfig.getClient(), gson);
            this.retrofit = appRetrofit;
        }

        public <T> T create(final Class<T> clazz) {
            return retrofit.create(clazz);
        }

        public HttpClientProvider getHttpConfig() {
            return this.httpConfig;
        }
    }
}
