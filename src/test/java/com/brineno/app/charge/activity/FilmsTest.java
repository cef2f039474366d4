/*
 * Exercises the film store end to end against Backend's responses. It covers the home screen's
 * slides and genre rows, search and list screens, paging and sort tabs, per-screen slide timers,
 * the quality and episode dialogs on details, and purchase through the browser gateway, including
 * resuming after login. Screens are built with Robolectric controllers, and most checks wait with
 * Steps.waitFor or await until loaded data reaches the views. Orders are read back from Backend's
 * orders map by the last segment of the gateway address the browser was sent to, and login is set
 * up by writing the login preferences directly.
 */
package com.brineno.app.charge.activity;

import static com.brineno.app.charge.activity.Steps.await;
import static com.brineno.app.charge.activity.Steps.backFromGateway;
import static com.brineno.app.charge.activity.Steps.find;
import static com.brineno.app.charge.activity.Steps.read;
import static com.brineno.app.charge.activity.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.brineno.app.charge.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import app.data.AppHelper;
import ir.farasan.app.R;
import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class FilmsTest {

    @Test
    public void homeShowsTopFilmsAndGenreRowsAndOpensListsSearchAndDetails() throws Exception {
        // Waits until G.products has been loaded before the other-products screen is built.
        waitFor(() -> G.products != null);
        OtherProductsActivity other = Robolectric.buildActivity(OtherProductsActivity.class).setup().get();
        ((View) find(other.findViewById(R.id.layRoot), "فیلم").getParent()).performClick();
        // Tapping the parent of the film label started the movie home screen.
        Intent film = shadowOf(other).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), film.getComponent().getClassName());
        MovieActivity home = Robolectric.buildActivity(MovieActivity.class, film).setup().get();
        // layMovieView turns visible once the home data has arrived, and the genre title lookup is
        // a separate load awaited next.
        waitFor(() -> home.findViewById(R.id.layMovieView).getVisibility() == View.VISIBLE);
        waitFor(() -> "اکشن".equals(AppHelper.getGenreTitle(home, "action")));
        assertEquals(3, ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter().getCount());
        ViewGroup rows = home.findViewById(R.id.layMain);
        // Backend's home data gives three slides and three genre rows.
        assertEquals(3, rows.getChildCount());

        rows.getChildAt(0).findViewById(R.id.txtMovieList).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(MovieListActivity.class.getName(), more.getComponent().getClassName());
        // A row's more link opens the list screen with the genre origin and the trending value 4.
        assertEquals("genre", more.getStringExtra("from"));
        assertEquals("4", more.getStringExtra("trending"));

        ((ViewGroup) rows.getChildAt(0).findViewById(R.id.layHScroll)).getChildAt(0).findViewById(R.id.rlyMovie).performClick();
        // The first poster in the row's horizontal scroll opens the details screen.
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), details.getComponent().getClassName());

        ((EditText) home.findViewById(R.id.edtSearch)).setText("road");
        home.findViewById(R.id.imgSearch).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        // A query of two or more letters starts the list screen in search mode with the query
        // text.
        assertEquals("road", search.getStringExtra("query"));
        assertEquals("search", search.getStringExtra("from"));
    }

    @Test
    public void searchOfOneLetterIsRefused() throws Exception {
        MovieActivity home = Robolectric.buildActivity(MovieActivity.class).setup().get();
        ((EditText) home.findViewById(R.id.edtSearch)).setText("r");
        home.findViewById(R.id.imgSearch).performClick();
        // A single letter shows the enter_two_words toast and starts no screen.
        assertEquals(home.getString(R.string.enter_two_words), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void genreListSortsByEachOrderAndSearchFindsOrSaysNotFound() throws Exception {
        MovieListActivity list = genreList();
        ViewGroup rows = list.findViewById(R.id.layMain);
        // The genre list's first page holds two rows, each named as title with the year in
        // parentheses.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Iron Road(2019)", name(rows, 0));
        // Each sort tab reloads the list, so the first row changes from popular to newest to score
        // order.
        list.findViewById(R.id.txtNewest).performClick();
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Stone Wall(2023)", name(rows, 0));
        list.findViewById(R.id.txtMovieScore).performClick();
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Night Runner(2017)", name(rows, 0));

        // A query matching one film gives one row, and tapping it starts details with that film's
        // id, 102.
        MovieListActivity found = search("harbor");
        ViewGroup foundRows = found.findViewById(R.id.layMain);
        waitFor(() -> foundRows.getChildCount() == 1);
        assertEquals("Last Harbor(2021)", name(foundRows, 0));
        foundRows.getChildAt(0).findViewById(R.id.layMovie).performClick();
        assertEquals("102", shadowOf(found).getNextStartedActivity().getStringExtra("id"));

        MovieListActivity none = search("zz");
        // A query with no match shows the not-found text.
        waitFor(() -> none.findViewById(R.id.txtNotFoundFilm).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pagingStopsAtTheLastPage() throws Exception {
        MovieListActivity list = genreList();
        ViewGroup rows = list.findViewById(R.id.layMain);
        waitFor(() -> rows.getChildCount() == 2);
        scrollToEnd(list);
        // Scrolling to the end fetches the second page, which brings the list to four rows.
        waitFor(() -> rows.getChildCount() == 4);
        // getList requests are counted once the last page is in, so any further fetch would raise
        // the count.
        long requests = Backend.log().stream().filter(line -> String.valueOf(line).contains("getList")).count();
        scrollToEnd(list);
        // The sleep gives a background request time to run if one was made, and idle then delivers
        // its result before the rows are counted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, rows.getChildCount());
        assertEquals(requests, Backend.log().stream().filter(line -> String.valueOf(line).contains("getList")).count());
        // The wait indicator is hidden again at the last page.
        assertEquals(View.GONE, list.findViewById(R.id.layWait).getVisibility());
    }

    @Test
    public void aSortTabTappedDuringAPageLoadOrTappedAgainListsEachFilmOnce() throws Exception {
        MovieListActivity list = genreList();
        ViewGroup rows = list.findViewById(R.id.layMain);
        waitFor(() -> rows.getChildCount() == 2);
        // the popular order's page 2 is on its way when the newest order is tapped
        scrollToEnd(list);
        // Newest is tapped while the popular order's page 2 request is still out, and that late
        // page must not be added to the newest list.
        list.findViewById(R.id.txtNewest).performClick();
        waitFor(() -> rows.getChildCount() >= 2);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // After the sleep and idle, any late popular page has been delivered, yet only newest's
        // first two rows remain.
        assertEquals(2, rows.getChildCount());
        assertEquals("Stone Wall(2023)", name(rows, 0));
        // the tab in use again, then its next page
        list.findViewById(R.id.txtNewest).performClick();
        scrollToEnd(list);
        waitFor(() -> rows.getChildCount() == 4);
        // Tapping the tab already in use and then paging gives four distinct names, so no film is
        // listed twice.
        assertEquals(4, IntStream.range(0, 4).mapToObj(i -> name(rows, i)).distinct().count());
    }

    @Test
    public void slideTimersEndWithTheirScreens() throws Exception {
        // Threads alive before any screen is built are excluded from the timer count.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MovieActivity> home = Robolectric.buildActivity(MovieActivity.class).setup();
        waitFor(() -> home.get().findViewById(R.id.layMovieView).getVisibility() == View.VISIBLE);
        ActivityController<MovieDetailsActivity> details = details("101", "movie");
        // The two screens together add two Timer- threads for their slides.
        waitFor(() -> timers(before) == 2);
        home.pause().stop().destroy();
        details.pause().stop().destroy();
        // Destroying both screens must end both timer threads.
        waitFor(() -> timers(before) == 0);
    }

    @Test
    public void anEmptyCartSaysUnavailable() throws Exception {
        logIn();
        MovieDetailsActivity film = details("106", "movie").get();
        film.findViewById(R.id.rlySeeMovie).performClick();
        // For film 106, the see button gives the unavailable toast and no dialog with quality
        // rows.
        waitFor(() -> film.getString(R.string.unavailable_now).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.layQuality));

        MovieDetailsActivity series = details("201", "series").get();
        series.findViewById(R.id.rlySeeMovie).performClick();
        // Series 201 opens the episode dialog with a season spinner. Clicking the spinner's first
        // child opens a popup, and the first child of its content holds the season rows.
        Dialog episodes = waitForDialog(R.id.layQuality);
        ((ViewGroup) episodes.findViewById(R.id.chrSeasonSpinner)).getChildAt(0).performClick();
        ViewGroup seasons = (ViewGroup) ((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(0);
        // The toast count is taken so the wait below needs a new toast rather than the one from
        // the film above.
        int toasts = ShadowToast.shownToastCount();
        seasons.getChildAt(2).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The third season gives the unavailable toast, and the episode dialog no longer holds
        // quality rows.
        assertEquals(series.getString(R.string.unavailable_now), ShadowToast.getTextOfLatestToast());
        assertNull(episodes.findViewById(R.id.layQuality));
    }

    @Test
    public void filmDetailsQualitiesAndAPaidPurchaseOpensTheGateway() throws Exception {
        logIn();
        MovieDetailsActivity details = details("101", "movie").get();
        assertEquals("بازیگر یک، بازیگر دو", text(details, R.id.txtCast));
        // The details pager holds one page for film 101.
        assertEquals(1, ((ViewPager) details.findViewById(R.id.pagerMovieDetails)).getAdapter().getCount());
        details.findViewById(R.id.txtMore).performClick();
        // The more link expands the text and shows the less link.
        assertEquals(View.VISIBLE, details.findViewById(R.id.txtLess).getVisibility());

        details.findViewById(R.id.rlySeeMovie).performClick();
        Dialog qualities = waitForDialog(R.id.layQuality);
        ViewGroup rows = qualities.findViewById(R.id.layQuality);
        // Film 101 offers two qualities; the rows carry numeric view ids, and the one with id 1 is
        // chosen.
        assertEquals(2, rows.getChildCount());
        rows.findViewById(1).performClick();
        qualities.findViewById(R.id.btnUnderstand).performClick();
        // The order Backend recorded for the gateway page is unpaid at 25000.
        Map<String, Object> order = order(browserPage(details));
        assertEquals("25000", order.get("price"));
        assertEquals(false, order.get("paid"));
    }

    @Test
    public void purchaseResumesAfterLogin() throws Exception {
        ActivityController<MovieDetailsActivity> controller = details("201", "series");
        MovieDetailsActivity details = controller.get();
        details.findViewById(R.id.rlySeeMovie).performClick();
        // Without a login, the see button starts the login screen with movie as the parent, and
        // the details screen is then paused and stopped as if covered.
        Intent login = shadowOf(details).getNextStartedActivity();
        assertEquals("movie", login.getStringExtra("parent_activity"));
        controller.pause().stop();

        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) loginScreen.findViewById(R.id.edtPhoneNumber)).setText("09127654321");
        // The phone is submitted, and the verification screen is built from the intent that this
        // step starts.
        loginScreen.findViewById(R.id.btnNextStep).performClick();
        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class,
                await(() -> shadowOf(loginScreen).getNextStartedActivity())).setup().get();
        ((EditText) verification.findViewById(R.id.edtVerificationCode)).setText((String) Backend.map("verificationCodes").get("09127654321"));
        // The code Backend issued for that phone is typed in, and the screen finishes once it
        // accepts the code.
        waitFor(verification::isFinishing);

        // Bringing details back to the front resumes the purchase and shows the episode dialog
        // without another tap.
        controller.restart().start().resume();
        Dialog episodes = waitForDialog(R.id.layQuality);
        ((ViewGroup) episodes.findViewById(R.id.chrSeasonSpinner)).getChildAt(0).performClick();
        ViewGroup seasons = (ViewGroup) ((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(0);
        seasons.getChildAt(1).performClick();
        // The second season loads two episode rows.
        waitFor(() -> ((ViewGroup) episodes.findViewById(R.id.layQuality)).getChildCount() == 2);
        episodes.findViewById(R.id.btnUnderstand).performClick();
        Map<String, Object> order = order(browserPage(details));
        assertEquals("Blue House S2E1 480p", order.get("name"));
        // The order names the season 2 episode and its quality and carries the phone just logged
        // in.
        assertEquals("09127654321", order.get("cellphone"));
    }

    @Test
    public void freeFilmIsTakenAtOnceAndItsReceiptLinkDownloads() throws Exception {
        logIn();
        MovieDetailsActivity details = details("103", "movie").get();
        details.findViewById(R.id.rlySeeMovie).performClick();
        Dialog quality = waitForDialog(R.id.layQuality);
        // A free film's confirm button reads free_download, and pressing it goes straight to the
        // gateway page.
        assertEquals(details.getString(R.string.free_download), ((TextView) quality.findViewById(R.id.btnUnderstand)).getText().toString());
        quality.findViewById(R.id.btnUnderstand).performClick();

        // Returning through that page yields the receipt dialog, which names the film and its
        // quality.
        DialogActivity receipt = Robolectric.buildActivity(DialogActivity.class, backFromGateway(browserPage(details))).setup().get();
        View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(shown, "Night Runner 720p"));
        View link = find(shown, receipt.getString(R.string.download_film));
        link.performClick();
        Intent download = await(() -> shadowOf(receipt).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download link opens its address with ACTION_VIEW, and Steps.read of that address
        // gives the film file text.
        assertEquals("film file Night Runner 720p", read(download.getDataString()));
    }

    @Test
    public void teaserPlaysItsUrl() {
        Intent intent = new Intent(app(), PlayTeaserActivity.class).putExtra("teaser_url", "https://movies-api.example/teasers/101.mp4");
        PlayTeaserActivity teaser = Robolectric.buildActivity(PlayTeaserActivity.class, intent).setup().get();
        VideoView video = teaser.findViewById(R.id.videoView);
        assertEquals("https://movies-api.example/teasers/101.mp4", shadowOf(video).getVideoURIString());
        // The teaser screen gives the extra's url to its VideoView and starts playback.
        assertTrue(video.isPlaying());
    }

    // ---- helpers

    private static MovieListActivity genreList() {
        // These extras match those a home genre row's more link sends.
        Intent intent = new Intent(app(), MovieListActivity.class).putExtra("genre", "action")
                .putExtra("country", "1").putExtra("trending", "4").putExtra("from", "genre");
        return Robolectric.buildActivity(MovieListActivity.class, intent).setup().get();
    }

    private static MovieListActivity search(String query) {
        Intent intent = new Intent(app(), MovieListActivity.class).putExtra("query", query).putExtra("from", "search");
        return Robolectric.buildActivity(MovieListActivity.class, intent).setup().get();
    }

    /** Scrolls the list to its end, and the scroll event that a frame would then send. */
    private static void scrollToEnd(MovieListActivity list) throws Exception {
        ScrollView scroll = list.findViewById(R.id.scroll);
        // Scrolls to the bottom of the scroll view's single child.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom());
        // No frame is drawn in the test, so the non-public dispatchOnScrollChanged is called by
        // reflection to reach the scroll listeners; setAccessible lifts its access check.
        Method scrolled = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        scrolled.setAccessible(true);
        scrolled.invoke(scroll.getViewTreeObserver());
        // Two seconds of main-looper time run whatever the scroll posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Live slide timers started since the snapshot. */
    private static long timers(Set<Thread> before) {
        // java.util.Timer names its threads Timer- plus a number by default, and a thread that has
        // ended drops out of getAllStackTraces and so stops counting.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).count();
    }

    private static String name(ViewGroup rows, int index) {
        return ((TextView) rows.getChildAt(index).findViewById(R.id.txtName)).getText().toString();
    }

    private static void logIn() {
        // Mode 0 is MODE_PRIVATE, and commit writes at once, so the next screen built sees the
        // login.
        app().getSharedPreferences("user_identifier_variable", 0).edit()
                .putBoolean("is_login", true).putString("cellphone", "09121234567").commit();
    }

    private static ActivityController<MovieDetailsActivity> details(String id, String type) throws Exception {
        Intent intent = new Intent(app(), MovieDetailsActivity.class).putExtra("id", id).putExtra("type", type);
        ActivityController<MovieDetailsActivity> controller = Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup();
        // The scroll view turns visible once the details have loaded.
        waitFor(() -> controller.get().findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The latest dialog, once it holds the view. */
    private static Dialog waitForDialog(int id) throws InterruptedException {
        // Both checks are needed because the latest dialog may be missing or may be another dialog
        // without the view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The page PurchaseSession opened in the browser. */
    private static String browserPage(Activity from) throws InterruptedException {
        Intent browser = await(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The gateway page is opened with ACTION_VIEW, and its address is returned.
        return browser.getDataString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> order(String gatewayUrl) {
        // The order key is the address's last path segment; with no slash, lastIndexOf gives -1
        // and the whole string is used.
        return (Map<String, Object>) Backend.map("orders").get(gatewayUrl.substring(gatewayUrl.lastIndexOf('/') + 1));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
