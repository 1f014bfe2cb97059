/*
 * Each request body is parsed as JSON and matched to a driver by user and pass, then routed by
 * path: user/login returns the driver view, the sync paths change that driver's JSON in memory and
 * most of them return the refreshed view, and an unknown driver, unknown path or malformed input
 * becomes 401, 404 or 400. handle is synchronized, so requests change the shared data one at a
 * time.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Base64;

/**
 * Stand-in for the company's server, which can't be had here: a small HTTP server on this
 * machine's loopback that answers the app from the drivers in its data file (stubs/drivers.json)
 * and keeps what they send in memory while it runs.
 */
public class CompanyServer {
	private static final String[] COUNTERS = { "eoil", "ofil", "afil", "goil", "boil", "trot", "trep" };
	private final JsonObject data;
	private final HttpServer http;

	public CompanyServer(int port, String dataFile) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * Every body carries "user" and "pass"; a sync request has its payload under "data".
	 */
	private synchronized void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		String reply;
		try {
			JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
			String path = exchange.getRequestURI().getPath().substring(1);
			JsonObject driver = driver(body.get("user").getAsString(), body.get("pass").getAsString());
			if (driver == null) {
				code = 401;
				reply = "Wrong user name or password";
			} else if (path.equals("user/login")) {
				reply = user(driver).toString();
			} else {
				reply = sync(path, driver, body.getAsJsonObject("data"));
				if (reply == null) {
					code = 404;
					reply = "No such request: " + path;
				}
			}
		} catch (RuntimeException e) {
			code = 400;
			reply = "Bad request: " + e.getMessage();
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		// no connection outlives its exchange, so none is left open when the server stops
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JsonObject driver(String user, String pass) {
		for (JsonElement driver : data.getAsJsonArray("drivers")) {
			JsonObject d = driver.getAsJsonObject();
			if (d.get("user").getAsString().equals(user) && d.get("pass").getAsString().equals(pass)) {
				return d;
			}
		}
		return null;
	}

	/**
	 * The reply for a null path is null (404); a picture that is not a WebP throws (400).
	 */
	private String sync(String path, JsonObject driver, JsonObject request) {
		JsonObject mileage = driver.getAsJsonObject("mileage");
		switch (path) {
		case "sync/daily":
		case "sync/monthly":
			request.addProperty("date", LocalDate.now().toString());
			records(driver, path).add(request);
			break;
		case "sync/upload-front":
		case "sync/upload-rear":
		case "sync/upload-left":
		case "sync/upload-right":
		case "sync/upload-dashboard":
		case "sync/upload-interior":
		case "sync/upload-tf":
			byte[] picture = Base64.getMimeDecoder().decode(request.get("picture").getAsString());
			String head = new String(picture, 0, Math.min(12, picture.length), StandardCharsets.ISO_8859_1);
			if (!head.startsWith("RIFF") || !head.endsWith("WEBP")) {
				throw new IllegalArgumentException("the picture is not a WebP image");
			}
			records(driver, path).add(request);
			for (JsonElement item : driver.getAsJsonArray("bsa")) {
				if (path.equals("sync/upload-tf") && item.getAsJsonObject().get("id").equals(request.get("bsa"))) {
					item.getAsJsonObject().addProperty("submitted", true);
				}
			}
			break;
		case "sync/mchange":
			String type = request.remove("type").getAsString();
			driver.getAsJsonObject("change").add(type, request);
			return driver.get("change").toString();
		case "sync/milage-reset":
			mileage.addProperty(request.get("milagereset").getAsString(), "0");
			break;
		case "sync/location":
			for (String counter : COUNTERS) {
				mileage.addProperty(counter, String.valueOf(mileage.get(counter).getAsDouble() + request.get("totaldistance").getAsDouble()));
			}
			break;
		default:
			return null;
		}
		return user(driver).toString();
	}

	private JsonArray records(JsonObject driver, String path) {
		if (!driver.has(path)) {
			driver.add(path, new JsonArray());
		}
		return driver.getAsJsonArray(path);
	}

	/**
	 * The driver as the app reads it; daily and monthly are true while a record of today, or of this
	 * month, exists.
	 */
	private JsonObject user(JsonObject driver) {
		JsonObject user = new JsonObject();
		user.add("app", data.get("app"));
		for (String key : new String[] { "vehicle_no", "mileage", "change", "bsa" }) {
			user.add(key, driver.get(key));
		}
		String today = LocalDate.now().toString();
		JsonObject daily = last(records(driver, "sync/daily"));
		JsonObject monthly = last(records(driver, "sync/monthly"));
		user.addProperty("daily", daily != null && daily.get("date").getAsString().equals(today));
		user.add("ddata", daily);
		user.addProperty("monthly", monthly != null && monthly.get("date").getAsString().startsWith(today.substring(0, 7)));
		user.add("mdata", monthly);
		return user;
	}

	private JsonObject last(JsonArray records) {
		return records.size() > 0 ? records.get(records.size() - 1).getAsJsonObject() : null;
	}
}
