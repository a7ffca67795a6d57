package ixtetro.qiwo.com.babycare_family_circle.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Blocking HTTP calls over HttpURLConnection; run them off the main thread. Each returns the reply
 * body of a 2xx answer, or "" for any other status, an empty URL or a network failure.
 */
public class HttpUtil {

	private static final int TIMEOUT_MS = 15000;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private HttpUtil() {
	}

	/**
	 * POSTs json as an application/json body to url.
	 */
	public static String getObjectResult(String url, String json) {
		return request(url, json);
	}

	/**
	 * GETs url.
	 */
	public static String getStrResult(String url) {
		return request(url, null);
	}

	/**
	 * A POST when body is not null, else a GET.
	 */
	private static String request(String url, String body) {
		if (url == null || url.length() == 0) {
			return "";
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setUseCaches(false);
			if (body != null) {
				byte[] bytes = body.getBytes(UTF8);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			} else {
				conn.setRequestMethod("GET");
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return "";
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buf.write(chunk, 0, n);
				}
				return new String(buf.toByteArray(), UTF8);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
