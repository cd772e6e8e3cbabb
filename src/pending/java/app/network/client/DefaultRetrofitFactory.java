package app.network.client;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every Retrofit built here uses the one fixed base URL and Gson conversion.
 */
public final class DefaultRetrofitFactory implements RetrofitFactory {

	@Override
	public Retrofit createRetrofit(OkHttpClient client, Gson gson) {
		Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
		retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
		// Retrofit rejects a base URL that does not end in '/'.
		retrofitBuilder.baseUrl("https://api.service.example/");

		retrofitBuilder.client(client);
		Retrofit retrofit = retrofitBuilder.d();
		return retrofit;
	}
}
