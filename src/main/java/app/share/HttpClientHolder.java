/*
 * Holds one lazily built OkHttp client shared by the chunk workers, with 40-second connect and
 * 35-second read and write timeouts, at most 36 requests at once and 30 per host. resetClient
 * drops it so that the next getClient builds a new one.
 */
package app.share;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import java.util.concurrent.TimeUnit;

final class HttpClientHolder {
	private static OkHttpClient client = null;

	public static OkHttpClient getClient() {
		if (client != null) {
			return client;
		}

		synchronized (HttpClientHolder.class) {
			Dispatcher dispatcher = new Dispatcher();
			dispatcher.setMaxRequests(36);
			dispatcher.setMaxRequestsPerHost(30);

			// The null check is repeated under the lock so that two threads arriving together
			// build only one client.
			if (client == null) {
				client = new OkHttpClient.Builder()
						.connectTimeout(40, TimeUnit.SECONDS)
						.readTimeout(35, TimeUnit.SECONDS)
						.writeTimeout(35, TimeUnit.SECONDS)
						.dispatcher(dispatcher).build();
			}

			return client;
		}
	}

	public static void resetClient() {
		synchronized (HttpClientHolder.class) {
			client = null;
		}
	}
}
