/*
 * Checks push handling and the activity log against the stubs.Backend store, reading results from
 * the user_identifier_variable preferences, from posted notifications and from the Room database.
 * Push tests give MyFirebaseMessagingService a RemoteMessage and take the content intent of the
 * notification with a given id through opened. Tapped notifications are imitated by starting
 * SplashActivity with the payload in its data extra. Activity tests queue JSON records of time and
 * status in the activities preference and expect G to send them, keeping a batch that the server
 * refuses or answers with an empty reply.
 */
package com.brineno.app.charge;

import static com.brineno.app.charge.activity.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.room.Room;

import com.brineno.app.charge.activity.DashboardActivity;
import com.brineno.app.charge.activity.MessengerActivity;
import com.brineno.app.charge.activity.NewsActivity;
import com.brineno.app.charge.activity.SplashActivity;
import com.brineno.app.charge.roomHelper.ChrDatabase;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.data2.Item;
import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class PushAndActivityTest {

    @Test
    public void newTokenIsSavedAndSentAndPushesOpenTheirScreens() throws Exception {
        String user = login();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("fcm-token-13");
        // The token is saved at once, but sending it happens asynchronously; waitFor polls until
        // fcm_sent is true, and only then should the backend's pushTokens map hold it under the
        // logged-in phone.
        assertEquals("fcm-token-13", prefs().getString("fcm_token", ""));
        waitFor(() -> prefs().getBoolean("fcm_sent", false));
        assertEquals("fcm-token-13", Backend.map("pushTokens").get(user));

        // The nested payload travels as one data entry of JSON. The ticket notification is found
        // under id 42, the id in its parameters, and the dashboard it opens forwards to
        // MessengerActivity with ticket_id.
        service.onMessageReceived(data("{title:'پاسخ', body:'پاسخ تیکت', action:{type:'openActivity', parameters:{activityName:'messenger', id:'42'}}}"));
        Intent ticket = opened(42);
        assertEquals(DashboardActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals(1, prefs().getInt("ticket_count", 0));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, ticket).setup().get();
        Intent messenger = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MessengerActivity.class.getName(), messenger.getComponent().getClassName());
        assertEquals("42", messenger.getStringExtra("ticket_id"));

        // MovieDetails leads to MovieDetailsActivity with the extra's fields as string extras.
        // With shouldSaving '1', a news item named after the title is expected in Room, and this
        // notification is found under id 0.
        service.onMessageReceived(data("{title:'فیلم', body:'فیلم تازه', action:{type:'openActivity', parameters:{activityName:'MovieDetails', extra:{id:'101', type:'movie', title:'فیلم تازه', content:'ببینید', shouldSaving:'1'}}}}"));
        Intent film = opened(0);
        assertEquals("com.brineno.app.charge.activity.MovieDetailsActivity", film.getComponent().getClassName());
        assertEquals("101", film.getStringExtra("id"));
        assertEquals("فیلم تازه", news().get(0).name);

        // With no activity on top, the notification JSON arrives as SplashActivity's data extra,
        // and an openUrl action starts an ACTION_VIEW intent for its url.
        G.topActivity = null;
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("data", "{\"title\":\"t\",\"body\":\"b\",\"action\":{\"type\":\"openUrl\",\"parameters\":{\"url\":\"https://example.org/offer\"}}}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/offer", browser.getDataString());
    }

    @Test
    public void flatPushForAnUnknownScreenFallsBackToNews() throws Exception {
        // Flat pushes carry title, content, need_saving and activity_name as separate data keys.
        // An unknown activity_name leads to NewsActivity, whose room_news_id is the saved item's
        // id.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("x")
                .addData("title", "خبر").addData("content", "متن خبر").addData("need_saving", "1")
                .addData("activity_name", "Nowhere").build());
        Intent news = opened(0);
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("متن خبر", news.getStringExtra("content"));
        assertEquals(String.valueOf(news().get(0).id), news.getStringExtra("room_news_id"));
    }

    @Test
    public void activitiesGoInBatchesOfTenWithTheGuestToken() throws Exception {
        // Eleven stored records, the exit that the test expects at index 11 after onTaskRemoved,
        // and the enter from ensureGuestToken make 13 records in all. They go out in batches of at
        // most ten until the queue reads [].
        JSONArray earlier = new JSONArray();
        for (int i = 0; i < 11; i++)
            earlier.put(new JSONObject().put("time", "2024-05-01 10:00:" + (10 + i)).put("status", "enter"));
        prefs().edit().putString("activities", earlier.toString()).commit();
        Robolectric.setupService(OnClearFromRecentService.class).onTaskRemoved(null);

        // A nanoTime suffix gives each run a distinct ANDROID_ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        G.ensureGuestToken("enter", "");
        waitFor(() -> prefs().getString("activities", "-").equals("[]"));
        // The guest token is resolved to its user through the backend's tokens map. Only records
        // sent for that user are counted, iterating over a copy of the shared list.
        String guest = (String) Backend.map("tokens").get(prefs().getString("guest_token", ""));
        List<String> sent = new ArrayList<>();
        for (Object record : new ArrayList<>(Backend.list("activities")))
            if (((Map<?, ?>) record).get("user").equals(guest))
                sent.add(((Map<?, ?>) record).get("status") + "");
        assertEquals(13, sent.size());
        assertEquals("exit", sent.get(11));
    }

    @Test
    public void aBatchTheServerRefusesIsKept() throws Exception {
        // With this token the batch is refused, so the single enter record must stay in the
        // activities queue.
        prefs().edit().putString("token", "expired-token").commit();
        G.updateUserActivity("enter", "");
        waitFor(() -> !prefs().getString("activities", "").isEmpty());
        JSONArray kept = new JSONArray(prefs().getString("activities", ""));
        assertEquals(1, kept.length());
        assertEquals("enter", kept.getJSONObject(0).getString("status"));
    }

    @Test
    public void anEmptyReplyKeepsTheBatchAndTheExitGoesOn() throws Exception {
        JSONArray batch = new JSONArray().put(new JSONObject().put("time", "2024-05-01 10:00:00").put("status", "exit"));
        ArrayList<JSONArray> batches = new ArrayList<>(List.of(batch));
        G.activitiesQueueArray = new ArrayList<>(batches);
        G.exitRequested = false;
        // One exit batch is queued both in G.activitiesQueueArray and in the callback's list. A
        // null body with an empty string is the empty reply. After it, exitRequested must still
        // turn true, and the batch must be written back to activities unchanged.
        new ActivityQueueCallback(0, batches, "exit", "", "t", prefs().edit()).onSuccess(null, "");
        waitFor(() -> G.exitRequested);
        assertEquals(batch.toString(), prefs().getString("activities", ""));
    }

    @Test
    public void pushWithAnEmptyExtraOpensItsScreen() throws Exception {
        // An empty extra object must not stop the screen from opening, whether from the service's
        // notification or from a tap that goes through SplashActivity.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                data("{title:'درباره', body:'درباره ما', action:{type:'openActivity', parameters:{activityName:'AboutUs', extra:{}}}}"));
        assertEquals("com.brineno.app.charge.activity.AboutUsActivity", opened(0).getComponent().getClassName());

        G.topActivity = null;
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("data", "{\"title\":\"t\",\"body\":\"b\",\"action\":{\"type\":\"openActivity\",\"parameters\":{\"activityName\":\"AboutUs\",\"extra\":{}}}}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        assertEquals("com.brineno.app.charge.activity.AboutUsActivity", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private static String login() {
        // Registers a fresh token for a fixed phone number in the backend stub and stores it as
        // the logged-in token. The number is returned because pushTokens is keyed by it.
        String token = "push-token-" + System.nanoTime();
        Backend.map("tokens").put(token, "09121114444");
        prefs().edit().putString("token", token).commit();
        return "09121114444";
    }

    private static RemoteMessage data(String json) throws Exception {
        // JSONObject accepts the single-quoted, unquoted-key shorthand used in these tests, and
        // toString turns it into strict JSON placed under the data key.
        return new RemoteMessage.Builder("x").addData("data", new JSONObject(json).toString()).build();
    }

    /** The intent the notification with this id opens when tapped. */
    private static Intent opened(int id) {
        // Looks the notification up by id in the shadow manager and returns the intent saved in
        // its content PendingIntent. An id with no notification gives null, so the next line
        // throws.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static List<Item> news() {
        // Opens the app's Room database by its file name, databases; main-thread queries are
        // allowed because the tests run on that thread.
        return Room.databaseBuilder(RuntimeEnvironment.getApplication(), ChrDatabase.class, "databases")
                .allowMainThreadQueries().build().newsDao().getAll();
    }

    private static SharedPreferences prefs() {
        // This preferences file holds token, fcm_token, fcm_sent, guest_token, ticket_count and
        // the activities queue as read here; mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_identifier_variable", 0);
    }
}
