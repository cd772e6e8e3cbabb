/*
 * Builds matching TLS socket factory and X509 trust manager pairs for OkHttp. createSslConfig
 * picks the trust source in order: an explicit trust manager, else a keystore made from supplied
 * certificate streams, else the platform CA store; an optional BKS client keystore adds key
 * managers for client authentication. trustAllCertsManager passes every check on to the platform
 * trust manager. Checked setup failures surface as AssertionError.
 */
package app.network.client;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslHelper
{
	/**
	 * Carries the pair that OkHttp's sslSocketFactory needs together; both fields stay null until
	 * createSslConfig fills them.
	 */
	public static class SslConfig {
		public X509TrustManager trustManager;
		public SSLSocketFactory socketFactory;
	}

	/**
	 * Each check looks up the platform trust manager afresh and delegates to it, so this accepts
	 * exactly what the system CA store accepts and rejects with its CertificateException.
	 */
	public static X509TrustManager trustAllCertsManager = new X509TrustManager()
	{
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			platformTrustManager().checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			platformTrustManager().checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			try
			{
				// getAcceptedIssuers cannot throw a checked exception, so a lookup failure is
				// logged and an empty array returned.
				return platformTrustManager().getAcceptedIssuers();
			}
			catch (CertificateException ex)
			{
				Log.w("getAcceptedIssuers", ex.toString());
				return new java.security.cert.X509Certificate[]{};
			}
		}
	};

	/**
	 * Turns lookup failures and a missing manager into CertificateException, the only checked type
	 * the trust-check methods may throw.
	 */
	private static X509TrustManager platformTrustManager() throws CertificateException
	{
		try
		{
			X509TrustManager tm = systemDefaultTrustManager();
			if (tm == null)
				throw new CertificateException("No X509TrustManager available");
			return tm;
		}
		catch (NoSuchAlgorithmException | KeyStoreException e)
		{
			throw new CertificateException(e);
		}
	}

	/**
	 * Returns the first X509TrustManager in array order, or null if none; a null array throws
	 * NullPointerException in the loop.
	 */
	public static X509TrustManager findX509TrustManager(TrustManager[] tms)
	{
		for (TrustManager tm : tms)
		{
			if (tm instanceof X509TrustManager)
			{
				return (X509TrustManager) tm;
			}
		}

		return null;
	}

	public static SslConfig createDefaultSslConfig()
	{
		// The varargs are left empty, so certificates has length 0: loadTrustManagers returns
		// null, no exception is thrown, and the platform store is used with no client key.
		return createSslConfig(null, null, null);
	}

	/**
	 * Certificate streams are loaded even when tm is given; their trust managers are then ignored.
	 * Null key managers mean no client certificate is offered.
	 */
	public static SslConfig createSslConfig(X509TrustManager tm,
	                                        InputStream sslCertFile,
	                                        String passwordClient,
	                                        InputStream... certificates)
	{
		SslConfig sslConfig = new SslConfig();

		try
		{
			KeyManager[] keyManagers = loadKeyManagers(sslCertFile, passwordClient);
			TrustManager[] trustManagers = loadTrustManagers(certificates);

			if (tm == null)
			{
				// A null result with certificates given means the load failed, and no config is
				// built. With no certificates the system store is used.
				if (trustManagers != null)
				{
					tm = findX509TrustManager(trustManagers);
				}
				else if (certificates != null && certificates.length > 0)
				{
					throw new KeyStoreException("Supplied certificates could not be loaded");
				}
				else
				{
					tm = systemDefaultTrustManager();
				}
			}

			SSLContext sslContext = SSLContext.getInstance("TLS");
			// A null SecureRandom makes SSLContext use its default source of randomness.
			sslContext.init(keyManagers, new TrustManager[]{tm}, null);
			sslConfig.socketFactory = sslContext.getSocketFactory();
			sslConfig.trustManager = tm;
		}
		catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e)
		{
			// AssertionError is an Error, so callers that catch only Exception do not see it.
			throw new AssertionError(e);
		}

		return sslConfig;
	}

	// Trust manager backed by the platform's trusted CA store.
	private static X509TrustManager systemDefaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException
	{
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init((KeyStore) null);
		return findX509TrustManager(trustManagerFactory.getTrustManagers());
	}

	/**
	 * Uses one password for both the BKS store and its keys. Any failure is logged and null
	 * returned, so TLS proceeds without a client certificate rather than failing.
	 */
	public static KeyManager[] loadKeyManagers(InputStream sslCertFile, String passwordClient)
	{
		if (sslCertFile != null && passwordClient != null)
		{
			try
			{
				KeyStore clientKeyStore = KeyStore.getInstance("BKS");
				clientKeyStore.load(sslCertFile, passwordClient.toCharArray());
				KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyManagerFactory.init(clientKeyStore, passwordClient.toCharArray());
				return keyManagerFactory.getKeyManagers();
			}
			catch (Exception e)
			{
				Log.e("ssl", e.getMessage());
			}
		}

		return null;
	}

	public static TrustManager[] loadTrustManagers(InputStream... certificates)
	{
		if (certificates != null && certificates.length > 0)
		{
			try
			{
				CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// Loading with null creates an empty keystore that the supplied certificates then
				// fill.
				keyStore.load(null);
				int index = 0;
				for (InputStream certificate : certificates)
				{
					// Aliases follow stream order: three certificates are stored as "0", "1" and
					// "2".
					String certificateAlias = Integer.toString(index++);
					keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));

					if (certificate != null)
						try
						{
							certificate.close();
						}
						catch (IOException e)
						{
							Log.e("ssl", e.getMessage());
						}
				}

				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagerFactory.init(keyStore);
				return trustManagerFactory.getTrustManagers();
			}
			catch (Exception e)
			{
				// A failure returns null, and createSslConfig then builds no config.
				Log.e("ssl", e.getMessage());
			}
		}

		return null;
	}
}
