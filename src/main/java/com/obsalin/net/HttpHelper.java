/*
 * Fetches a URL with an HTTP GET and returns the response body as one string. A 200 response
 * yields the text; any other status is logged with its message and URL, and an empty string comes
 * back instead.
 */
package com.obsalin.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络连接通讯帮助类
 */
public class HttpHelper {
	/**
	 * 发送http get请求
	 */
	public static String Get(String url) throws Exception {
		URL urlobj = new URL(url);
		HttpURLConnection con = (HttpURLConnection) urlobj.openConnection();
		// The 5000 ms limit bounds only the connect phase; reading the body uses the connection's
		// default read timeout.
		con.setConnectTimeout(5000);
		// The stream is opened only for 200: for an error status getInputStream throws.
		if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream in = con.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line terminators, so a body of "a\nb" returns as "ab".
				builder.append(line);
			}
			in.close(); // 记得关闭
			return builder.toString();
		}else{
			Log.v(HttpHelper.class.getName(), con.getResponseCode() + ":" + con.getResponseMessage() + "," + con.getURL());
		}

		return "";
	}
}
