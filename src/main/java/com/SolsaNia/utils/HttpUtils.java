/*
 * Sends a form-encoded POST over HttpURLConnection and hands back the answer's body as a string,
 * or "err" on any failure.
 */
package com.SolsaNia.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

	/**
	 * POSTs params form-encoded in the given encoding to url and returns the answer's body, or
	 * "err" when the request fails or the answer is not 200.
	 */
	public static String submitPostData(Map<String, String> params, String encode, String url) {
		try {
			StringBuilder body = new StringBuilder();
			// Joins the pairs with '&' in the map's iteration order; for example a="1 2" and b="x"
			// become "a=1+2&b=x".
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), encode)).append('=')
						.append(URLEncoder.encode(entry.getValue(), encode));
			}
			// The body is measured in bytes of the chosen charset, so setFixedLengthStreamingMode
			// gets the true byte count rather than the character count.
			byte[] data = body.toString().getBytes(encode);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after 10 seconds, and a timeout lands in the
			// catch below.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return "err";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Reads 1024 bytes at a time until read returns -1.
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			conn.disconnect();
			// Decodes with the same charset that encoded the request.
			return new String(bytes.toByteArray(), encode);
		} catch (Exception e) {
			e.printStackTrace();
			return "err";
		}
	}
}
