/*
 * Stand-in for Instagram's sign-in page and v1 API: an HTTPS server in the test JVM on port 443,
 * reached by the app's URLs through stubs/hosts, with the key store stubs/instagram.p12 (also the
 * client's trust store). It holds the accounts that a run or test adds.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class InstagramServer {

	/** The app registered with the stand-in, as MainActivity names it. */
	static final String CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID", REDIRECT_URI = "http://justforredirect";
	static final String BASE = "https://api.instagram.com";

	private static final Map<String, File[]> accounts = new ConcurrentHashMap<String, File[]>();
	private static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private static HttpsServer server;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.instagram.com"), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", InstagramServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Adds an account whose feed is the given pictures; the first is also its profile picture. */
	public static void addAccount(String username, File... pictures) {
		accounts.put(username, pictures);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
			query.put(pair.split("=")[0], pair.substring(pair.indexOf('=') + 1));
		}
		String path = exchange.getRequestURI().getPath(), username = String.valueOf(query.get("username"));
		String user = tokens.get(String.valueOf(query.get("access_token")));
		if (path.equals("/oauth/authorize/")) {
			// The sign-in form's answer: the registered redirect with a token for a known account.
			if (!CLIENT_ID.equals(query.get("client_id")) || !REDIRECT_URI.equals(query.get("redirect_uri"))
					|| !"token".equals(query.get("response_type"))) {
				send(exchange, 400, error("OAuthException", "Invalid client_id, redirect_uri or response_type"));
				return;
			}
			// Signs in on the username query value alone, where Instagram's real page asks for a
			// password; an unknown name is redirected with access_denied.
			String location = REDIRECT_URI + "?error=access_denied";
			if (accounts.containsKey(username)) {
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.put(token, username);
				location = REDIRECT_URI + "#access_token=" + token;
			}
			exchange.getResponseHeaders().set("Location", location);
			send(exchange, 302, "");
		} else if (path.startsWith("/media/")) {
			String[] parts = path.split("/");
			send(exchange, 200, Files.readAllBytes(accounts.get(parts[2])[Integer.parseInt(parts[3])].toPath()));
		} else if (user == null) {
			send(exchange, 400, error("OAuthAccessTokenException", "The access_token provided is invalid."));
		} else if (path.equals("/v1/users/self/")) {
			send(exchange, 200, "{\"meta\":{\"code\":200},\"data\":{\"username\":" + JSONObject.quote(user)
					+ ",\"profile_picture\":\"" + BASE + "/media/" + user + "/0\"}}");
		} else {
			// Any other path with a known token gets the whole feed, unpaged and with every item
			// typed image, where the real API answers each path differently.
			StringBuilder data = new StringBuilder();
			for (int i = 0; i < accounts.get(user).length; i++) {
				data.append(i > 0 ? "," : "").append("{\"type\":\"image\",\"images\":{\"standard_resolution\":{\"url\":\"")
						.append(BASE).append("/media/").append(user).append('/').append(i).append("\"}}}");
			}
			send(exchange, 200, "{\"meta\":{\"code\":200},\"data\":[" + data + "]}");
		}
	}

	private static String error(String type, String message) {
		return "{\"meta\":{\"error_type\":\"" + type + "\",\"code\":400,\"error_message\":\"" + message + "\"}}";
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		send(exchange, status, body.getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
