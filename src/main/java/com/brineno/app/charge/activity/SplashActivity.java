/*
 * Entry screen that either follows the normal start route or opens a screen named by
 * push-notification extras. onCreate hides the action bar, records G state and calls
 * handlePushIntent. That method checks, in order, a pending saved intent, a "data" JSON push, a
 * title/content/need_saving news push, and otherwise the normal route. The normal route opens the
 * dashboard after two seconds when user info is saved, else the user info screen. Push targets
 * resolve to "<Name>Activity" classes in this package, limited to PUSH_SCREENS.
 */
package com.brineno.app.charge.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.room.Room;

import com.brineno.app.charge.G;
import com.brineno.app.charge.roomHelper.ChrDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import ir.farasan.app.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.PurchaseActivity;

import app.dortaro.PersianCalendar;
import app.dortaro.AppLog;

import app.data2.Item;
import app.data2.ItemDao;

public class SplashActivity extends PurchaseActivity {
    /**
     * The screens that take a push's extras (they show its news dialog). This screen is exported,
     * so a name from its extras opens only one of these; any other is not found.
     */
    private static final Set<String> PUSH_SCREENS = new HashSet<>(Arrays.asList("AboutUs", "Bill", "InternetPackage",
            "Login", "Movie", "MovieDetails", "MovieList", "News", "Operators", "OperatorsServices", "OtherProducts", "Pin",
            "Reports", "Rules", "Support", "TopUp", "UserInfo", "WebView"));

    private void routeToNextScreen() {
        if (G.isUserInfoSaved()) {
            openDashboardDelayed();
        } else {
            openUserInfo();
        }
    }

    /**
     * The dashboard opens 2000 ms later so the splash stays visible for that time. The runnable
     * starts it with previous_activity "splash" and then finishes this screen.
     */
    private void openDashboardDelayed() {
        G.mHandler.postDelayed(new Runnable() {
            public void run() {
                Intent dashboardIntent = new Intent(SplashActivity.this, DashboardActivity.class);
                dashboardIntent.putExtra("previous_activity", "splash");
                startActivity(dashboardIntent);
                G.sessionActive = false;
                finish();
            }
        }, 2000);
    }

    /**
     * Builds a news row with the current date in Persian format and is_read "0". It saves only
     * when needSaving is exactly "1"; any other value skips storage. Below Android Q, the SQLite
     * insert's row id becomes news_id, and from Q on news_id is "0". A Room item is inserted on
     * every version, and its id, read after the insert, becomes room_news_id. A storage exception
     * is logged, and the screen still opens without those ids.
     */
    private void startNewsIntent(Intent intent, String activityName, String title, String content,
                                 String needSaving, String id, String type) {
        PersianCalendar persianDate = new PersianCalendar();
        String date = "" + PersianCalendar.formatPersianDate(G.getCurrentDate());
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content", content);
        values.put("date", date);
        values.put("is_read", "0");

        if (needSaving.equals("1")) {
            try {
                String newsId;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    newsId = String.valueOf(G.database.insert("news", null, values));
                } else {
                    newsId = "0";
                }

                // Builds the Room database on each call and allows main-thread queries, because
                // this runs on the UI thread.
                ItemDao itemDao = Room.databaseBuilder(this, ChrDatabase.class, "databases").allowMainThreadQueries().build().newsDao();
                Item item = new Item();
                item.name = title;
                item.code = content;
                item.extra = date;
                item.detail = "0";
                itemDao.insert(item);

                intent.putExtra("news_id", newsId);
                intent.putExtra("room_news_id", String.valueOf(item.id));
            } catch (Exception exception) {
                AppLog.logException("", "insert news to database exception messaging service: ", exception, G.debugLogging);
            }
        }

        intent.putExtra("date", date);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("need_saving", needSaving);

        // Only MovieDetails receives the id and type extras.
        if (activityName.equals("MovieDetails")) {
            intent.putExtra("id", id);
            intent.putExtra("type", type);
        }

