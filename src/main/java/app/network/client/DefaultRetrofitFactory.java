package app.network.client;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every Retrofit built here uses one base URL and Gson conversion. The base URL is the system
 * property "api.base.url" where it is set (a server on this machine), else the app's server.
 */
public final class DefaultRetrofitFactory implements RetrofitFactory {

	@Override
	public Retrofit createRetrofit(OkHttpClient client, Gson gson) {
		Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
		retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
		// Retrofit rejects a base URL that does not end in '/'.
		retrofitBuilder.baseUrl(System.getProperty("api.base.url", "https://api.service.example/"));

		retrofitBuilder.client(client);
		Retrofit retrofit = retrofitBuilder.build();
		return retrofit;
	}
}
