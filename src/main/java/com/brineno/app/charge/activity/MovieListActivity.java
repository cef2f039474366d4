/*
 * Shows either a paged, sortable movie list for one genre or a single page of search results,
 * chosen by the "from" extra. onCreate reads the extras and wires the views. In genre mode it
 * calls loadMovieList and adds a scroll listener that asks for the next page near the bottom;
 * otherwise it calls searchMovies. Both requests pass the reply's "movies" array to renderMovies,
 * which appends one inflated row per movie to mainLayout. pageNumber, totalPages, hasMore,
 * trending and lastTrending are shared by the scroll listener, the sort tabs and the request
 * callbacks, so that no page is requested twice or appended under the wrong order.
 */
package com.brineno.app.charge.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.brineno.app.charge.G;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.PurchaseActivity;
import app.data.AppHelper;
import app.dortaro.AppLog;
import network.HttpRequestBuilder;
import network.RequestCallback;
import ir.farasan.app.R;

/**
 * logoText, drawerIcon, backIcon, logoLayout, setupActionBar, closeApp and loadImage are used here
 * without being declared in this class.
 */
public class MovieListActivity extends PurchaseActivity {
    private Button retryButton;
    private Button tryAgainButton;
    private LinearLayout pleaseWaitLayout;
    private LinearLayout mainLayout;
    private LinearLayout noInternetLayout;
    private LinearLayout connectionErrorLayout;
    private LinearLayout waitLayout;
    private ScrollView scrollView;
    private TextView needInternetText;
    private TextView notFoundText;
    /**
     * Holds the "from" extra: "genre" selects the paged list, any other value selects search mode,
     * and renderMovies shows the not-found text only when it is exactly "search".
     */
    private String source;
    private String genre;
    private String country;
    /**
     * Order value sent as the "trending" parameter; it starts from the extra and is replaced by
     * the sort tab handlers.
     */
    private String trending;
    /**
     * Order of the rows currently in mainLayout; the tab handler compares it with trending to
     * decide whether to clear and restart.
     */
    private String lastTrending;
    private String searchQuery;
    /**
     * pageNumber is the 1-based page to request next, and totalPages comes from the last reply's
     * "totalPage".
     */
    private int pageNumber = 1, totalPages = 1;
    /**
     * Gate for the scroll listener: cleared when a load is scheduled and set again by every
     * successful reply, stale ones included; it stays cleared after a failure until a retry
     * succeeds.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movie_list);
        setupActionBar();
        closeApp();

        String title = G.appContext.getString(R.string.film);
        Bundle bundle = getIntent().getExtras();
        int shouldSaving = 0;
        if (bundle != null) {
            // Any non-null "shouldSaving" extra counts, whatever its text.
            shouldSaving = (bundle.getString("shouldSaving") != null) ? 1 : 0;
            source = bundle.getString("from");
            if (source.equals("genre")) {
                genre = bundle.getString("genre");
                country = bundle.getString("country");
                trending = bundle.getString("trending");
                // The genre is lowercased before the title lookup, the same way loadMovieList
                // lowercases it for the request.
                title = G.appContext.getString(R.string.film) + " - " + G.appContext.getString(R.string.genre) + " " + AppHelper.getGenreTitle(G.appContext, genre.toLowerCase());
            } else {
                searchQuery = bundle.getString("query");
                title = G.appContext.getString(R.string.search_results) + " «" + searchQuery + "»";
            }
        }
        if (shouldSaving != 0) {
            // Receives the launching intent only when the "shouldSaving" extra was present.
            AppHelper.showNewsDialog(G.appContext, MovieListActivity.this, getIntent());
        }
        // Seeds lastTrending with the starting order, so the first tab click resets the list only
        // if it picks a different order.
        lastTrending = trending;
        logoText.setText(title);
        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the logo vibrates for 30 ms, closes the screen and then sets
                // G.sessionActive to false.
                Vibrator vibrator = (Vibrator) G.appContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(30);
                finish();
                G.sessionActive = false;
            }
        });

        scrollView = findViewById(R.id.scroll);
        waitLayout = findViewById(R.id.layWait);
        mainLayout = findViewById(R.id.layMain);
        pleaseWaitLayout = findViewById(R.id.layPleaseWait);
        connectionErrorLayout = findViewById(R.id.layConnectionError);
        noInternetLayout = findViewById(R.id.layNoInternetAccess);
        LinearLayout categorizedLayout = findViewById(R.id.layCategorized);
        ProgressBar progressBar = findViewById(R.id.progress);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.my_progress));
        TextView orderText = findViewById(R.id.txtOrder);
        TextView newestText = findViewById(R.id.txtNewest);
        TextView popularText = findViewById(R.id.txtPopular);
        notFoundText = findViewById(R.id.txtNotFoundFilm);
        TextView movieScoreText = findViewById(R.id.txtMovieScore);
        needInternetText = findViewById(R.id.txtNeedInternetAccess);
        tryAgainButton = findViewById(R.id.tryAgain);
        retryButton = findViewById(R.id.btnTryAgain);

        if (source.equals("genre")) {
            loadMovieList();
            // load the next page once the list is scrolled to its bottom
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // hasMore stops the many scroll events that fire at the bottom from queueing
                    // more than one load.
                    if (hasMore && pageNumber <= totalPages) {
                        View view = scrollView.getChildAt(0);
                        // The content's bottom edge is in view when it is at or above the viewport
                        // height plus the scroll offset. For example, a bottom of 3000 with height
                        // 800 and scrollY 2200 gives 3000 <= 3000, which triggers a load.
                        if (view.getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) {
                            // Cleared before the delay so that scrolling during the 2000 ms wait
                            // schedules nothing more.
                            hasMore = false;
                            waitLayout.setVisibility(View.VISIBLE);
                            // Shows waitLayout at once and sends the request for pageNumber 2000
                            // ms later.
                            G.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadMovieList();
                                }
                            }, 2000);
                        }
                    }
                }
            });
        } else {
            // Search results are not paged or sortable, so the order and category controls are
            // hidden.
            orderText.setVisibility(View.GONE);
            categorizedLayout.setVisibility(View.GONE);
            searchMovies();
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these three views get this listener, so each click sets trending to one of
                // the three order values.
                switch (v.getId()) {
                    case R.id.txtNewest:
                        trending = "2";
                        break;
                    case R.id.txtPopular:
                        trending = "4";
                        break;
                    case R.id.txtMovieScore:
                        trending = "3";
                        break;
                }
                // Old rows are removed and paging restarts from the first page only when the order
                // actually changes, because renderMovies always appends to mainLayout.
                if (!lastTrending.equals(trending)) {
                    pageNumber = 1;
                    mainLayout.removeAllViews();
                    // selectSortTab also sends the request for the highlighted tab, so pageNumber
                    // must be reset to 1 before this call.
                    selectSortTab(v.getId());
                }
                // Updated on every click, so tapping the tab that is already selected does
                // nothing.
                lastTrending = trending;
            }
        };
        newestText.setOnClickListener(onClickListener);
        popularText.setOnClickListener(onClickListener);
        movieScoreText.setOnClickListener(onClickListener);
    }

    /**
     * Posts trending, pageNumber, the lowercased genre and country. A successful reply appends its
     * movies and advances pageNumber, while failures show an error or no-internet layout whose
     * button repeats the same page.
     */
    private void loadMovieList() {
        if (G.isNetworkAvailable()) {
            // The order and page are captured now, so the callback can tell whether its reply is
            // still the one being waited for.
            final String requestTrending = trending;
            final int requestPage = pageNumber;
            HashMap<String, String> param = new HashMap<>();
            param.put("trending", trending);
            param.put("pageNumber", String.valueOf(pageNumber));
            param.put("genre", genre.toLowerCase());
            param.put("country", country);
            new HttpRequestBuilder()
                    .setContext(G.appContext)
                    .setUrl(G.getUrlScheme() + "://movies-service.example/api/movie/getList")
                    .setMethod(Request.Method.POST)
                    .setRequestType((byte) 1)
                    .setParams(param)
                    .send(new RequestCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject, String content) {
                            AppLog.logMessage("", "movie list content: " + content, G.debugLogging);
                            // hasMore is set again before the stale-reply check, so the scroll
                            // listener can request again even when this reply is dropped.
                            hasMore = true;
                            waitLayout.setVisibility(View.GONE);
                            // A reply for an order or a page no longer awaited (the sort tab changed,
                            // or the same page was asked twice) is dropped.
                            if (!requestTrending.equals(trending) || requestPage != pageNumber)
                                return;
                            // An empty body changes nothing beyond hiding waitLayout.
                            if (!content.equals("")) {
                                try {
                                    JSONObject jsonContent = new JSONObject(content);
                                    // A reply without "status" is ignored and the current layouts
                                    // stay as they are.
                                    if (jsonContent.has("status")) {
                                        String status = jsonContent.getString("status");
                                        // "totalPage" is read before the status is checked, so a
                                        // missing key, even on an error reply, lands in the catch
                                        // block below.
                                        totalPages = Integer.parseInt(jsonContent.getString("totalPage"));
                                        if (status.equals("Success")) {
                                            JSONArray array = jsonContent.getJSONArray("movies");
                                            renderMovies(array);
                                            // For example, with totalPages 3, a success for page 3
                                            // moves pageNumber to 4 and clears hasMore, which ends
                                            // paging.
                                            pageNumber++;
                                            if (pageNumber > totalPages) {
                                                hasMore = false;
                                            }
                                        } else {
                                            // The list is made visible so that pages already
                                            // loaded stay on screen beneath the server's message.
                                            scrollView.setVisibility(View.VISIBLE);
                                            pleaseWaitLayout.setVisibility(View.GONE);
                                            String errorMessage = jsonContent.getString("errorMessage");
                                            Toast.makeText(G.appContext, errorMessage, Toast.LENGTH_LONG).show();
                                            AppLog.logMessage("", "movie list error: " + errorMessage, G.debugLogging);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    AppLog.logException("", "movie list exception: ", e, G.debugLogging);
                                    pleaseWaitLayout.setVisibility(View.GONE);
                                    connectionErrorLayout.setVisibility(View.VISIBLE);
                                    // The retry listener is replaced on each error, so one click
                                    // runs one reload of the same pageNumber.
                                    tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            pleaseWaitLayout.setVisibility(View.VISIBLE);
                                            connectionErrorLayout.setVisibility(View.GONE);
                                            loadMovieList();
                                        }
                                    });
                                }
                            }
                        }
                        @Override
                        public void onFinish() {

                        }
                        @Override
                        public void onFailure(int errorCode, String message) {
                            AppLog.logMessage("", "movie list fail: " + message, G.debugLogging);
                            // hasMore is left false here, so scrolling cannot start another load
                            // until a retry gets a successful reply.
                            waitLayout.setVisibility(View.GONE);
                            pleaseWaitLayout.setVisibility(View.GONE);
                            connectionErrorLayout.setVisibility(View.VISIBLE);
                            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    pleaseWaitLayout.setVisibility(View.VISIBLE);
                                    connectionErrorLayout.setVisibility(View.GONE);
                                    loadMovieList();
                                }
                            });
                        }
                    });
        } else {
            // No request is sent, and the retry button checks the network again by calling this
            // method.
            pleaseWaitLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            needInternetText.setText(getResources().getString(R.string.need_internet_access_film_list));
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pleaseWaitLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                    loadMovieList();
                }
            });
        }
    }

    /**
     * Sends the query once. There is no paging and no stale-reply check, because the query never
     * changes on this screen.
     */
    private void searchMovies() {
        if (G.isNetworkAvailable()) {
            HashMap<String, String> param = new HashMap<>();
            param.put("query", searchQuery);
            new HttpRequestBuilder()
                    .setContext(G.appContext)
                    .setUrl(G.getUrlScheme() + "://movies-service.example/api/movie/search")
                    .setMethod(Request.Method.POST)
                    .setRequestType((byte) 1)
                    .setParams(param)
                    .send(new RequestCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject, String content) {
                            AppLog.logMessage("", "query content: " + content, G.debugLogging);
                            // Hides waitLayout, which only the genre scroll listener shows.
                            waitLayout.setVisibility(View.GONE);
                            if (!content.equals("")) {
                                try {
                                    JSONObject jsonContent = new JSONObject(content);
                                    if (jsonContent.has("status")) {
                                        String status = jsonContent.getString("status");
                                        if (status.equals("Success")) {
                                            JSONArray array = jsonContent.getJSONArray("movies");
                                            // Rows are appended as in genre mode, and an empty
                                            // array shows the not-found text because source is
                                            // "search".
                                            renderMovies(array);
                                        } else {
                                            scrollView.setVisibility(View.VISIBLE);
                                            pleaseWaitLayout.setVisibility(View.GONE);
                                            String errorMessage = jsonContent.getString("errorMessage");
                                            Toast.makeText(G.appContext, errorMessage, Toast.LENGTH_LONG).show();
                                            AppLog.logMessage("", "query error: " + errorMessage, G.debugLogging);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    AppLog.logException("", "query exception: ", e, G.debugLogging);
                                    pleaseWaitLayout.setVisibility(View.GONE);
                                    connectionErrorLayout.setVisibility(View.VISIBLE);
                                    // The retry runs the same search again with the unchanged
                                    // query.
                                    tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            pleaseWaitLayout.setVisibility(View.VISIBLE);
                                            connectionErrorLayout.setVisibility(View.GONE);
                                            searchMovies();
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onFailure(int errorCode, String message) {
                            // Network failure shows the connection error layout, and its button
                            // re-runs the search.
                            AppLog.logMessage("", "query fail: " + message, G.debugLogging);
                            waitLayout.setVisibility(View.GONE);
                            pleaseWaitLayout.setVisibility(View.GONE);
                            connectionErrorLayout.setVisibility(View.VISIBLE);
                            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    pleaseWaitLayout.setVisibility(View.VISIBLE);
                                    connectionErrorLayout.setVisibility(View.GONE);
                                    searchMovies();
                                }
                            });
                        }
                    });
        } else {
            // Without a network the search is not sent, and the retry checks availability again.
            pleaseWaitLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            needInternetText.setText(getResources().getString(R.string.need_internet_access_film_list));
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pleaseWaitLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                    searchMovies();
                }
            });
        }
    }

    /**
     * Styles the chosen tab as white on movie_red and the other two the other way round. It starts
     * one load for the matching id and shows please-wait in place of the list.
     */
    private void selectSortTab(int resId) {
        int[] ids = {R.id.txtPopular, R.id.txtNewest, R.id.txtMovieScore};
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            TextView textView = findViewById(id);
            // Each tab's own id is stored as its tag.
            textView.setTag(id);
            if (resId == id) {
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundColor(getResources().getColor(R.color.movie_red));
                // Only the matching tab triggers a request, so one call sends at most one load.
                // The list stays hidden until renderMovies or an error path changes the layouts.
                loadMovieList();
                scrollView.setVisibility(View.GONE);
                pleaseWaitLayout.setVisibility(View.VISIBLE);
            } else {
                textView.setTextColor(getResources().getColor(R.color.movie_red));
                textView.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Appends one row per movie and never clears mainLayout; clearing happens only in the sort tab
     * handler. A JSONException on any entry ends the loop, and the rows already added stay.
     */
    private void renderMovies(JSONArray movies) {
        // An empty array outside "search" mode still shows the list and simply adds nothing.
        if (source.equals("search") && movies.length() <= 0) {
            scrollView.setVisibility(View.GONE);
            pleaseWaitLayout.setVisibility(View.GONE);
            notFoundText.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            pleaseWaitLayout.setVisibility(View.GONE);
            try {
                for (int i = 0; i < movies.length(); i++) {
                    JSONObject jsonObject = movies.getJSONObject(i);
                    // Every key read here must exist, or getString throws and the rest of the
                    // array is skipped.
                    String rate = jsonObject.getString("rate");
                    String year = jsonObject.getString("year");
                    String id = jsonObject.getString("id");
                    String title = jsonObject.getString("title");
                    String genres = jsonObject.getString("genres");
                    String typeFa = jsonObject.getString("typeFa");
                    String posterUrl = jsonObject.getString("poster");
                    String type = jsonObject.getString("type");
                    jsonObject.getString("backDrop");
                    String overView = jsonObject.getString("overview");
                    View movieView = G.layoutInflater.inflate(R.layout.view_movie_list, null);
                    TextView movieName = movieView.findViewById(R.id.txtName);
                    TextView movieType = movieView.findViewById(R.id.txtType);
                    TextView movieGenre = movieView.findViewById(R.id.txtGenre);
                    TextView movieScore = movieView.findViewById(R.id.txtScore);
                    TextView movieOverView = movieView.findViewById(R.id.txtAboutMovie);
                    LinearLayout movieLayout = movieView.findViewById(R.id.layMovie);
                    ImageView moviePoster = movieView.findViewById(R.id.imgMovie);
                    String genre;
                    // A comma-separated list is mapped item by item. For example, "Action,Drama"
                    // becomes the title for "action", then "، ", then the title for "drama", with
                    // no separator after the last one.
                    if (genres.contains(",")) {
                        String[] genreTags = new String[genres.split(",").length];
                        genre = "";
                        for (int j = 0; j < genreTags.length; j++) {
                            genre += AppHelper.getGenreTitle(G.appContext, genres.split(",")[j].toLowerCase());
                            if (j != (genreTags.length - 1)) {
                                genre += "، ";
                            }
                        }
                    } else {
                        // A single genre without a comma is looked up directly after lowercasing.
                        genre = AppHelper.getGenreTitle(G.appContext, genres.toLowerCase());
                    }
                    // The year is attached with no space, so a title "Heat" with year "1995" shows
                    // as "Heat(1995)".
                    String titleWithYear = title + "(" + year + ")";
                    movieScore.setText(rate);
                    movieType.setText(typeFa);
                    movieName.setText(titleWithYear);
                    movieGenre.setText(genre);
                    movieOverView.setText(overView);
                    // The poster is loaded from the URL in the "poster" field.
                    loadImage(moviePoster, posterUrl);
                    movieLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(MovieListActivity.this, MovieDetailsActivity.class);
                            // Each row's click listener captures that movie's own id and type and
                            // passes them as extras to the details screen.
                            intent.putExtra("id", id);
                            intent.putExtra("type", type);
                            MovieListActivity.this.startActivity(intent);
                        }
                    });
                    // Rows are appended in array order after any rows from earlier pages.
                    mainLayout.addView(movieView);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.logException("MOVIE", "set movie exception: ", e, G.debugLogging);
            }
        }
    }
}
