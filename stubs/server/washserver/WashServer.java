// Stand-in for the laundry service's server, which can't be had here. It answers the five
// calls the app makes (BOLogin, GetLeatestOrders, GetOwnOrders, ChangeOderState,
// BOChangePassword), each a POST of form fields, from couriers and orders read from a JSON
// file (stubs/data.json) and kept in memory while it runs.
package washserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WashServer {
	private final HttpServer server;
	private final JsonArray couriers;
	private final JsonArray orders;

	/** Listens on 127.0.0.1 at the given port (0 for a free one). */
	public WashServer(int port, String dataFile) throws IOException {
		JsonObject data = JsonParser.parseString(
				new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
		couriers = data.getAsJsonArray("Couriers");
		orders = data.getAsJsonArray("Orders");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/API/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String call = exchange.getRequestURI().getPath().substring("/API/".length());
		int id = form.containsKey("Id") ? Integer.parseInt(form.get("Id")) : 0;
		JsonObject answer = new JsonObject();
		int status = 200;
		switch (call) {
		case "BOLogin":
			JsonObject courier = null;
			for (JsonElement c : couriers) {
				JsonObject o = c.getAsJsonObject();
				if (o.get("PhoneNumber").getAsString().equals(form.get("PhoneNumber"))
						&& o.get("Password").getAsString().equals(form.get("Password"))) {
					courier = o;
				}
			}
			if (courier == null) {
				status = 401;
				answer.addProperty("Message", "wrong phone number or password");
			} else {
				for (String key : new String[] { "Id", "UserName", "PhoneNumber" }) {
					answer.add(key, courier.get(key));
				}
			}
			break;
		case "GetLeatestOrders":
			List<JsonObject> waiting = new ArrayList<>();
			for (JsonElement o : orders) {
				if (o.getAsJsonObject().get("State").getAsInt() == 0) {
					waiting.add(o.getAsJsonObject());
				}
			}
			waiting.sort((a, b) -> b.get("Id").getAsInt() - a.get("Id").getAsInt());
			answer.add("Data", toArray(waiting));
			break;
		case "GetOwnOrders":
			List<JsonObject> own = new ArrayList<>();
			for (JsonElement o : orders) {
				int state = o.getAsJsonObject().get("State").getAsInt();
				if (o.getAsJsonObject().get("CourierId").getAsInt() == id && state >= 1 && state <= 4) {
					own.add(o.getAsJsonObject());
				}
			}
			answer.add("Data", toArray(own));
			break;
		case "ChangeOderState":
			JsonObject order = null;
			for (JsonElement o : orders) {
				if (o.getAsJsonObject().get("Id").getAsString().equals(form.get("OrderId"))) {
					order = o.getAsJsonObject();
				}
			}
			int state = Integer.parseInt(form.get("State"));
			boolean taken = order != null && state == 1 && order.get("State").getAsInt() == 0;
			boolean moved = order != null && state > 1 && state <= 4 && order.get("CourierId").getAsInt() == id;
			if (taken || moved) {
				order.addProperty("State", state);
				order.addProperty("CourierId", id);
				answer.addProperty("Status", true);
			} else {
				answer.addProperty("Status", false);
				answer.addProperty("Message", "order can't be moved to state " + state);
			}
			break;
		case "BOChangePassword":
			boolean changed = false;
			for (JsonElement c : couriers) {
				JsonObject o = c.getAsJsonObject();
				if (o.get("Id").getAsInt() == id && o.get("Password").getAsString().equals(form.get("Password"))) {
					o.addProperty("Password", form.get("newPassword"));
					changed = true;
				}
			}
			answer.addProperty("Status", changed);
			break;
		default:
			status = 404;
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static JsonArray toArray(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		list.forEach(array::add);
		return array;
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
