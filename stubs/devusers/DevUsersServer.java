package devusers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's server script devusers.php, on 127.0.0.1. POST /devusers.php with the form
 * fields type, email and session_id, and a DEV_ABBA header (only its presence is checked). For type=get
 * it answers the promo code and counts of the data file's row (tab-separated: email, session, promo_code,
 * total_earn, total_refer) whose email and session match. Start: java DevUsersServer.java PORT DATAFILE
 */
public class DevUsersServer {
	
	public static HttpServer start(int port, Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/devusers.php", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
			}
			if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestHeaders().containsKey("DEV_ABBA")) {
				answer(exchange, 403, "{\"error\": \"forbidden\"}");
			} else if (!"get".equals(form.get("type"))) {
				answer(exchange, 400, "{\"error\": \"unknown type\"}");
			} else {
				for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
					String[] row = line.split("\t");
					if (row.length == 5 && row[0].equals(form.get("email")) && row[1].equals(form.get("session_id"))) {
						answer(exchange, 200, "{\"promo_code\": \"" + row[2] + "\", \"total_earn\": " + row[3] + ", \"total_refer\": " + row[4] + "}");
						return;
					}
				}
				answer(exchange, 404, "{\"error\": \"no such user or session\"}");
			}
		});
		server.start();
		return server;
	}
	
	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
	
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]));
	}
}
