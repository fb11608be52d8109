/*
 * Sends one JSON POST through HttpURLConnection and reads the whole reply as UTF-8 text, and it
 * disconnects whether the call succeeds or throws.
 */
package weldefen.android.sdk.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HHttpConnection {

	/** POSTs the JSON body and returns the response body. */
	public static String postJson(String url, String json) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			// Without setDoOutput, getOutputStream cannot be used to send a body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			// For an HTTP error status, getInputStream throws an IOException, so such a reply
			// reaches the caller as that exception and not as a body.
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				// The bytes are decoded only after all of them are collected, so a multi-byte
				// character split across two 4096-byte reads still decodes whole.
				return body.toString("UTF-8");
			}
		} finally {
			connection.disconnect();
		}
	}
}
