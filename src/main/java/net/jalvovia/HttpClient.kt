/*
 * Keeps one process-wide networking setup and makes Retrofit API services from it. The order is
 * init or configure, which stores a Holder with an HTTP client provider, a Retrofit factory and a
 * Gson; then rebuild, which builds the Retrofit; then create, which asks that Retrofit for service
 * implementations. applyRequest adds interceptors to the current provider in between. Java callers
 * reach the object through instance, as ServiceFactory does.
 */
package net.jalvovia

import app.network.client.DefaultHttpClientProvider
import app.network.client.DefaultRetrofitFactory
import app.network.client.HttpClientProvider
import app.network.client.RetrofitFactory
import com.google.gson.Gson
import okhttp3.Interceptor
import retrofit2.Retrofit

/**
 * Holds the current HTTP client and Retrofit setup and creates API services from it.
 */
object HttpClient {

    /**
     * One configuration for the whole process, and configure replaces it.
     */
    @JvmField
    var current: Holder? = null

    @JvmField
    val instance = this


    /**
     * Does nothing before init or configure has set current.
     */
    fun applyRequest(interceptor: Interceptor) {
        current?.httpConfig?.addInterceptor(interceptor)
    }

    /**
     * Builds a new Retrofit from the provider's client. Services created earlier keep their old
     * Retrofit.
     */
    fun rebuild() {
        // A no-op while current is null.
        current?.build()
    }


    /**
     * Requires init or configure followed by rebuild. Otherwise current or retrofit is null and
     * this throws NullPointerException.
     */
    fun <T> create(clazz: Class<T>): T {

        return current!!.create(clazz)
    }

    fun init(gson: Gson) {
        // Uses the default provider and factory; the Retrofit still needs rebuild.
        configure(DefaultHttpClientProvider(), DefaultRetrofitFactory(), gson)
    }

    /**
     * The new Holder has no Retrofit until rebuild, and interceptors added to the old provider are
     * not carried over.
     */
    fun configure(okHttpConfig: HttpClientProvider, retrofitConfig: RetrofitFactory, gson: Gson) {
        current = Holder(okHttpConfig, retrofitConfig, gson)
    }

    /**
     * One setup's three parts plus the Retrofit built from them; httpConfig, retrofitConfig and
     * retrofit are public mutable fields that Java callers can change directly.
     */
    class Holder(
        @JvmField var httpConfig: HttpClientProvider?,
        @JvmField var retrofitConfig: RetrofitFactory,
        @JvmField val gson: Gson
    ) {
        /**
         * Null until build runs, and create depends on it.
         */
        @JvmField
        var retrofit: Retrofit? = null

        fun build() {
            // Reads the provider's client at the moment of the call; a null httpConfig throws
            // NullPointerException.
            val appRetrofit = retrofitConfig.createRetrofit(httpConfig!!.client, gson)
            this.retrofit = appRetrofit
        }

        fun <T> create(clazz: Class<T>): T {
            // Throws NullPointerException before build.
            return retrofit!!.create(clazz)
        }
    }
}
