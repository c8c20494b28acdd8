// Stand-in for the network (test scope): routes the SDK's https hosts to the local server stand-in.
package sdkserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the network: https://HOST/PATH on a ".example" host opens http://ADDR/PATH on the local
 * SdkServer, ADDR being system property "sdk.server" ("127.0.0.1:PORT"). Other https hosts are refused (no
 * network here); other protocols stay with the JDK. Like Android's HttpURLConnection, characters a URL may not
 * hold (spaces, non-ASCII, braces...) are sent percent-encoded (UTF-8).
 */
public final class Routing implements URLStreamHandlerFactory {
	private static boolean installed;

	/** Installs the factory once; a factory already set in this JVM (by this class under another class loader) is kept. */
	public static synchronized void install() {
		if (installed) return;
		installed = true;
		try {
			URL.setURLStreamHandlerFactory(new Routing());
		} catch (Error alreadySet) {
			System.out.println("Routing: URL handler factory already set");
		}
	}

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		return "https".equals(protocol) ? new Handler() : null;
	}

	static final class Handler extends URLStreamHandler {
		@Override
		protected URLConnection openConnection(URL u) throws IOException {
			String addr = System.getProperty("sdk.server");
			if (addr == null || !u.getHost().endsWith(".example")) throw new IOException("no network for " + u.getHost());
			return new URL("http://" + addr + escape(u.getFile())).openConnection(Proxy.NO_PROXY);
		}

		/** No name look-ups (URL.hashCode/equals would ask DNS for the host). */
		@Override
		protected InetAddress getHostAddress(URL u) {
			return null;
		}
	}

	static String escape(String file) {
		StringBuilder b = new StringBuilder();
		for (byte x : file.getBytes(StandardCharsets.UTF_8)) {
			int c = x & 0xff;
			if (c > 0x20 && c < 0x7f && "\"<>[\\]^`{|}".indexOf(c) < 0) b.append((char) c);
			else b.append(String.format("%%%02X", c));
		}
		return b.toString();
	}
}
