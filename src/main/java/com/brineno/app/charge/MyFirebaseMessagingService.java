/*
 * Handles Firebase Cloud Messaging callbacks: a new token is saved to the
 * "user_identifier_variable" preferences and, if a user or guest token exists, posted to the
 * server, with the outcome kept in "fcm_sent". A message with data arrives in one of two shapes, a
 * JSON string under "data" with an action, or flat title/content/need_saving keys. Either path
 * builds an Intent (a url view, the ticket dashboard, an activity found by name through
 * reflection, or news), may save the news to the SQLite "news" table below Android Q and always to
 * Room, and then showNotification posts it on the "Default" channel.
 */
package com.brineno.app.charge;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.room.Room;

import app.dortaro.AppLog;
import app.dortaro.PersianCalendar;
import app.data2.Item;
import app.data2.ItemDao;

import com.android.volley.Request;
import com.brineno.app.charge.activity.DashboardActivity;
import com.brineno.app.charge.activity.NewsActivity;
import com.brineno.app.charge.roomHelper.ChrDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import network.HttpRequestBuilder;
import network.RequestCallback;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Saves the new token before anything else, so it is stored even when nothing can be sent. A
     * user token wins over a guest token; with neither, "fcm_sent" is set to false and no request
     * is made.
     */
    private void updateFcmToken(String fcmToken) {

        SharedPreferences sharedPreferences = G.appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("fcm_token", fcmToken);
        editor.apply();

        String userToken = sharedPreferences.getString("token", "");
        String guestToken = sharedPreferences.getString("guest_token", "");
        // A second editor that the onSuccess callback below writes through; onFailure makes its
        // own.
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        boolean hasToken = false;
        String token = "";

        if (!userToken.equals("")) {
            token = userToken;
            hasToken = true;
        } else {
            if (!guestToken.equals("")) {
                token = guestToken;
                hasToken = true;
            } else {
                sharedPreferencesEditor.putBoolean("fcm_sent", false);
                sharedPreferencesEditor.apply();
            }
        }

        // Set whether or not the token is sent to the server.
        G.defaultFcmToken = fcmToken;

        if (hasToken) {
            String json_url = G.getUrlScheme() + "://chr724-app.ir/api/updateFcmToken";

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);
            headers.put("Accept", "application/json");

            HashMap<String, String> params = new HashMap<>();
            params.put("fcmToken", fcmToken);

            new HttpRequestBuilder()
                    .setContext(this)
                    .setUrl(json_url)
                    .setMethod(Request.Method.POST)
                    .setContentType((byte) 1)
                    .setParams(params)
                    .setHeaders(headers)
                    .send(new RequestCallback() {

                        @Override
                        public void onFailure(final int errorCode, String errorMessage) {

                            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                            sharedPreferencesEditor.putBoolean("fcm_sent", false);
                            sharedPreferencesEditor.apply();

                            AppLog.logMessage("", "send fcm token to server failure: " + errorMessage, G.debugLogging);
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject, final String jsonString) {
                            // An empty response body leaves "fcm_sent" as it was.
                            if (!jsonString.equals("")) {
                                try {
                                    String status = "";
                                    // With no "status" key, status stays "" and the send counts as
                                    // failed.
                                    if (jsonObject.has("status"))
                                        status = jsonObject.getString("status");
                                    if (status.equals("Success")) {
                                        sharedPreferencesEditor.putBoolean("fcm_sent", true);
                                    } else {
                                        sharedPreferencesEditor.putBoolean("fcm_sent", false);

                                        AppLog.logMessage("", "send fcm token to server error", G.debugLogging);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                    sharedPreferencesEditor.putBoolean("fcm_sent", false);

                                    AppLog.logException("", "send fcm token to server exception: ", e, G.debugLogging);
                                }
                                // One apply commits whichever of the three branches ran.
                                sharedPreferencesEditor.apply();
                            }
                        }
                    });
        }
    }

    private void showNotification(Intent intent, String title, String body, String id) {
        // Request code 0 and FLAG_ONE_SHOT: the tap intent can fire only once. Android 12 and
        // later refuse a PendingIntent that does not say whether it is mutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The builder's channel id "Default" must match the channel created below for the
        // notification to show on Android O and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Default").setSmallIcon(ir.farasan.app.R.drawable.ic_launcher).setContentTitle(title).setContentText(body).setAutoCancel(true).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), ir.farasan.app.R.drawable.norification_bar)).setSound(defaultSoundUri).setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists is allowed, so this runs on every notification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
        if (notificationManager != null)
            notificationManager.notify(Integer.parseInt(id), notificationBuilder.build());
    }

    /**
     * Keeps the set of ticket ids seen ("values") and an unread count ("ticket_count"). With count
     * 2 and set {5, 7}, id "7" gives 3 then 2 and leaves the set alone, while id "9" gives 3 and
     * adds 9.
     */
    private Intent buildTicketIntent(String id) {
        SharedPreferences sharedPreferences = G.appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
        Set<String> defaultSet = new HashSet<>();
        // Copies the stored set, since Android requires that the instance returned by getStringSet
        // not be modified.
        Set<String> newValues = new HashSet<>(sharedPreferences.getStringSet("values", defaultSet));
        int newCount = sharedPreferences.getInt("ticket_count", 0) + 1;
        // a ticket that was already stored does not raise the unread count again
        for (String ticketId : newValues) {
            if (id.equals(ticketId))
                newCount--;
        }
        newValues.add(id);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("values", newValues);
        editor.putInt("ticket_count", newCount);
        editor.apply();

        Intent intent = new Intent(this, DashboardActivity.class);
        intent.putExtra("ticket_id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Fills the extras that the news or named activity reads and, when save is "1", stores the
     * item and adds its row ids.
     */
    private void putNotificationExtras(Intent i, String activityName, String title, String body, String content, String save, String ID, String type) {
        new PersianCalendar();
        String formattedDate = "" + PersianCalendar.formatPersianDate(G.getCurrentDate());
        i.putExtra("date", formattedDate);
        i.putExtra("title", title);
        i.putExtra("content", content);
        i.putExtra("need_saving", save);
        // Only MovieDetails receives the id and type extras.
        if (activityName.equals("MovieDetails")) {
            i.putExtra("id", ID);
            i.putExtra("type", type);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content", content);
        values.put("date", formattedDate);
        values.put("is_read", "0");
        // Any value other than exactly "1" skips saving, and the intent then has no news_id or
        // room_news_id.
        if (save.equals("1")) {
            try {
                long dbNewId = 0;
                // On Android Q and later no SQLite row is written, so dbNewId stays 0 and
                // "news_id" is "0".
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q)
                    dbNewId = G.database.insert("news", null, values);
                // A Room database is built on each save; allowMainThreadQueries lets the insert
                // run on the calling thread.
                ChrDatabase database = Room.databaseBuilder(this, ChrDatabase.class, "databases")
                        .allowMainThreadQueries()
                        .build();
                ItemDao itemDao = database.newsDao();
                Item newData = new Item();
                newData.name = title;
                newData.code = content;
                newData.extra = formattedDate;
                newData.detail = "0";
                itemDao.insert(newData);
                i.putExtra("news_id", String.valueOf(dbNewId));
                // Read after insert, so it holds the row id the DAO wrote back into newData.id.
                i.putExtra("room_news_id", String.valueOf(newData.id));
            } catch (Exception e) {
                AppLog.logException("", "insert news to database exception messaging service: ", e, G.debugLogging);
            }
        }
    }

    /**
     * Resolves the class as this package + ".activity." + activityName + "Activity". If no such
     * class exists, NewsActivity is used and the extras are filled with "News", so MovieDetails id
     * and type are dropped.
     */
    private Intent buildNewsIntent(String activityName, String title, String body, String content, String save, String ID, String type) {
        Intent i;
        try {
            i = new Intent(this, Class.forName(getClass().getPackage().getName() + ".activity." + activityName + "Activity"));
            putNotificationExtras(i, activityName, title, body, content, save, ID, type);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AppLog.logException("", "open news exception: ", e, G.debugLogging);
            i = new Intent(this, NewsActivity.class);
            putNotificationExtras(i, "News", title, body, content, save, ID, type);
        }
        return i;
    }

    /**
     * Expects "data" to hold JSON with body, title and action{type, parameters}. A missing
     * required key throws JSONException, which is logged and no notification is shown.
     */
    private void handleDataMessage(RemoteMessage remoteMessage) {
        try {
            JSONObject dataJson = new JSONObject(remoteMessage.getData().get("data"));
            String body = dataJson.getString("body");
            String title = dataJson.getString("title");
            JSONObject action = dataJson.getJSONObject("action");
            String type = action.getString("type");
            JSONObject parameters = action.getJSONObject("parameters");

            String id = "0";
            JSONObject extra = null;
            Intent i = null;
            if (type.equals("openUrl")) {
                String url = parameters.getString("url");
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                // Each occurrence of "https" in the url is replaced with G.getUrlScheme() before
                // it is opened in a viewer.
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("https", G.getUrlScheme())));
            } else {
                String activityName = parameters.getString("activityName");
                if (parameters.has("extra"))
                    extra = parameters.getJSONObject("extra");
                switch (activityName) {
                    case "messenger":
                        // The ticket id is also used below as the notification id.
                        id = parameters.getString("id");
                        i = buildTicketIntent(id);
                        break;
                    case "news":
                        i = buildNewsIntent("News", title, body, parameters.getString("content"), parameters.getString("shouldSave"), "", "");
                        break;
                    default:
                        // An unknown activity name throws ClassNotFoundException, caught below, so
                        // no notification is shown.
                        i = new Intent(this, Class.forName(getClass().getPackage().getName() + ".activity." + activityName + "Activity"));
                        // An empty extra object has no names, so it is handled as no extra.
                        if (extra != null && extra.length() > 0) {
                            new PersianCalendar();
                            String date = "" + PersianCalendar.formatPersianDate(G.getCurrentDate());
                            boolean save = false;
                            ContentValues values = new ContentValues();
                            values.put("is_read", "0");
                            values.put("date", date);
                            // Every extra value is passed on as a string extra; "shouldSaving"
                            // equal to "1" turns on saving, and "title" and "content" also go into
                            // the stored row.
                            for (int j = 0; j < extra.names().length(); j++) {
                                String key = extra.names().getString(j);
                                String extra_value = extra.get(extra.names().getString(j)).toString();
                                i.putExtra(key, extra_value);
                                if (key.equals("shouldSaving") && extra_value.equals("1"))
                                    save = true;
                                if (key.equals("title") || key.equals("content"))
                                    values.put(key, extra_value);
                            }
                            // If the extras had no title or content, getAsString returns null and
                            // the Room item gets a null field.
                            if (save) {
                                try {
                                    // As in putNotificationExtras: the SQLite table only below
                                    // Android Q, and a Room row always.
                                    long dbNewId = 0;
                                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q)
                                        dbNewId = G.database.insert("news", null, values);
                                    // Here news_id is added before the Room insert, so it is set
                                    // even if that insert fails.
                                    i.putExtra("news_id", String.valueOf(dbNewId));
                                    Item newData = new Item();
                                    newData.name = values.getAsString("title");
                                    newData.code = values.getAsString("content");
                                    newData.extra = date;
                                    newData.detail = "0";
                                    Room.databaseBuilder(this, ChrDatabase.class, "databases")
                                            .allowMainThreadQueries().build().newsDao().insert(newData);
                                    i.putExtra("room_news_id", String.valueOf(newData.id));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppLog.logException("", "insert news to database exception messaging service: ", e, G.debugLogging);
                                }
                            }
                        }
                }
            }
            // id stays "0" for every path except messenger.
            showNotification(i, title, body, id);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "ticket push exception: ", e, G.debugLogging);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AppLog.logException("", "class not found exception: ", e, G.debugLogging);
        }
    }

    /**
     * A "data" key takes precedence; otherwise title, content and need_saving must all be present.
     */
    private void handleNotificationMessage(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().get("data") != null) {
            handleDataMessage(remoteMessage);
            AppLog.logMessage("", "send notification ticket push", G.debugLogging);
        } else if (remoteMessage.getData().get("title") != null &&
                remoteMessage.getData().get("content") != null &&
                remoteMessage.getData().get("need_saving") != null) {
            // "" + null gives "null", so a missing activity_name becomes "null", no nullActivity
            // class exists, and buildNewsIntent falls back to NewsActivity.
            String body = "" + remoteMessage.getData().get("body");
            String title = "" + remoteMessage.getData().get("title");
            String content = "" + remoteMessage.getData().get("content");
            String save = "" + remoteMessage.getData().get("need_saving");
            String activityName = "" + remoteMessage.getData().get("activity_name");
            String ID = "";
            String type = "";
            if (activityName.equals("MovieDetails") && remoteMessage.getData().get("type") != null && remoteMessage.getData().get("id") != null) {
                ID = "" + remoteMessage.getData().get("id");
                type = "" + remoteMessage.getData().get("type");
            }
            Intent i = buildNewsIntent(activityName, title, body, content, save, ID, type);
            // The notification text is content, not body.
            showNotification(i, title, content, "0");
        } else {
            AppLog.logMessage("", "undefined notification style", G.debugLogging);
        }
    }

    private void resetNotificationState() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages with data produce a notification here; a notification payload is just
        // logged.
        if (remoteMessage.getData().size() > 0) {
            resetNotificationState();
            handleNotificationMessage(remoteMessage);
        }
        if (remoteMessage.getNotification() != null) {
            AppLog.logMessage("", "Message Notification Body", G.debugLogging);
        }
    }

    @Override
    public void onNewToken(String newToken) {
        AppLog.logMessage("", "Refreshed token: " + newToken, G.debugLogging);
        updateFcmToken(newToken);
    }
}
