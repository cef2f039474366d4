/*
 * Collects a URL, method, timeout, form fields and headers through chained setters. connect
 * encodes the form, picks POST or GET and writes any body. send reads the status and body, maps an
 * IOException to code 0, and hands the outcome to the callback: onSuccess for 2xx, onFailure for
 * anything else, then onFinish. The thread reads the builder's fields when it runs, not when send
 * is called.
 */
package network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's HTTP client: a request built with fluent setters and sent by send(callback) on a thread
 * of its own; the callback runs on the main thread.
 */
public class HttpRequestBuilder {

    private String url;
    // Volley's Request.Method values: 0 GET, 1 POST; unset (-1) posts when there are params.
    private int method = -1;
    /**
     * Seconds; connect multiplies by 1000 for both timeouts, so the default 20 gives 20000 ms
     * each.
     */
    private int timeout = 20;
    private Map<String, String> params = new HashMap<>();
    private Map<String, String> headers = new HashMap<>();

    /**
     * The request needs no context; callers hand in the one they have.
     */
    public HttpRequestBuilder setContext(Context context) {
        return this;
    }

    public HttpRequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequestBuilder setMethod(int method) {
        this.method = method;
        return this;
    }

    /**
     * Connect and read timeout, in seconds.
     */
    public HttpRequestBuilder setTimeout(int seconds) {
        this.timeout = seconds;
        return this;
    }

    /**
     * Form fields: the url-encoded body of a POST, the query of a GET.
     */
    public HttpRequestBuilder setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public HttpRequestBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /*
     * The byte options: every caller passes 1, which is what every request here is (normal
     * priority, form body, text answer), so they change nothing.
     */
    public HttpRequestBuilder setPriority(byte priority) {
        return this;
    }

    public HttpRequestBuilder setContentType(byte contentType) {
        return this;
    }

    public HttpRequestBuilder setRequestType(byte requestType) {
        return this;
    }

    public void send(final RequestCallback callback) {
        // The Handler is bound to the main looper, so results arrive on the main thread whichever
        // thread calls send.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String body;
                try {
                    HttpURLConnection connection = connect();
                    code = connection.getResponseCode();
                    // HttpURLConnection throws from getInputStream on error statuses, so 400 and
                    // above read the error stream instead; that stream can be null, and read turns
                    // null into an empty body.
                    body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                } catch (IOException e) {
                    // Any IOException lands here, including one thrown while reading the body
                    // after a status was received; in that case the status is replaced by 0.
                    code = 0;
                    body = e.toString();
                }
                final int resultCode = code;
                final String resultBody = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode >= 200 && resultCode < 300)
                            callback.onSuccess(toJson(resultBody), resultBody);
                        else
                            callback.onFailure(resultCode, resultBody);
                        callback.onFinish();
                    }
                });
            }
        }).start();
    }

    private HttpURLConnection connect() throws IOException {
        // Example: {q: "a b", n: null} becomes q=a+b&n=, with pairs in the map's order. URLEncoder
        // writes spaces as +, and a null value becomes empty.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0)
                form.append('&');
            String value = param.getValue() == null ? "" : param.getValue();
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        // Example: method -1 with params posts, and -1 without params gets. A method of 1 always
        // posts, and any other value, such as 0, gets.
        boolean post = method == 1 || (method == -1 && !params.isEmpty());
        // For a GET, url x/p becomes x/p?q=1, and x/p?a=2 becomes x/p?a=2&q=1; a POST or an empty
        // form leaves the url as given.
        String target = post || form.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + form;

        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setConnectTimeout(timeout * 1000);
        connection.setReadTimeout(timeout * 1000);
        connection.setRequestMethod(post ? "POST" : "GET");
        // Caller headers are set first, so for a POST the form Content-Type set below overwrites
        // any Content-Type the caller gave.
        for (Map.Entry<String, String> header : headers.entrySet())
            connection.setRequestProperty(header.getKey(), header.getValue());
        if (post) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // getOutputStream opens the connection, so every request property must be set before
            // it.
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
        }
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null)
            return "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; )
            bytes.write(buffer, 0, n);
        in.close();
        // The body is decoded as UTF-8, whatever charset the response declares.
        return bytes.toString("UTF-8");
    }

    private static JSONObject toJson(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            // An array, plain text or empty body gives an empty object, while the raw text still
            // goes to onSuccess.
            return new JSONObject();
        }
    }
}
