/*
 * Builds OkHttpClient instances with fixed timeouts, no proxy, their own connection pool and
 * dispatcher, TLS from SslHelper's default config, and interceptors taken from two static lists.
 * Because the lists are static and reset by each constructor, creating another provider discards
 * interceptors registered through an earlier one.
 */
package app.network.client;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class DefaultHttpClientProvider implements HttpClientProvider {

	/**
	 * Shared by all instances; only clients built after an addInterceptor call include that
	 * interceptor, in the order added.
	 */
	public static List<Interceptor> requestInterceptors;
	public static List<Interceptor> networkInterceptors;

	// Every new provider starts with fresh interceptor lists.
	public DefaultHttpClientProvider() {
		requestInterceptors = new ArrayList<>();
		networkInterceptors = new ArrayList<>();
	}

	@Override
	public OkHttpClient getClient() {
		OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
		builder.retryOnConnectionFailure(true);
		builder.connectTimeout(5, TimeUnit.SECONDS);
		builder.readTimeout(20, TimeUnit.SECONDS);
		builder.writeTimeout(20, TimeUnit.SECONDS);

		builder.proxy(Proxy.NO_PROXY);

		// Keeps up to 10 idle connections, each for at most 20 minutes.
		ConnectionPool connectionPool =
			new ConnectionPool(10, 20, TimeUnit.MINUTES);

		Dispatcher dispatcher = new Dispatcher();
		// At most 250 requests run at once, 10 per host; further calls wait in the queue.
		dispatcher.setMaxRequestsPerHost(10);
		dispatcher.setMaxRequests(250);

		builder.connectionPool(connectionPool);
		builder.dispatcher(dispatcher);

		SslHelper.SslConfig sslConfig = createSslConfig();

		builder.sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager);

		if (requestInterceptors != null) {
			for (Interceptor interceptor : requestInterceptors) {
				builder.addInterceptor(interceptor);
			}
		}

		if (networkInterceptors != null && networkInterceptors.size() > 0) {
			for (Interceptor interceptor : networkInterceptors) {
				builder.addNetworkInterceptor(interceptor);
			}
		}

		return builder.build();
	}

	@Override
	public void addInterceptor(Interceptor interceptor) {
		DefaultHttpClientProvider.requestInterceptors.add(interceptor);
	}

	public SslHelper.SslConfig createSslConfig() {
		return SslHelper.createDefaultSslConfig();
	}
}
