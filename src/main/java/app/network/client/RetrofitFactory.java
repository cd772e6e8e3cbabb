/*
 * Contract for building a Retrofit instance around a given OkHttpClient and Gson.
 */
package app.network.client;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public interface RetrofitFactory {

	Retrofit createRetrofit(OkHttpClient client, Gson gson);
}
