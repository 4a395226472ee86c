/*
 * Minimal HTTP client built on HttpURLConnection. get and both forms of post go through send,
 * which writes an optional UTF-8 body, reads the whole reply as UTF-8 text and returns it with its
 * status. As a result, 4xx and 5xx replies come back as a ResponseHandler, and only failures to
 * get a reply at all throw IOException.
 */
package cn.js.icode.common.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP 客户端：任何状态的应答都返回，收不到应答时抛出 IOException。
 */
public class HttpClient {
	public ResponseHandler get(String url) throws IOException {
		return this.send(url, "GET", null, null);
	}

	/**
	 * 以 UTF-8 表单提交
	 */
	public ResponseHandler post(String url, Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Entries with null values are left out rather than sent empty; for example, {a=1,
			// b=null, c=x y} gives a=1&c=x+y, in the map's iteration order.
			if (e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return this.post(url, sb.toString(), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	public ResponseHandler post(String url, String body, String contentType) throws IOException {
		return this.send(url, "POST", body, contentType);
	}

	private ResponseHandler send(String url, String method, String body, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				try (OutputStream os = conn.getOutputStream()) {
					os.write(body.getBytes("UTF-8"));
				}
			}
			int status = conn.getResponseCode();
			// For status 400 and above the body is in the error stream, which can be null when the
			// reply has no body; the empty buffer then yields an empty string.
			InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (is != null) {
				byte[] buff = new byte[4096];
				int n;
				while ((n = is.read(buff)) > 0) {
					bos.write(buff, 0, n);
				}
				is.close();
			}
			return new ResponseHandler(status, bos.toString("UTF-8"));
		} finally {
			// Runs on success and on failure, releasing the connection in both cases.
			conn.disconnect();
		}
	}
}
