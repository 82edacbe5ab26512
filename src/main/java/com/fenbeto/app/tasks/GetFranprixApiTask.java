package com.fenbeto.app.tasks;

import com.fenbeto.app.interfaces.GetJsonCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * A call to the Franprix API: a GET, or a POST of the JSON body, whose JSON answer reaches the
 * callback on the main thread.
 */
public class GetFranprixApiTask extends GetWebPageTask {

    private final String method;
    private final String body;

    public GetFranprixApiTask(int timeout, String method, String body, GetJsonCallback callback) {
        super(timeout, callback);
        this.method = method;
        this.body = body;
    }

    @Override
    protected void prepare(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept", "application/json");
        if ("POST".equals(method)) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
    }
}
