package com.pt.gamesdk.tools;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 与平台服务器的HTTP通讯，返回响应正文，请求失败时返回null
 */
public class JsonTool {
	private static final String TAG = "JsonTool";
	private static final int TIMEOUT = 15000;

	public static String getContent(String url) {
		return text(fetch(url, null));
	}

	public static String getContentByPost(String url, Map<String, String> params) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				String val = e.getValue() == null ? "" : e.getValue();
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(val, "UTF-8"));
			}
		} catch (IOException e) {
			return null;
		}
		return text(fetch(url, body.toString()));
	}

	private static String text(byte[] body) {
		return body == null ? null : new String(body, StandardCharsets.UTF_8);
	}

	/** GET（form 为 null）或表单 POST，返回响应正文的字节 */
	static byte[] fetch(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.e(TAG, "请求失败：" + conn.getResponseCode());
				return null;
			}
			return UserToolUtil.readInputStream(conn.getInputStream());
		} catch (Exception e) {
			LogUtil.e(TAG, "请求异常：" + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
