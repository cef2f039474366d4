package network;

import org.json.JSONObject;

/**
 * Answer of an HttpRequestBuilder request. Every method runs on the main thread, and onFinish
 * follows onSuccess or onFailure.
 */
public abstract class RequestCallback {

    /**
     * HTTP 2xx. json is the body parsed as a JSON object (empty when the body is not one), raw is
     * the body as sent.
     */
    public abstract void onSuccess(JSONObject json, String raw);

    /**
     * Any other HTTP status with the body sent along it, or code 0 when no answer came (no
     * connection, timeout); body then says why.
     */
    public abstract void onFailure(int code, String body);

    /**
     * Optional; empty by default. It is called last for every request, on the main thread.
     */
    public void onFinish() {
    }
}
