/*
 * Static helpers that load the app's stored JSON settings and genre titles from shared
 * preferences, mark a news item read and show it in a dialog built from intent extras, turn a
 * JSONArray into strings, and build a blocking wait dialog. getAppData falls back to a bundled
 * asset file when the "data" preference is empty. getGenreTitle reads the list that
 * PrefsHelper.saveGenreList stores. showNewsDialog uses the shared static fields G.database and
 * G.layoutInflater, so they must be non-null before it runs.
 */
package app.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.room.Room;

import app.dortaro.AppLog;
import app.dortaro.DialogBuilder;

import com.brineno.app.charge.G;
import com.brineno.app.charge.customview.ChrTextView;
import com.brineno.app.charge.roomHelper.ChrDatabase;

import ir.farasan.app.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {

    /**
     * Both branches are parsed and re-serialized, so a stored value that is not valid JSON yields
     * "" rather than its raw text. The asset is read on every call, even when the preference is
     * set.
     */
    public static String getAppData(Context _context) {
        String applicationData = PrefsHelper.getAppPreferences(_context).getString("data", "");
        String applicationInitializeDataFileName =
                "assumptions/applicationInitializeDataNew.json";
        String applicationInitializeData = G.readAssetText(applicationInitializeDataFileName);

        JSONObject dataObject;
        try {
            // An empty preference means nothing has been stored yet, so the bundled initial JSON
            // is used instead.
            if (applicationData.equals("")) {
                dataObject = new JSONObject(applicationInitializeData);
            } else {
                dataObject = new JSONObject(applicationData);
            }
            applicationData = dataObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException(
                    "",
                    "get app data pref exception: ",
                    e,
                    G.debugLogging
            );
            return "";
        }
        return applicationData;
    }

    /**
     * Rebuilds a lowercased name-to-title map from the stored "genre_list" array on every call.
     * With no stored list, or when parsing fails, the input genre is returned unchanged. When the
     * list parses but has no matching name, null is returned. Example: a stored list with a Drama
     * entry titled "X" and the input "DRAMA" maps through the key "drama" to "X".
     */
    public static String getGenreTitle(Context _context, String genre) {
        String genreList = PrefsHelper.getGenrePreferences(_context).getString("genre_list", "");
        String genreTitle = genre;
        if (genreList != null && !genreList.equals("")) {
            HashMap<String, String> hashMap = new HashMap<>();
            JSONArray genres;
            try {
                genres = new JSONArray(genreList);
                for (int i = 0; i < genres.length(); i++) {
                    JSONObject genreObject = genres.getJSONObject(i);
                    hashMap.put(genreObject.getString("name").toLowerCase(), genreObject.getString("title"));
                }
                // Keys were lowercased when stored, so the genre is looked up lowercased too.
                genreTitle = hashMap.get(genre.toLowerCase());
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.logException("",
                        "get genre list exception: ",
                        e,
                        G.debugLogging
                );
            }
        }
        return genreTitle;
    }

    /**
     * Does nothing unless the intent carries a "title" extra. A failed read-flag update is logged
     * and the dialog is still shown. Any other exception while building the dialog is logged, and
     * no dialog appears.
     */
    public static void showNewsDialog(Context _context, Activity activity, Intent intent) {
        if (intent != null) {
            try {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.getString("title") != null) {
                    String date = bundle.getString("date");
                    String title = bundle.getString("title");
                    String content = bundle.getString("content");

                    // Below API 29 the flag is set through raw SQL on G.database using "news_id".
                    // From API 29 on, a Room database is used with the "room_news_id" extra.
                    if (Build.VERSION.SDK_INT < 29) {
                        if (bundle.getString("news_id") != null) {
                            String newsId = bundle.getString("news_id");
                            try {
                                // The id is passed as a bound argument rather than joined into the
                                // SQL text.
                                G.database.execSQL("UPDATE news SET is_read='1' WHERE id=?",
                                        new Object[]{newsId});
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppLog.logException(
                                        "",
                                        "update news table exception: ",
                                        e,
                                        G.debugLogging
                                );
                            }
                        }

                    } else {
                        if (bundle.getString("room_news_id") != null) {
                            String newsId = bundle.getString("room_news_id");
                            try {
                                // A new Room instance is built on each call. Main-thread queries
                                // are allowed because markAsRead runs synchronously on the calling
                                // thread.
                                ChrDatabase database = Room.databaseBuilder(activity, ChrDatabase.class, "databases").allowMainThreadQueries().build();
                                database.newsDao().markAsRead(newsId);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppLog.logException(
                                        "",
                                        "update news table exception: ",
                                        e,
                                        G.debugLogging
                                );
                            }
                        }
                    }

                    // The layout is inflated without a parent, so its width and height params are
                    // set explicitly.
                    LinearLayout layout = (LinearLayout) G.layoutInflater.inflate(R.layout.dialog_news, null);
                    layout.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                    );

                    DialogBuilder dialog = new DialogBuilder(activity, _context);
                    dialog.setDialogType("custom");
                    dialog.setBackgroundColorRes(R.color.red);
                    dialog.setTitleColorRes(R.color.white);
                    dialog.setTitle(title);

                    // The dialog height is half the screen height in pixels, for example 1920
                    // gives 960.
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int heightPixels = metrics.heightPixels;

                    dialog.setWidthPx(LinearLayout.LayoutParams.MATCH_PARENT);
                    dialog.setHeightPx(heightPixels / 2);

                    ChrTextView txtDescription = layout.findViewById(R.id.txtDescription);
                    TextView txtDate = layout.findViewById(R.id.txtDate);
                    txtDate.setText(date);
                    txtDescription.setText(content);

                    AppLog.logMessage("", "notification content: " + content, G.debugLogging);

                    dialog.setCustomView(layout);
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.logException(
                        "",
                        "dialog exception: ",
                        e,
                        G.debugLogging);
            }
        }
    }

    /**
     * Returns null for null input. Each element goes through optString, so non-string values such
     * as numbers come back as their text form.
     */
    public static String[] toStringArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        String[] stringArray = new String[jsonArray.length()];
        for (int i = 0; i < stringArray.length; i++) {
            stringArray[i] = jsonArray.optString(i);
        }
        return stringArray;
    }

    /**
     * The dialog ignores back presses and outside touches, so the caller must dismiss it. It is
     * returned unshown.
     */
    public static Dialog createWaitDialog(Activity _activity) {
        Dialog dialog;
        dialog = new Dialog(_activity, R.style.BrineNoTranslucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_wait);
        return dialog;
    }
}
