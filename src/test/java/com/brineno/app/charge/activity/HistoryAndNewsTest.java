/*
 * Robolectric tests of the purchase history lists, the news inbox and the init data refresh. Each
 * test drives real activities and reads back their views, dialogs and Room database. Top-ups are
 * recorded by building DialogActivity with a successful result intent. Film orders are posted over
 * HTTP and then marked paid through FilmRoutes. openReport taps a tile on ReportsActivity and
 * builds the ListActivity that the tap started. News rows are written straight through the news
 * DAO before NewsActivity or ReportsActivity is built. The last test changes what
 * Backend.map("init") holds, refetches with G.initializeProducts and clears the map in a finally
 * block, so the changed data does not reach other tests.
 */
package com.brineno.app.charge.activity;

import static com.brineno.app.charge.activity.Steps.texts;
import static com.brineno.app.charge.activity.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.room.Room;

import com.brineno.app.charge.G;
import com.brineno.app.charge.roomHelper.ChrDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.base.PurchaseActivity;
import app.data2.Item;
import app.data2.ItemDao;
import ir.farasan.app.R;
import stubs.Backend;
import stubs.FilmRoutes;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndNewsTest {

    @Test
    public void historyListsEachKindNewestFirstAndOpensTheReceipt() throws Exception {
        // The two purchases are made in this order. The list shows the newest first, so the second
        // purchase must sit on top.
        buyTopUp("MCI", "09121110001", "5001");
        buyTopUp("RTL!", "09201110002", "5002");

        ListActivity list = openReport(R.id.layTopup);
        LinearLayout rows = list.findViewById(R.id.layoutMain);
        // Exactly two rows, one for each top-up.
        assertEquals(2, rows.getChildCount());
        assertEquals("09201110002", text(rows.getChildAt(0), R.id.txtName));
        assertEquals("09121110001", text(rows.getChildAt(1), R.id.txtName));

        // Tapping a row opens its receipt dialog. texts gathers the dialog's visible text, and
        // passing it as the assertion message prints what was shown if the check fails.
        rows.getChildAt(0).performClick();
        String receipt = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The receipt must carry the tapped purchase's refId and the string resource tied to its
        // operator, which proves the dialog belongs to the newest row.
        assertTrue(receipt, receipt.contains("5002") && receipt.contains(list.getString(R.string.rtl_amazing)));
    }

    @Test
    public void deletingOneOfSeveralRows() throws Exception {
        // The rows appear newest first: 09121110003, 09121110002, 09121110001.
        buyTopUp("MCI", "09121110001", "5001");
        buyTopUp("MCI", "09121110002", "5002");
        buyTopUp("MCI", "09121110003", "5003");
        ListActivity list = openReport(R.id.layTopup);
        LinearLayout rows = list.findViewById(R.id.layoutMain);

        // The trash icon and the delete action are reached through static fields of
        // PurchaseActivity. The checkbox is ticked after the trash tap, and only row 1, the
        // 09121110002 purchase, is marked.
        PurchaseActivity.trashIcon.performClick();
        ((CheckBox) rows.getChildAt(1).findViewById(R.id.chkDelete)).setChecked(true);
        PurchaseActivity.deleteText.performClick();

        // Deleting the middle row leaves the other two in their order: 3 rows minus 1 gives 2.
        assertEquals(2, rows.getChildCount());
        assertEquals("09121110003", text(rows.getChildAt(0), R.id.txtName));
        assertEquals("09121110001", text(rows.getChildAt(1), R.id.txtName));
        // A second Room handle on the same database name reads what the screen wrote, so the row
        // is shown to be gone from storage as well as from the view. allowMainThreadQueries is
        // needed because the test runs on the main thread.
        assertEquals(2, Room.databaseBuilder(app(), ChrDatabase.class, "databases").allowMainThreadQueries().build()
                .topUpDao().getAll().size());
    }

    @Test
    public void filmReportOfTheLoggedInUser() throws Exception {
        // Logging in first makes the report fetch this number's orders, with a token the HTTP
        // routes map to it.
        logIn("09121113333");
        FilmRoutes.markPaid(buyFilm("101", "movie", "1011", "09121113333"));
        FilmRoutes.markPaid(buyFilm("101", "movie", "1012", "09121113333"));
        // A third order for the same file is left unpaid, and the report must list only the two
        // paid ones.
        buyFilm("101", "movie", "1011", "09121113333");

        ListActivity list = openReport(R.id.layFilm);
        LinearLayout rows = list.findViewById(R.id.layoutMain);
        // Film rows load asynchronously, so the test polls until rows arrive before counting them.
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals(2, rows.getChildCount());
        assertEquals("Iron Road 1080p", text(rows.getChildAt(0), R.id.txtName));
        rows.getChildAt(0).performClick();
        String receipt = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(receipt, receipt.contains("Iron Road 1080p") && receipt.contains(list.getString(R.string.download_film)));
    }

    @Test
    public void filmReportAsksForTheNextPageOnceWhileScrolledToTheEnd() throws Exception {
        logIn("09121116666");
        // Eleven paid orders is one more than the ten rows of the first page, so the second page
        // holds exactly one row.
        for (int i = 0; i < 11; i++)
            FilmRoutes.markPaid(buyFilm("101", "movie", "1011", "09121116666"));

        ListActivity list = openReport(R.id.layFilm);
        LinearLayout rows = list.findViewById(R.id.layoutMain);
        waitFor(() -> rows.getChildCount() == 10);
        // two scroll events at the end, as a fling gives
        list.findViewById(R.id.scroll).scrollTo(0, 100000);
        // dispatchOnScrollChanged is hidden from the public API, so ReflectionHelpers calls it on
        // the scroll view's observer. Both calls come while the view sits at its end.
        ReflectionHelpers.callInstanceMethod(list.findViewById(R.id.scroll).getViewTreeObserver(), "dispatchOnScrollChanged");
        ReflectionHelpers.callInstanceMethod(list.findViewById(R.id.scroll).getViewTreeObserver(), "dispatchOnScrollChanged");
        waitFor(() -> rows.getChildCount() > 10);
        // The real-time sleep and three idle seconds on the main looper give a repeated page
        // request time to land. Had the second event asked again, the eleventh row would be added
        // twice and the count would be 12, not 11.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(11, rows.getChildCount());
    }

    @Test
    public void newsInboxMarksTheTappedRowReadAndNewsExtrasShowTheDialog() throws Exception {
        ItemDao news = Room.databaseBuilder(app(), ChrDatabase.class, "databases").allowMainThreadQueries().build().newsDao();
        // item() stores the title in name, the content in code and a date in extra. It sets
        // detail, the read flag the screens turn to "1", to "0".
        Item first = item("اولین خبر", "متن اول");
        Item second = item("دومین خبر", "متن دوم");
        news.insert(first, second);

        // setup runs create, start and resume, so the inbox rows exist when it returns.
        NewsActivity inbox = Robolectric.buildActivity(NewsActivity.class).setup().get();
        LinearLayout rows = inbox.findViewById(R.id.layMain);
        // The item inserted last is on top.
        assertEquals("دومین خبر", text(rows.getChildAt(0), R.id.txtTitle));
        rows.getChildAt(0).findViewById(R.id.layoutNewsTitle).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("متن دوم"));
        // Only the tapped row loses its unread marker; the other keeps it.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.imgRead).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.imgRead).getVisibility());
        // Reading back through the DAO shows that the read flag was saved as well as shown.
        assertEquals("1", news.getAll().get(0).detail);

        // The news extras go to ReportsActivity, with room_news_id carrying the row id as a
        // string. The screen must show the dialog and mark that stored item read.
        Intent pushed = new Intent(app(), ReportsActivity.class).putExtra("title", "اولین خبر")
                .putExtra("content", "متن اول").putExtra("date", "1403/01/01")
                .putExtra("room_news_id", String.valueOf(first.id));
        Robolectric.buildActivity(ReportsActivity.class, pushed).setup();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("متن اول"));
        assertEquals("1", news.getAll().get(1).detail);
    }

    @Test
    public void newsWithoutTextOrWithTheTagSeparatorInItsTitleOpens() throws Exception {
        ItemDao news = Room.databaseBuilder(app(), ChrDatabase.class, "databases").allowMainThreadQueries().build().newsDao();
        // One item has empty content and one has " | " in its title. The second is inserted last,
        // so it becomes row 0.
        news.insert(item("خبر بدون متن", ""), item("قیمت | تخفیف", "متن سوم"));

        NewsActivity inbox = Robolectric.buildActivity(NewsActivity.class).setup().get();
        LinearLayout rows = inbox.findViewById(R.id.layMain);
        rows.getChildAt(0).findViewById(R.id.layoutNewsTitle).performClick();
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The whole title, separator included, and the content appear together, so the title is
        // not split at the separator.
        assertTrue(shown, shown.contains("قیمت | تخفیف") && shown.contains("متن سوم"));
        rows.getChildAt(1).findViewById(R.id.layoutNewsTitle).performClick();
        // An item without content still opens a dialog showing its title, and it is marked read
        // like any other.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("خبر بدون متن"));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.imgRead).getVisibility());
    }

    @Test
    public void initDataRetryReadsUpdateDataAndActivationClosesGuardedScreens() throws Exception {
        SharedPreferences disable = app().getSharedPreferences("disable_preferences", 0);
        // Waits until the startup init data has been saved, so the checks below see the default
        // response before anything is changed.
        waitFor(() -> app().getSharedPreferences("share_preferences", 0).contains("data"));
        // getBoolean defaults to true here, so this passes only when a false disable flag was
        // actually stored.
        assertTrue(!disable.getBoolean("disable", true) && G.latestVersion == 2);
        try {
            // The response is changed to report the service as inactive with a message and to
            // raise both version numbers. G.initializeProducts then fetches it again.
            Backend.map("init").put("activation", Map.of("status", false, "message", "سرویس بسته است"));
            Backend.map("init").put("updateData", Map.of("minVersion", 3, "version", 4, "downloadURL", "https://main-api.example/download/charge.apk"));
            G.initializeProducts();
            // The disable flag turning true shows that the new response was read.
            waitFor(() -> disable.getBoolean("disable", false));
        } finally {
            // clear empties the whole init map, so later tests get the default response again.
            Backend.map("init").clear();
        }
        assertEquals(3, G.minVersion);
        assertEquals(4, G.latestVersion);
        assertEquals("https://main-api.example/download/charge.apk", G.updateDownloadUrl);

        // With the flag set, building ReportsActivity shows the activation message in a dialog.
        Robolectric.buildActivity(ReportsActivity.class).setup();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("سرویس بسته است"));
    }

    /** A paid top-up's result as DialogActivity gets it; its receipt saves it. */
    private static void buyTopUp(String operator, String cellphone, String refId) throws Exception {
        // The operator code becomes the tail of the product type, and details.cellphone is the
        // number that the history row shows as its name.
        JSONObject result = new JSONObject().put("status", "Success")
                .put("refId", refId).put("date", "1403/01/01 10:00")
                .put("products", new JSONObject().put("type", "TopUp-" + operator).put("price", "10000")
                        .put("details", new JSONObject().put("cellphone", cellphone)));
        // The result travels as a JSON string extra, next to the table name and purchase kind that
        // DialogActivity reads.
        Intent intent = new Intent(app(), DialogActivity.class).putExtra("status", "Success")
                .putExtra("json", result.toString()).putExtra("table_name", "topup").putExtra("purchase_kind", "TopUp-Online");
        Robolectric.buildActivity(DialogActivity.class, intent).setup();
    }

    /** A film order made at the stand-in as MovieDetailsActivity's purchase makes it; its hash. */
    /** The user logged in on the device, with a token the stand-in knows. */
    private static void logIn(String cellphone) {
        // nanoTime keeps each token distinct, so logins in the same tokens map never clash.
        String token = "history-token-" + System.nanoTime();
        Backend.map("tokens").put(token, cellphone);
        // commit writes synchronously, so the login is visible to the next screen built.
        app().getSharedPreferences("user_identifier_variable", 0).edit().putString("token", token)
                .putBoolean("is_login", true).putString("cellphone", cellphone).commit();
    }

    private static String buyFilm(String filmId, String type, String fileId, String cellphone) throws Exception {
        // Posts the order as a URL-encoded form. The body is written raw, so the redirect URL is
        // percent-encoded by hand.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://charge-app.example/api/movie/purchase").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("webserviceId=1001&filmId=" + filmId + "&filmType=" + type + "&filmFileId=" + fileId
                    + "&cellphone=" + cellphone + "&redirectUrl=charge%3A%2F%2Fpurchase%2F").getBytes(StandardCharsets.UTF_8));
        }
        // Returns the orderHash from the JSON reply, which FilmRoutes.markPaid needs.
        // getInputStream throws on an HTTP error status, which fails the test at once.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("orderHash");
    }

    private static ListActivity openReport(int item) {
        ReportsActivity reports = Robolectric.buildActivity(ReportsActivity.class).setup().get();
        reports.findViewById(item).performClick();
        // The list screen is built from the intent the tile tap started, so it gets whatever
        // extras that tile chose.
        return Robolectric.buildActivity(ListActivity.class, shadowOf(reports).getNextStartedActivity()).setup().get();
    }

    private static Item item(String title, String content) {
        Item item = new Item();
        item.name = title;
        item.code = content;
        item.extra = "1403/01/01";
        item.detail = "0";
        return item;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String text(View row, int id) {
        // The view under id must be a TextView, or the cast throws.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
