// Stand-in for Twitter's OAuth and REST service, built with the tests and the start only, never into
// the app: the JDK's HTTP server on 127.0.0.1. It answers request token, authorize (redirecting to
// the callback with a verifier, as a user's approval does), access token and statuses/update. It
// keeps the posted statuses and refuses a text already posted with a 403 that says "duplicate".
// start() points twitter4j at it through twitter4j's own twitter4j.* system properties.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer {

	private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

	/** The statuses posted so far, oldest first. */
	public final List<String> statuses = Collections.synchronizedList(new ArrayList<>());

	private final Map<String, String> callbacks = new HashMap<>();
	private final Map<String, String> verifiers = new HashMap<>();
	private final Set<String> accessTokens = new HashSet<>();
	private final HttpServer server;

	private TwitterServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/oauth/request_token", this::requestToken);
		server.createContext("/oauth/authorize", this::authorize);
		server.createContext("/oauth/access_token", this::accessToken);
		server.createContext("/1.1/statuses/update.json", this::updateStatus);
		server.start();
	}

	public static TwitterServer start() throws IOException {
		TwitterServer twitter = new TwitterServer();
		String base = "http://127.0.0.1:" + twitter.server.getAddress().getPort() + "/";
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
		System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", base + "1.1/");
		return twitter;
	}

	private void requestToken(HttpExchange exchange) throws IOException {
		String token = UUID.randomUUID().toString();
		callbacks.put(token, form(exchange.getRequestBody().readAllBytes()).get("oauth_callback"));
		reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=secret&oauth_callback_confirmed=true");
	}

	/**
	 * Twitter's real authorize step shows a sign-in page and waits for the user to approve. This
	 * stub skips that page and redirects to the saved callback with a new verifier at once, as an
	 * approval would.
	 */
	private void authorize(HttpExchange exchange) throws IOException {
		String token = form(exchange.getRequestURI().getRawQuery().getBytes(StandardCharsets.UTF_8)).get("oauth_token");
		String callback = callbacks.get(token);
		if (callback == null) {
			reply(exchange, 401, "unknown request token");
			return;
		}
		String verifier = UUID.randomUUID().toString();
		verifiers.put(token, verifier);
		exchange.getResponseHeaders().set("Location", callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
		reply(exchange, 302, "");
	}

	private void accessToken(HttpExchange exchange) throws IOException {
		String token = oauthToken(exchange);
		String verifier = verifiers.get(token);
		if (verifier == null || !verifier.equals(form(exchange.getRequestBody().readAllBytes()).get("oauth_verifier"))) {
			reply(exchange, 401, "wrong verifier");
			return;
		}
		verifiers.remove(token);
		callbacks.remove(token);
		String access = UUID.randomUUID().toString();
		accessTokens.add(access);
		// The token secret, user id 1 and screen name are fixed here, whereas Twitter answers with
		// the signed-in account's own.
		reply(exchange, 200, "oauth_token=" + access + "&oauth_token_secret=secret&user_id=1&screen_name=player");
	}

	private void updateStatus(HttpExchange exchange) throws IOException {
		// Only the token taken from the Authorization header is checked here. Twitter also
		// verifies each request's OAuth signature against the consumer and token secrets, and this
		// stub ignores the signature.
		if (!accessTokens.contains(oauthToken(exchange))) {
			reply(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
			return;
		}
		String status = form(exchange.getRequestBody().readAllBytes()).get("status");
		synchronized (statuses) {
			if (statuses.contains(status)) {
				reply(exchange, 403, "{\"errors\":[{\"code\":187,\"message\":\"Status is a duplicate.\"}]}");
				return;
			}
			statuses.add(status);
			String text = status.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
			reply(exchange, 200, "{\"id\":" + statuses.size() + ",\"text\":\"" + text + "\"}");
		}
	}

	private static String oauthToken(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		Matcher matcher = OAUTH_TOKEN.matcher(header == null ? "" : header);
		return matcher.find() ? URLDecoder.decode(matcher.group(1), StandardCharsets.UTF_8) : null;
	}

	private static Map<String, String> form(byte[] body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