        startActivity(intent);
    }

    private void openUserInfo() {
        Intent userInfoIntent = new Intent(SplashActivity.this, UserInfoActivity.class);
        startActivity(userInfoIntent);
        G.sessionActive = false;
        finish();
    }

    /**
     * Keeps the chat ids already seen in a preference set, together with ticket_count, which grows
     * only for a new id. For example, with a count of 3, an id already in the set gives 3+1-1 = 3,
     * and a new id gives 4. The stored set is copied before it is edited, as values returned by
     * getStringSet should not be changed in place.
     */
    private void openMessengerTicket(String chatId) {
        SharedPreferences userPreferences = G.appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
        Set<String> defaultSet = new HashSet();
        Set<String> userSet = new HashSet(userPreferences.getStringSet("values", defaultSet));
        int ticketCount = userPreferences.getInt("ticket_count", 0);
        int updatedCount = ticketCount + 1;

        for (String item : userSet) {
            if (chatId.equals(item)) {
                updatedCount--;
            }
        }

        userSet.add(chatId);
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putStringSet("values", userSet);
        editor.putInt("ticket_count", updatedCount);
        editor.apply();

        // Opens the messenger screen for this ticket with an empty status and message, then
        // finishes the splash.
        Intent intent = new Intent(SplashActivity.this, MessengerActivity.class);
        intent.putExtra("ticket_id", chatId);
        intent.putExtra("ticket_status", "");
        intent.putExtra("message", "");

        startActivity(intent);
        G.sessionActive = false;
        finish();
    }

    /**
     * A name in PUSH_SCREENS becomes "<package>.<Name>Activity", e.g. "Bill" gives BillActivity.
     * An unlisted name, or a listed one with no such class, opens NewsActivity with the same news
     * data instead.
     */
    private void openNewsActivity(String activityName, String title, String content, String needSaving, String id, String type) {
        try {
            if (!PUSH_SCREENS.contains(activityName))
                throw new ClassNotFoundException(activityName);
            Intent intent = new Intent(SplashActivity.this, Class.forName(getClass().getPackage().getName() + "." + activityName + "Activity"));
            startNewsIntent(intent, activityName, title, content, needSaving, id, type);
        } catch (ClassNotFoundException exception) {
            exception.printStackTrace();
            AppLog.logException("", "open news in splash exception: ", exception, G.debugLogging);
            Intent newsIntent = new Intent(SplashActivity.this, NewsActivity.class);
            startNewsIntent(newsIntent, activityName, title, content, needSaving, id, type);
        }

        G.sessionActive = false;
    }

    /**
     * Forwards json, table_name and purchase_kind from the extras to the dashboard and stores that
     * intent in G.pendingIntent. Null extras take the normal route instead.
     */
    private void openFromSavedExtras(Bundle extras) {
        if (extras != null) {
            Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
            intent.putExtra("json", extras.getString("json"));
            intent.putExtra("table_name", extras.getString("table_name"));
            intent.putExtra("purchase_kind", extras.getString("purchase_kind"));
            G.pendingIntent = intent;
            startActivity(intent);
            G.sessionActive = false;
            finish();
        } else {
            routeToNextScreen();
        }
    }

    /**
     * Reads title, body and action.type and action.parameters from the "data" JSON. openUrl,
     * messenger and news are handled and return early. Any other activityName must be in
     * PUSH_SCREENS. A missing required key or an unlisted name is logged, and this method starts
     * nothing.
     */
    private void handleDataPush(Bundle extras) {
        try {
            JSONObject dataObject = new JSONObject(extras.getString("data"));
            String title = dataObject.getString("title");
            String body = dataObject.getString("body");
            JSONObject actionObject = dataObject.getJSONObject("action");
            String actionType = actionObject.getString("type");
            JSONObject parameterObject = actionObject.getJSONObject("parameters");
            AppLog.logMessage("", "action: " + dataObject, G.debugLogging);

            if (actionType.equals("openUrl")) {
                String url = parameterObject.getString("url");
                // openUrl starts from G.topActivity, which a cold start has not set yet.
                G.topActivity = this;
                PurchaseActivity.openUrl("activity", url);
                finish();
                return;
            }

            String activityName = parameterObject.getString("activityName");
            JSONObject extraObject = parameterObject.has("extra") ? parameterObject.getJSONObject("extra") : null;
            Intent intent = null;

            if (activityName.equals("messenger")) {
                String chatId = parameterObject.getString("id");
                openMessengerTicket(chatId);
                return;
            } else if (activityName.equals("news")) {
                String content = parameterObject.getString("content");
                String needSaving = parameterObject.getString("shouldSave");
                String id = "";
                String type = "";
                // A news push takes its title from the top level and its content and shouldSave
                // from the parameters, and always opens the News screen.
                openNewsActivity("News", title, content, needSaving, id, type);
                return;
            } else {
                // This class already lives in the activity package
                String activityClassName = getClass().getPackage().getName() + "." + activityName + "Activity";
                if (!PUSH_SCREENS.contains(activityName))
                    throw new ClassNotFoundException(activityClassName);
                intent = new Intent(G.appContext, Class.forName(activityClassName));
            }

            // An empty extra object has no names, so it is handled as no extra.
            if (extraObject != null && extraObject.length() > 0) {
                PersianCalendar persianCalendar = new PersianCalendar();
                String dateString = "" + PersianCalendar.formatPersianDate(G.getCurrentDate());
                ContentValues contentValues = new ContentValues();
                boolean needSaving = false;

                contentValues.put("is_read", "0");
                contentValues.put("date", dateString);

                // Every extra becomes a string extra on the intent. For example,
                // {"shouldSaving":1,"title":"A"} puts "1" and "A", turns saving on, and copies
                // title into the news row.
                for (int index = 0; index < extraObject.names().length(); ++index) {
                    String key = extraObject.names().getString(index);
                    String value = extraObject.get(extraObject.names().getString(index)).toString();
                    intent.putExtra(key, value);

                    if (key.equals("shouldSaving") && value.equals("1")) {
                        needSaving = true;
                    }

                    if (key.equals("title") || key.equals("content")) {
                        contentValues.put(key, value);
                    }
                }

                if (needSaving) {
                    try {
                        // The row goes only into the SQLite news table, and its returned row id is
                        // passed as news_id.
                        long insertResult = G.database.insert("news", null, contentValues);
                        intent.putExtra("news_id", String.valueOf(insertResult));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        AppLog.logException("", "insert news to database exception messaging service: ", exception, G.debugLogging);
                    }
                }
            }

            // Only the named-screen path reaches here, because the openUrl, messenger and news
            // paths return first.
            startActivity(intent);
            finish();
        } catch (JSONException exception) {
            exception.printStackTrace();
            AppLog.logException("", "push exception: ", exception, G.debugLogging);
        } catch (ClassNotFoundException exception) {
            exception.printStackTrace();
            AppLog.logException("LOG", "class not found exception: ", exception, G.debugLogging);
        }
    }

    /**
     * A pending intent is reused only when G.pendingIntent is already set and this intent carries
     * an "activity" extra. Otherwise the app subscribes to the news topic on every launch, then
     * prefers a "data" push, then a complete news push, then the normal route. Any exception also
     * falls back to the normal route.
     */
    private void handlePushIntent() {
        try {
            if (G.pendingIntent != null && getIntent().hasExtra("activity")) {
                Bundle extras = getIntent().getExtras();
                openFromSavedExtras(extras);
                return;
            }

            FirebaseMessaging.getInstance().subscribeToTopic("news");
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                if (extras.get("data") != null) {
                    handleDataPush(extras);
                } else if (extras.get("title") != null && extras.get("content") != null && extras.get("need_saving") != null) {
                    // Concatenating with "" turns the extras into text. A missing activity_name
                    // becomes "null", which is not in PUSH_SCREENS, so NewsActivity opens.
                    String title = "" + extras.get("title");
                    String content = "" + extras.get("content");
                    String needSaving = "" + extras.get("need_saving");
                    String activityName = "" + extras.get("activity_name");
                    String id = "";
                    String type = "";

                    // id and type are kept only for MovieDetails, and only when both are present.
                    if (activityName.equals("MovieDetails") && extras.get("type") != null && extras.get("id") != null) {
                        id = "" + extras.get("id");
                        type = "" + extras.get("type");
                    }

                    openNewsActivity(activityName, title, content, needSaving, id, type);
                } else {
                    routeToNextScreen();
                }
            } else {
                routeToNextScreen();
            }
        } catch (Exception exception) {
            AppLog.logException("", "splash push exception: ", exception, G.debugLogging);
            routeToNextScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        PurchaseActivity.setupActionBar();
        // The splash is shown without an action bar, and previousActivity and keepAppAlive are set
        // before any routing starts.
        PurchaseActivity.actionBar.hide();
        G.keepAppAlive = true;
        G.previousActivity = this;
        handlePushIntent();
    }
}
