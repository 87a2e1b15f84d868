/*
 * A helper is built with a url and a handler. post() sets form fields and headers, and non-null
 * fields turn the request into a form POST, otherwise it is a GET. getbody or getimage then runs
 * the request on the calling thread, which therefore must not be the main thread. getbody also
 * hands the text to the handler as message 2.
 */
package com.obsalin.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET或表单POST请求；getbody取回内容后以what=2的消息（data中"data"为内容）通知handler
 */
public class HttpConnctionHelper {
    String url;
    Handler handler;
    Map<String, String> vars;
    Map<String, String> headers;

    public HttpConnctionHelper(String url, Handler handler) {
        this.url = url;
        this.handler = handler;
    }

    public HttpConnctionHelper post(Map<String, String> vars, Map<String, String> headers) {
        this.vars = vars;
        this.headers = headers;
        return this;
    }

    private byte[] request() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take 15 s and each read may wait 30 s before an exception is thrown.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (headers != null)
            for (String key : headers.keySet()) conn.setRequestProperty(key, headers.get(key));
        // Any non-null map, even an empty one, makes the request a POST, with an empty body in the
        // empty case.
        if (vars != null) {
            StringBuilder form = new StringBuilder();
            for (String key : vars.keySet()) {
                if (form.length() > 0) form.append('&');
                // URLEncoder encodes each key and value as UTF-8, so a space becomes "+" and "&"
                // becomes "%26".
                form.append(URLEncoder.encode(key, "utf-8")).append('=').append(URLEncoder.encode(vars.get(key), "utf-8"));
            }
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("utf-8"));
            out.close();
        }
        // getInputStream throws for HTTP status 400 and above, so such responses are treated as
        // failures.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) body.write(buffer, 0, n);
        in.close();
        conn.disconnect();
        return body.toByteArray();
    }

    //请求失败时返回空字符串
    public String getbody() {
        String body;
        try {
            body = new String(request(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // The handler is told only on success; a failure returns "" with no message.
        Message msg = handler.obtainMessage(2);
        Bundle data = new Bundle();
        data.putString("data", body);
        msg.setData(data);
        handler.sendMessage(msg);
        return body;
    }

    public Bitmap getimage() {
        try {
            byte[] data = request();
            // decodeByteArray returns null when the body is not an image.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
