package com.fenbeto.app.tasks;

import android.os.AsyncTask;

import com.fenbeto.app.interfaces.GetJsonCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL in the background and hands its body, parsed as JSON, to the callback on the main
 * thread: (json, null) on success, (null, exception) when the fetch or the parsing fails.
 */
public class GetWebPageTask extends AsyncTask<String, Void, JSONObject> {

    private final int timeout;
    private final GetJsonCallback callback;
    private Exception exception;

    public GetWebPageTask(int timeout, GetJsonCallback callback) {
        this.timeout = timeout;
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            prepare(connection);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    /** Sets up the request before it is sent; a plain GET needs nothing. */
    protected void prepare(HttpURLConnection connection) throws IOException {
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        callback.onJsonFetched(json, exception);
    }
}
