/*
 * Posts a map of parameters as a URL-encoded form body over HttpURLConnection. It reads the whole
 * response body and parses it as one JSON object. Any exception along the way, whether encoding,
 * connecting, an error status or unparsable text, is printed and becomes null. The connection is
 * disconnected on every path.
 */
package com.evtador.dlagentdroid.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a request's parameters form-encoded to the server and reads its JSON answer.
 */
public class RequestManager {
    /**
     * Returns the answer's body as JSON, or null when no JSON answer could be read.
     */
    public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The '&' goes only between pairs. The single entry {"request": "{...}"} gives a
                // body of request=%7B...%7D.
                if (body.length() > 0) {body.append('&');}
                // URLEncoder turns spaces into '+' and braces into %7B/%7D, which the receiving
                // side must decode.
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // doOutput is needed before getOutputStream, or the body cannot be written.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws IOException here for error statuses such as 404; the catch
            // turns that into null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {answer.write(buffer, 0, read);}
            in.close();
            // The body must be a single JSON object. An empty body or a JSON array throws, and the
            // method returns null.
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after the return value is computed as well as after a failure.
            if (connection != null) {connection.disconnect();}
        }
    }
}
