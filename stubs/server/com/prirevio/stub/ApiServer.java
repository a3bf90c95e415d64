/*
 * Stand-in for the app's unreachable API server (www.app-portal.example/api/apps_api.php, the AR
 * service on arservice.example, the images, the apk and the plain web pages).
 * Starts and stops it on port 80 of the address the hosts file (stubs/hosts) gives the app's hosts.
 */
package com.prirevio.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

	/** The store every answer is computed from (seed: stubs/server/data.json). */
	public static final Store STORE = new Store();

	private static HttpServer server;
	private static ExecutorService executor;

	private ApiServer() {
	}

	/** Loads the seed and starts serving; does nothing while it already runs. */
	public static synchronized void start() {
		if (server != null) return;
		STORE.load();
		try {
			HttpServer s = null;
			for (int i = 0; s == null; i++) {
				try {
					s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.app-portal.example"), 80), 0);
				} catch (BindException e) {
					// the port is held by the server of another class loader (another Robolectric
					// sandbox): ask it to stop, then take the port over
					if (i == 50) throw e;
					if (i == 0) new URL("http://www.app-portal.example/stub/stop").openStream().close();
					Thread.sleep(100);
				}
			}
			executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-api-server");
				t.setDaemon(true);
				return t;
			});
			s.createContext("/", new ApiHandler(STORE));
			s.setExecutor(executor);
			s.start();
			server = s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		executor.shutdown();
		server = null;
	}

	/** Reloads the seed, so the store is as the seed file has it. */
	public static void reset() {
		STORE.load();
	}
}
