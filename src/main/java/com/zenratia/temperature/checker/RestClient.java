/*
 * Collects URL-encoded name=value pairs in insertion order and joins them with & into the query of
 * one GET. It keeps the body as text for getResponse. Callers add parameters, call execute, then
 * read getResponse, which gives null before execute has run.
 */
package com.zenratia.temperature.checker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A small HTTP client: parameters are added one by one, then execute sends them and keeps the
 * response body.
 */
public class RestClient {

    private final String url;
    private final List<String> params = new ArrayList<>();
    private String response;

    public RestClient(String url) {
        this.url = url;
    }

    public void addParam(String name, String value) throws IOException {
        // Both sides are encoded as UTF-8 form data, so a space becomes + and & becomes %26;
        // duplicate names are kept.
        params.add(URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
    }

    /**
     * Sends the parameters as the query of a GET, method 0, the only one the app uses. An error
     * status keeps the error body as the response.
     */
    public void execute(int method) throws IOException {
        // Example: q=Paris and appid=x give url?q=Paris&appid=x, while with no parameters the URL
        // ends in a bare question mark.
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "?" + String.join("&", params)).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Status 400 and above reads the error stream, which can be null. The loop then reads
            // nothing and the response is the empty string.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; in != null && (count = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, count);
            }
            // The whole body is buffered in memory and only then decoded as UTF-8.
            response = body.toString("UTF-8");
        } finally {
            // Runs even when reading throws, so the connection is released while the exception
            // still reaches the caller.
            connection.disconnect();
        }
    }

    public String getResponse() {
        return response;
    }
}
