/*
 * Tests HttpRequestBuilder against the stubbed backend. The recorder adds the parsed JSON on
 * success, the status code on failure and "finish" at the end, all in order, to one list. send
 * clears that list, sends one request, checks that nothing arrives before the main looper runs,
 * then waits for a result followed by "finish". The tests chain a guest login to an activity
 * report, and show an unknown host and an unknown route both reaching onFailure.
 */
package network;

import static com.brineno.app.charge.activity.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestBuilderTest {

    /**
     * Holds the callbacks in the order they came, so index 0 is the result and index 1 is the
     * finish.
     */
    private final List<Object> calls = new ArrayList<>();

    private final RequestCallback recorder = new RequestCallback() {
        @Override
        public void onSuccess(JSONObject json, String raw) {
            calls.add(json);
        }

        @Override
        public void onFailure(int code, String body) {
            calls.add(code);
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }
    };

    private void send(String url, Map<String, String> params, Map<String, String> headers) throws InterruptedException {
        calls.clear();
        new HttpRequestBuilder().setContext(RuntimeEnvironment.getApplication()).setUrl(url)
                .setMethod(1).setPriority((byte) 1).setParams(params).setHeaders(headers).send(recorder);
        // the answer waits for the main thread
        assertTrue(calls.isEmpty());
        // Two entries mean a result has come followed by onFinish; the check below sees to that
        // order.
        waitFor(() -> calls.size() >= 2);
        assertEquals("finish", calls.get(1));
    }

    @Test
    public void guestTokenThenActivityReport() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("webserviceId", "1001");
        params.put("deviceId", "device-1");
        send("https://app-api.example/api/verifyAsGuest", params, new HashMap<>());
        // The guest login's token becomes the bearer token of the next request.
        String token = ((JSONObject) calls.get(0)).getString("token");

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        params.clear();
        params.put("activities", "[{\"time\":\"2024-05-01 10:00:00\",\"status\":\"enter\"}]");
        send("https://app-api.example/api/updateUserActivity", params, headers);
        assertEquals("Success", ((JSONObject) calls.get(0)).getString("status"));
        // The backend files the report under the guest of the device id given at login, which
        // shows the bearer token was linked to that device.
        assertTrue(Backend.list("activities").contains(Map.of("user", "guest:device-1", "time", "2024-05-01 10:00:00", "status", "enter")));
    }

    @Test
    public void unknownHostAndRouteReachOnFailure() throws Exception {
        send("https://nowhere.example/api/verifyAsGuest", new HashMap<>(), new HashMap<>());
        // A host that cannot be reached gives code 0, while an unknown route on the known host
        // gives the server's 404.
        assertEquals(0, calls.get(0));
        send("https://app-api.example/api/nothing", new HashMap<>(), new HashMap<>());
        assertEquals(404, calls.get(0));
    }
}
