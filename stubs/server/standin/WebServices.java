package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the two web services the app calls, which can't be reached from here: the pin
 * service (GET /ws/send_password.php?email=..&pass=..), which mails a new code, and the email
 * service (POST /ws/email), which registers a user's email. One HTTPS server on 127.0.0.1:443
 * serves both, with the keystore stubs/services.jks; the JVM options in pom.xml point
 * pinservice.example and service.example at it and trust its certificate.
 */
public class WebServices {

	/** Mails sent by the pin service: each address with the codes it was sent, in order. */
	public static final Map<String, List<String>> mails = Collections
			.synchronizedMap(new HashMap<String, List<String>>());
	/** Forms received by the email service. */
	public static final List<Map<String, String>> registrations = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());
	private static HttpsServer server;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream("stubs/services.jks")) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/ws/send_password.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
				String email = query.get("email");
				if (email == null || !email.contains("@")) {
					answer(exchange, "{\"status\":\"1\",\"message\":\"No such email address\"}");
					return;
				}
				synchronized (mails) {
					if (!mails.containsKey(email)) {
						mails.put(email, new ArrayList<String>());
					}
					mails.get(email).add(query.get("pass"));
				}
				answer(exchange, "{\"status\":\"0\"}");
			}
		});
		server.createContext("/ws/email", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
				registrations.add(form(body.hasNext() ? body.next() : ""));
				answer(exchange, "{\"status\":\"0\"}");
			}
		});
		server.start();
	}

	private static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				values.put(URLDecoder.decode(kv[0], "UTF-8"),
						kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return values;
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
