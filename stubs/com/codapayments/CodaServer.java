package com.codapayments;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Coda's payment server, on 127.0.0.1: answers the init call of a payment. A request
 * with apiKey, orderId and items gets a new txnId and resultCode 0; any other a non-zero
 * resultCode. It keeps the last initRequest that it received.
 */
public class CodaServer {

	private final HttpServer server;
	private final AtomicLong txnIds = new AtomicLong(System.currentTimeMillis());
	public volatile JSONObject lastRequest;

	public CodaServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/airtime/api/restful/v1.0/Payment/init.json", this::init);
		server.start();
	}

	/** The address that stands for https://airtime.codapayments.com/airtime. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/airtime";
	}

	public void stop() {
		server.stop(0);
	}

	private void init(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject request = new JSONObject(body).optJSONObject("initRequest");
			lastRequest = request;
			boolean valid = "POST".equals(exchange.getRequestMethod()) && request != null
					&& request.has("apiKey") && request.has("orderId") && request.has("items");
			JSONObject initResult = new JSONObject().put("resultCode", valid ? 0 : 1);
			if (valid) {
				initResult.put("txnId", String.valueOf(txnIds.incrementAndGet()));
			}
			answer.put("initResult", initResult);
		} catch (JSONException e) {
			// A body that isn't JSON gets an empty answer.
		}
		byte[] response = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, response.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response);
		}
	}
}
