/*
 * Shows stored news items as a list of tappable rows. On Android 10 and above the items come from
 * a Room database; on older versions they come from a raw SQLite query. Each row keeps its fields
 * in a view tag. Tapping a row packs those fields into an Intent, hands it to
 * AppHelper.showNewsDialog and hides the row's unread icon. onCreate binds the views and sets up
 * the action bar, then loads the news, then passes the launching intent to the same dialog helper.
 * If the raw query throws, a permission panel replaces the empty-list text.
 */
package com.brineno.app.charge.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.room.Room;

import app.base.PurchaseActivity;
import app.data.AppHelper;
import app.dortaro.AppLog;
import app.data2.Item;

import com.brineno.app.charge.G;
import com.brineno.app.charge.roomHelper.ChrDatabase;

import ir.farasan.app.R;

import java.util.List;

public class NewsActivity extends PurchaseActivity {

    /**
     * Both loaders append one inflated row per news item here, and nothing in this class clears
     * earlier rows.
     */
    private LinearLayout newsContainer;
    /**
     * Made visible only from the raw-query catch block, in place of the empty-list text.
     */
    private LinearLayout permissionLayout;
    private TextView noListText;
    private Button accessButton;

    /**
     * Builds the Room database named "databases" with main-thread queries allowed, because it is
     * read synchronously from onCreate on the UI thread. It then adds one row per item in the
     * order getAll returns them.
     */
    private void loadRoomNews() {
        ChrDatabase db = Room.databaseBuilder(NewsActivity.this, ChrDatabase.class, "databases")
                .allowMainThreadQueries()
                .build();

        List<Item> newsList = db.newsDao().getAll();

        // The empty-list text is hidden inside the loop, so it stays visible only when the list
        // has no items.
        for (int i = 0; i < newsList.size(); i++) {
            noListText.setVisibility(View.GONE);
            Item news = newsList.get(i);

            // The row is inflated with a null parent, so its full-width layout comes from the
            // explicit LayoutParams set on the next lines.
            LinearLayout messageItem = (LinearLayout) G.layoutInflater.inflate(R.layout.view_news, null);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            messageItem.setLayoutParams(itemParams);
            LinearLayout layoutNewsTitle = (LinearLayout) messageItem.findViewById(R.id.layoutNewsTitle);
            TextView txtTitle = (TextView) messageItem.findViewById(R.id.txtTitle);
            ImageView imgRead = (ImageView) messageItem.findViewById(R.id.imgRead);
            txtTitle.setText(news.name);
            // detail acts as the read flag: "0" shows the unread icon and "1" hides it. Any other
            // value leaves the icon as the layout defines it.
            switch (news.detail) {
                case "0":
                    imgRead.setVisibility(View.VISIBLE);
                    break;
                case "1":
                    imgRead.setVisibility(View.GONE);
                    break;
            }
            // The tag holds id, extra, name and code as separate fields, so an empty field or a '|'
            // inside one reaches the click handler as it is.
            layoutNewsTitle.setTag(new String[]{String.valueOf(news.id), news.extra, news.name, news.code});
            // In this path the extras named date, title and content carry the item's extra, name
            // and code fields. The id goes out under both news_id and room_news_id.
            layoutNewsTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The indexes must match the order used in setTag: 0 is the id, 1 is the
                    // date, 2 is the title and 3 is the content.
                    String[] data = (String[]) view.getTag();
                    String date = data[1];
                    String title = data[2];
                    String newsId = data[0];
                    String content = data[3];
                    Intent iNewsIntent = new Intent();
                    iNewsIntent.putExtra("date", date);
                    iNewsIntent.putExtra("title", title);
                    iNewsIntent.putExtra("news_id", newsId);
                    iNewsIntent.putExtra("room_news_id", newsId);
                    iNewsIntent.putExtra("content", content);
                    // imgRead is captured from this loop iteration, so only the tapped row's icon
                    // is hidden. This method writes no read state itself.
                    imgRead.setVisibility(View.GONE);
                    AppHelper.showNewsDialog(G.appContext, NewsActivity.this, iNewsIntent);
                }
            });
            newsContainer.addView(messageItem);
        }
    }

    /**
     * Reads the news table through the shared G.database, highest id first, and builds the same
     * row layout and click handling as the Room path.
     */
    private void loadRawNews() {
        try {
            Cursor newsCursor = G.database.rawQuery("SELECT * FROM news ORDER BY id DESC", null);
            while (newsCursor.moveToNext()) {
                noListText.setVisibility(View.GONE);
                // getColumnIndex returns -1 for a column the table lacks, which makes the getter
                // throw and sends control to the catch block.
                int newsId = newsCursor.getInt(newsCursor.getColumnIndex("id"));
                String date = newsCursor.getString(newsCursor.getColumnIndex("date"));
                String status = newsCursor.getString(newsCursor.getColumnIndex("is_read"));
                String title = newsCursor.getString(newsCursor.getColumnIndex("title"));
                String content = newsCursor.getString(newsCursor.getColumnIndex("content"));
                LinearLayout messageItem = (LinearLayout) G.layoutInflater.inflate(R.layout.view_news, null);
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                messageItem.setLayoutParams(itemParams);
                LinearLayout layoutNewsTitle = (LinearLayout) messageItem.findViewById(R.id.layoutNewsTitle);
                TextView txtTitle = (TextView) messageItem.findViewById(R.id.txtTitle);
                ImageView imgRead = (ImageView) messageItem.findViewById(R.id.imgRead);
                txtTitle.setText(title);
                // is_read plays the role that detail plays in the Room path: "0" shows the unread
                // icon and "1" hides it.
                switch (status) {
                    case "0":
                        imgRead.setVisibility(View.VISIBLE);
                        break;
                    case "1":
                        imgRead.setVisibility(View.GONE);
                        break;
                }
                // Same tag fields as the Room path: id, date, title, content.
                layoutNewsTitle.setTag(new String[]{String.valueOf(newsId), date, title, content});
                layoutNewsTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String[] data = (String[]) view.getTag();
                        String date = data[1];
                        String title = data[2];
                        String newsId = data[0];
                        String content = data[3];
                        Intent iNewsIntent = new Intent();
                        iNewsIntent.putExtra("date", date);
                        iNewsIntent.putExtra("title", title);
                        iNewsIntent.putExtra("news_id", newsId);
                        iNewsIntent.putExtra("room_news_id", newsId);
                        iNewsIntent.putExtra("content", content);
                        imgRead.setVisibility(View.GONE);
                        AppHelper.showNewsDialog(G.appContext, NewsActivity.this, iNewsIntent);
                    }
                });
                newsContainer.addView(messageItem);
            }
            newsCursor.close();
        } catch (Exception ex) {
            noListText.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
            accessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int writePermissionStatus = G.appContext.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (writePermissionStatus != PackageManager.PERMISSION_GRANTED) {
                        startPermissionActivity(10);
                    }
                }
            });
            AppLog.logException("", "get news list exception: ", ex, G.debugLogging);
        }
    }

    /**
     * Android 10 (API 29) and above read news through Room. Older versions use the raw query,
     * which can fall back to the permission panel.
     */
    private void loadNews() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            loadRawNews();
        } else {
            loadRoomNews();
        }
    }

    /**
     * Runs after the list is built and passes the launching intent to the same dialog helper the
     * rows use.
     */
    private void handleLaunchIntent() {
        AppHelper.showNewsDialog(G.appContext, this, getIntent());
    }

    private void startPermissionActivity(int type) {
        // Opens PermissionsResultActivity in a new task, with service "simple_permission" and
        // operator "news" as extras.
        Intent permissionActivityIntent = new Intent(G.appContext, PermissionsResultActivity.class);
        permissionActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        permissionActivityIntent.putExtra("service", "simple_permission");
        permissionActivityIntent.putExtra("operator", "news");
        startActivity(permissionActivityIntent);
    }

    /**
     * Clears the session flag. Below Android 6 (API 23) it also restarts DashboardActivity with
     * CLEAR_TOP, which removes activities above an existing dashboard in the task, and then
     * finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        G.sessionActive = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent dashboardIntent = new Intent(NewsActivity.this, DashboardActivity.class);
            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(dashboardIntent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // The views must be bound before loadNews, because both loaders write to noListText,
        // newsContainer, permissionLayout and accessButton. Any exception here is printed and
        // logged, and the screen stays as far as setup got.
        try {
            PurchaseActivity.setupActionBar();
            closeApp();
            noListText = (TextView) findViewById(R.id.txtNoList);
            newsContainer = (LinearLayout) findViewById(R.id.layMain);
            permissionLayout = (LinearLayout) findViewById(R.id.layoutPermission);
            accessButton = (Button) findViewById(R.id.btnAccess);
            noListText.setText(R.string.no_news_yet);
            // logoText, drawerIcon, backIcon and logoLayout are not declared in this class, so
            // they come from PurchaseActivity. On this screen the back icon replaces the drawer
            // icon.
            logoText.setText(G.resources.getString(R.string.news));
            drawerIcon.setVisibility(View.GONE);
            backIcon.setVisibility(View.VISIBLE);
            logoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The logo acts as a back button: a 30 ms vibration, then the same session
                    // reset and pre-Android-6 dashboard restart as onBackPressed.
                    Vibrator buttonVibrator = (Vibrator) G.appContext.getSystemService(Context.VIBRATOR_SERVICE);
                    buttonVibrator.vibrate(30);
                    G.sessionActive = false;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        Intent dashboardIntent = new Intent(NewsActivity.this, DashboardActivity.class);
                        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(dashboardIntent);
                    }
                    finish();
                }
            });
            loadNews();
            handleLaunchIntent();
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLog.logException("", "news exception: ", ex, G.debugLogging);
        }
    }

    @Override
    protected void onResume() {
        // G.topActivity is set before super.onResume, so it already points at this screen while
        // the superclass resume runs.
        G.topActivity = this;
        super.onResume();
    }
}
