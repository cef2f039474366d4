/*
 * Builds a movie discovery screen from two GET requests. onCreate wires the action bar and search
 * view, starts loadGenres (which stores the genre list through PrefsHelper), creates the top-movie
 * lists and then calls loadMovies. Based on network state and the response, loadMovies shows one
 * of the wait, movie, connection-error or no-internet layouts. A successful discover response is
 * passed to buildTopMovies, which fills the parallel lists, sets the pager adapter and starts the
 * auto-slide timer, and then to buildGenreLists, which adds one horizontal row of tiles per
 * category to mainLayout. Each retry button calls loadGenres and then loadMovies again.
 */
package com.brineno.app.charge.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.base.PurchaseActivity;
import app.data.AppHelper;
import app.data.PrefsHelper;
import app.dortaro.AppLog;

import com.android.volley.Request;
import com.brineno.app.charge.G;
import com.brineno.app.charge.customview.ChrSearchView;

import ir.farasan.app.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.HttpRequestBuilder;
import network.RequestCallback;

import adapter.MoviePagerAdapter;

/**
 * logoText, drawerIcon, backIcon and logoLayout are inherited fields, not declared here; onCreate
 * sets them up after setupActionBar() and closeApp().
 */
public class MovieActivity extends PurchaseActivity {

    /**
     * Index of the next page the slide runnable shows. It is post-incremented after each move and
     * reset to 0 once it equals the adapter count, so with 3 pages it cycles 0, 1, 2, 0.
     */
    private int currentPage = 0;

    /** Slides the top movies pager; replaced on each load and cancelled when the screen is destroyed. */
    private Timer swipeTimer;

    /**
     * Message inside noInternetLayout; loadMovies sets it to the film-specific text when there is
     * no network.
     */
    private TextView needInternetText;

    /**
     * tryAgainButton belongs to the connection-error layout and retryButton to the no-internet
     * layout; their listeners are set again each time that state is shown.
     */
    private Button tryAgainButton, retryButton;

    /**
     * Hosts the top-movie slides; its height is reset to half its width after the layout that
     * follows each successful response.
     */
    private ViewPager viewPager;

    /**
     * loadMovies switches visibility among pleaseWait, movieView, connectionError and noInternet,
     * while mainLayout receives one genre row per category.
     */
    private LinearLayout mainLayout, movieViewLayout, pleaseWaitLayout, connectionErrorLayout, noInternetLayout;

    /**
     * Parallel lists: index i in each describes the same top movie. buildTopMovies appends to all
     * six together and passes them to MoviePagerAdapter, so they must stay the same length.
     */
    private ArrayList<String> movieIds, backdropUrls, movieTitles, subtitles,
            movieTypes, genreNames;

    // activity main methods override

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);

        setupActionBar();

        closeApp();

        AppHelper.showNewsDialog(G.appContext, this, getIntent());

        logoText.setText(G.appContext.getString(R.string.film));
        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);

        // Tapping the action bar title area vibrates for 30 ms, closes the screen and clears
        // G.sessionActive.
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Vibrator vb = (Vibrator) G.appContext.getSystemService(Context.VIBRATOR_SERVICE);
                vb.vibrate(30);

                finish();
                G.sessionActive = false;
            }
        });

        // These layouts are the visibility states that loadMovies and its retry handlers switch
        // between.
        mainLayout = (LinearLayout) findViewById(R.id.layMain);
        movieViewLayout = (LinearLayout) findViewById(R.id.layMovieView);
        pleaseWaitLayout = (LinearLayout) findViewById(R.id.layPleaseWait);
        connectionErrorLayout = (LinearLayout) findViewById(R.id.layConnectionError);
        noInternetLayout = (LinearLayout) findViewById(R.id.layNoInternetAccess);

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        TextView txtPopular = (TextView) findViewById(R.id.txtPopularView);
        TextView txtTheBest = (TextView) findViewById(R.id.txtTheBestView);

        needInternetText = (TextView) findViewById(R.id.txtNeedInternetAccess);
        tryAgainButton = (Button) findViewById(R.id.tryAgain);
        retryButton = (Button) findViewById(R.id.btnTryAgain);

        final ChrSearchView chrSearchView =
            (ChrSearchView) findViewById(R.id.chrSearchView);

        // onSubmit and onButtonClick with submit true run the same check: a query of two or more
        // characters opens MovieListActivity with "from" set to "search", and a shorter one only
        // shows a toast. For example, "a" is rejected and "ab" is accepted.
        chrSearchView.setOnChrSearchClickListener(new ChrSearchView.OnChrSearchClickListener() {
            @Override
            public void onSubmit(String query) {

                if (query.length() > 1) {
                    Intent searchMovieIntent = new Intent(MovieActivity.this, MovieListActivity.class);
                    searchMovieIntent.putExtra("query", query);
                    searchMovieIntent.putExtra("from", "search");
                    startActivity(searchMovieIntent);
                } else
                    Toast.makeText(G.appContext,
                            G.resources.getString(R.string.enter_two_words),
                            Toast.LENGTH_LONG)
                        .show();
            }

            // Query changes are only logged; nothing is searched until submit.
            @Override
            public void onQueryChanged(String query) {
                AppLog.logMessage("MOVIE", "query: " + query, G.debugLogging);
            }

            // A click with submit false does nothing.
            @Override
            public void onButtonClick(boolean submit, String query) {

                if (submit) {
                    if (query.length() > 1) {
                        Intent searchMovieIntent = new Intent(MovieActivity.this, MovieListActivity.class);
                        searchMovieIntent.putExtra("query", query);
                        searchMovieIntent.putExtra("from", "search");
                        startActivity(searchMovieIntent);
                    } else
                        Toast.makeText(G.appContext,
                                G.resources.getString(R.string.enter_two_words),
                                Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        // Called before the lists below exist; loadGenres writes only to preferences and shows
        // toasts, so it does not need them.
        loadGenres();

        // Must run before loadMovies, because its success callback appends to these lists through
        // buildTopMovies.
        movieIds = new ArrayList<>();
        backdropUrls = new ArrayList<>();
        movieTitles = new ArrayList<>();
        subtitles = new ArrayList<>();
        movieTypes = new ArrayList<>();
        genreNames = new ArrayList<>();

        loadMovies();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it no longer posts page changes to this screen's pager after the
        // screen is destroyed.
        if (swipeTimer != null) swipeTimer.cancel();
        super.onDestroy();
    }

    // activity custom methods

    private void buildTopMovies(JSONArray topMoviesJsonArray) {

        // getString throws JSONException when a key is missing. That ends the loop, so the adapter
        // and timer below are skipped for this load, while items added before the failure stay in
        // the lists.
        try {
            for (int counter = 0; counter < topMoviesJsonArray.length(); counter++) {

                JSONObject topMovie = topMoviesJsonArray.getJSONObject(counter);

                // "rate", "typeFa" and "poster" are read but not used
                String id = topMovie.getString("id");
                String year = topMovie.getString("year");
                topMovie.getString("rate");
                String type = topMovie.getString("type");
                String title = topMovie.getString("title");
                String genreTag = topMovie.getString("genres");
                topMovie.getString("typeFa");
                topMovie.getString("poster");
                String backDrop = topMovie.getString("backDrop");

                String filmGenreName = "";

                // "genres" is a comma-separated tag string. For example, "Action,Drama" becomes
                // title("action") + "، " + title("drama"), with the separator added between tags
                // but not after the last one. A tag without a comma is translated directly.
                if (genreTag.contains(",")) {

                    String[] genreTags = genreTag.split(",");

                    for (int tagIndex = 0; tagIndex < genreTags.length; tagIndex++) {

                        // Logs the names gathered so far, before the current tag is added.
                        AppLog.logMessage("MOVIE", "film genre: " + filmGenreName, G.debugLogging);

                        filmGenreName += AppHelper.getGenreTitle(
                            G.appContext, genreTag.split(",")[tagIndex].toLowerCase()
                        );

                        if (tagIndex != genreTags.length - 1) filmGenreName += "، ";
                    }

                } else filmGenreName = AppHelper.getGenreTitle(
                    G.appContext, genreTag.toLowerCase()
                );

                // The six lists are appended in step; the subtitle is always empty and the title
                // carries the year, e.g. "Heat(1995)".
                movieIds.add(id);
                subtitles.add("");
                movieTypes.add(type);
                backdropUrls.add(backDrop);
                genreNames.add(filmGenreName);
                movieTitles.add(title + "(" + year + ")");
            }

            // The adapter receives the lists in this order, and its getCount() sets where the
            // slide wraps.
            final MoviePagerAdapter moviePagerAdapter = new MoviePagerAdapter(
                this,
                backdropUrls,
                movieTitles,
                subtitles,
                genreNames,
                movieIds,
                movieTypes
            );

            viewPager.setAdapter(moviePagerAdapter);

            // slide the top movies pager every 5 seconds, wrapping to the first page
            final Handler handler = new Handler();
            // Wraps before moving: with 3 pages, currentPage 3 becomes 0, page 0 is shown, and
            // currentPage becomes 1.
            final Runnable showNextPage = new Runnable() {
                public void run() {
                    if (currentPage == moviePagerAdapter.getCount()) currentPage = 0;
                    viewPager.setCurrentItem(currentPage++, true);
                }
            };

            // Cancels a timer left from an earlier load so a retry does not leave two timers
            // sliding the same pager.
            if (swipeTimer != null) swipeTimer.cancel();
            swipeTimer = new Timer();
            // First slide after 500 ms, then one every 5000 ms.
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's background thread; posting to a Handler
                    // created with the no-argument constructor runs setCurrentItem on the thread
                    // that created it, which is the thread that ran buildTopMovies.
                    handler.post(showNextPage);
                }
            }, 500, 5000);
        } catch (JSONException e) {
            // When parsing fails, no adapter is set and no timer starts for this load.
            e.printStackTrace();

            AppLog.logException("MOVIE", "top movie exception: ", e, G.debugLogging);
        }
    }

    /**
     * For each category, inflates a genre row, sets its icon and translated title, and makes the
     * list label open MovieListActivity for that genre. It then inflates one square tile per film
     * into the row's horizontal layout and appends the row to mainLayout. A JSONException stops
     * all remaining categories, but rows already added stay.
     */
    private void buildGenreLists(JSONArray filmGenreListJsonArray) {

        try {
            for (int counter = 0; counter < filmGenreListJsonArray.length(); counter++) {

                JSONObject filmGenreList = filmGenreListJsonArray.getJSONObject(counter);

                String icon = filmGenreList.getString("icon");
                String genre = filmGenreList.getString("genre");
                final JSONArray filmList = filmGenreList.getJSONArray("list");

                final LayoutInflater inflater = G.layoutInflater;
                View filmGenre = inflater.inflate(R.layout.view_genre_list, null);
                filmGenre.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ));

                TextView txtCategoryName = (TextView) filmGenre.findViewById(R.id.txtGenre);
                TextView txtCategoryRightName = (TextView) filmGenre.findViewById(R.id.txtMovieList);

                ImageView imgCategoryIcon = (ImageView) filmGenre.findViewById(R.id.imgGenre);
                loadImage(imgCategoryIcon, icon);

                LinearLayout layCategory = (LinearLayout) filmGenre.findViewById(R.id.layGenre);
                LinearLayout hScrollView = (LinearLayout) filmGenre.findViewById(R.id.layHScroll);

                txtCategoryName.setText(AppHelper.getGenreTitle(
                    G.appContext, genre.toLowerCase())
                );

                // Stores the raw genre, not the translated title, in the view's tag; the click
                // handler reads it back from the view rather than from the loop variable.
                txtCategoryRightName.setTag(genre);
                txtCategoryRightName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        String genre = (String) view.getTag();

                        Intent movieListIntent =
                            new Intent(MovieActivity.this, MovieListActivity.class);

                        movieListIntent.putExtra("genre", genre);
                        // Fixed extras sent with every genre list request, together with "from"
                        // set to "genre".
                        movieListIntent.putExtra("country", "1");
                        movieListIntent.putExtra("trending", "4");
                        movieListIntent.putExtra("from", "genre");

                        startActivity(movieListIntent);
                    }
                });

                for (int filmIndex = 0; filmIndex < filmList.length(); filmIndex++) {

                    JSONObject film = filmList.getJSONObject(filmIndex);

                    // "typeFa" and "poster" are read but not used
                    String id = film.getString("id");
                    String type = film.getString("type");
                    String title = film.getString("title");
                    film.getString("typeFa");
                    film.getString("poster");
                    String backDrop = film.getString("backDrop");

                    // One tile per film, sized later once the row's width is known.
                    View movieIcon = inflater.inflate(R.layout.view_movie_genre_icon, null);
                    movieIcon.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ));

                    final RelativeLayout layMovie =
                        (RelativeLayout) movieIcon.findViewById(R.id.rlyMovie);

                    final ImageView imgMovie =
                        (ImageView) movieIcon.findViewById(R.id.imgMovie);

                    TextView txtMovie = (TextView) movieIcon.findViewById(R.id.txtMovie);

                    loadImage(imgMovie, backDrop);

                    txtMovie.setText(title);
                    // Packs id and type as "id,type" for the click handler to split. For example,
                    // "42,movie" gives id "42" and type "movie"; the id must contain no comma for
                    // both parts to come back intact.
                    layMovie.setTag(id + "," + type);

                    // Sizing waits for a global layout pass because layCategory has no width
                    // before layout.
                    ViewTreeObserver observer = hScrollView.getViewTreeObserver();
                    // Copies filmIndex into a final local so the anonymous listener can read it to
                    // detect the last tile.
                    final int finalCounter = filmIndex;
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            try {
                                layCategory.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);

                                int margin = ((LinearLayout.LayoutParams)
                                        layMovie.getLayoutParams()).rightMargin;

                                // Fits four square tiles across the row. For example, with a width
                                // of 1000 px and a 10 px margin, (1000 - 40) / 4 = 240 px per
                                // side.
                                int imageSize = (layCategory.getWidth() - margin * 4) / 4;

                                LinearLayout.LayoutParams movieLayoutParams =
                                        new LinearLayout.LayoutParams(imageSize, imageSize);

                                // The last tile gets no right margin, so the row ends flush; every
                                // other tile keeps the original right margin.
                                if (finalCounter == filmList.length() - 1)
                                    movieLayoutParams.setMargins(0, 0, 0, 0);
                                else movieLayoutParams.setMargins(0, 0, margin, 0);

                                layMovie.setLayoutParams(movieLayoutParams);
                            } catch (Exception e) {
                                e.printStackTrace();

                                // Any layout failure, such as a params cast error, is logged and
                                // that tile keeps its inflated size.
                                AppLog.logException("MOVIE", "genre list on global layout exception: ", e, G.debugLogging);
                            }
                        }
                    });

                    layMovie.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Recovers the id and type packed at tag time and passes them to
                            // MovieDetailsActivity.
                            String movieTag = (String) view.getTag();
                            String[] movieTagParts = movieTag.split(",");

                            AppLog.logMessage("MOVIE", "movie tag: " + movieTag, G.debugLogging);

                            Intent movieIntent = new Intent(MovieActivity.this, MovieDetailsActivity.class);
                            movieIntent.putExtra("id", movieTagParts[0]);
                            movieIntent.putExtra("type", movieTagParts[1]);
                            startActivity(movieIntent);
                        }
                    });

                    hScrollView.addView(movieIcon);
                }

                // The row is added only after all of its tiles are in place.
                mainLayout.addView(filmGenre);
            }

        } catch (JSONException e) {
            e.printStackTrace();

            AppLog.logException("MOVIE", "categories list genre exception: ", e, G.debugLogging);
        }
    }

    /**
     * Without network, shows the no-internet state. Otherwise requests the discover data and
     * chooses the layout from the response; every retry handler restores the wait layout and calls
     * loadGenres and loadMovies again.
     */
    private void loadMovies() {

        if (G.isNetworkAvailable()) {

            String movieUrl = G.getUrlScheme() + "://service.example/api/movie/discover";

            new HttpRequestBuilder()
                    .setContext(G.appContext)
                    .setUrl(movieUrl)
                    .setMethod(Request.Method.GET)
                    .setRequestType((byte) 1)
                    .send(new RequestCallback() {
                        @Override
                        public void onSuccess(JSONObject JSONObjectResponse, String response) {

                            AppLog.logMessage("MOVIE", "top movie content: " +
                                    response, G.debugLogging);

                            // An empty body skips parsing, so the wait layout stays visible; only
                            // the banner resize listener below is still added.
                            if (!response.equals("")) {
                                try {
                                    JSONObject movieJsonObject = new JSONObject(response);

                                    // A response without "status" also leaves the wait layout
                                    // showing.
                                    if (movieJsonObject.has("status")) {

                                        String responseStatus = movieJsonObject.getString("status");

                                        if (responseStatus.equals("Success")) {

                                            JSONObject discoverJsonObject =
                                                    movieJsonObject.getJSONObject("discover");

                                            JSONArray topMoviesJsonArray =
                                                discoverJsonObject.getJSONArray("topMovies");

                                            JSONArray filmGenreListJsonArray =
                                                discoverJsonObject.getJSONArray("categoriesList");

                                            // Each builder catches its own JSONException, so the
                                            // movie view below is shown even if either one stopped
                                            // partway.
                                            buildTopMovies(topMoviesJsonArray);
                                            buildGenreLists(filmGenreListJsonArray);

                                            pleaseWaitLayout.setVisibility(View.GONE);
                                            movieViewLayout.setVisibility(View.VISIBLE);
                                        } else {

                                            // A non-Success status still reveals the movie view;
                                            // if "errorMessage" is missing, getString throws and
                                            // the catch below also shows the connection-error
                                            // layout.
                                            pleaseWaitLayout.setVisibility(View.GONE);
                                            movieViewLayout.setVisibility(View.VISIBLE);

                                            String errorMessage = movieJsonObject.getString("errorMessage");

                                            Toast.makeText(G.appContext, errorMessage, Toast.LENGTH_LONG).show();
                                            AppLog.logMessage("MOVIE", "movie error: " +
                                                    errorMessage, G.debugLogging);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Reached for malformed JSON or for missing "discover",
                                    // "topMovies" or "categoriesList" keys.
                                    e.printStackTrace();

                                    AppLog.logException("MOVIE", "movie exception: ", e, G.debugLogging);

                                    pleaseWaitLayout.setVisibility(View.GONE);
                                    connectionErrorLayout.setVisibility(View.VISIBLE);
                                    tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            pleaseWaitLayout.setVisibility(View.VISIBLE);
                                            connectionErrorLayout.setVisibility(View.GONE);

                                            loadGenres();
                                            loadMovies();
                                        }
                                    });
                                }
                            }

                            // Registered after every successful callback, whatever the parse
                            // result; it resizes the banner once to a 2:1 ratio, e.g. a width of
                            // 1080 gives a height of 540.
                            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {

                                    try {
                                        viewPager.getViewTreeObserver()
                                                .removeOnGlobalLayoutListener(this);

                                        int width = viewPager.getWidth();
                                        int heightLayout = width / 2;

                                        LinearLayout.LayoutParams bannerLayParam =
                                            new LinearLayout.LayoutParams(width, heightLayout);

                                        viewPager.setLayoutParams(bannerLayParam);
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        AppLog.logException("", "image slider on global layout exception: ", e, G.debugLogging);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int responseCode, String response) {

                            // A failed request switches from waiting to the connection-error
                            // layout, where tryAgainButton restarts both requests.
                            AppLog.logMessage("MOVIE", "movie fail: " +
                                    response, G.debugLogging);

                            pleaseWaitLayout.setVisibility(View.GONE);
                            connectionErrorLayout.setVisibility(View.VISIBLE);
                            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    pleaseWaitLayout.setVisibility(View.VISIBLE);
                                    connectionErrorLayout.setVisibility(View.GONE);

                                    loadGenres();
                                    loadMovies();
                                }
                            });
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
        } else {

            // Offline branch: the wait layout is swapped for the no-internet message, and no
            // request is sent.
            pleaseWaitLayout.setVisibility(View.GONE);

            noInternetLayout.setVisibility(View.VISIBLE);
            needInternetText.setText(getResources().getString(R.string.need_internet_access_film));

            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    pleaseWaitLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);

                    loadGenres();
                    loadMovies();
                }
            });
        }
    }

    /**
     * Fetches the genre list. On Success, the "genres" array is saved through
     * PrefsHelper.saveGenreList; any other status shows its errorMessage as a toast. A
     * JSONException, an empty body or a missing "status" is only logged or ignored, with no change
     * to the layouts.
     */
    private void loadGenres() {

        String genreListUrl =
            G.getUrlScheme() + "://service.example/api/movie/getGenres";

        new HttpRequestBuilder()
                .setContext(G.appContext)
                .setUrl(genreListUrl)
                .setMethod(Request.Method.GET)
                .setRequestType((byte) 1)
                .send(new RequestCallback() {
            @Override
            public void onSuccess(JSONObject JSONObjectResponse, String response) {

                AppLog.logMessage("MOVIE", "genre list content: " +
                        response, G.debugLogging);

                if (!response.equals("")) {
                    try {
                        JSONObject genreListJsonObject = new JSONObject(response);

                        if (genreListJsonObject.has("status")) {

                            String responseStatus = genreListJsonObject.getString("status");

                            if (responseStatus.equals("Success")) {

                                JSONArray genres = genreListJsonObject.getJSONArray("genres");
                                PrefsHelper.saveGenreList(G.appContext, genres);
                            } else {

                                String errorMessage =
                                    genreListJsonObject.getString("errorMessage");

                                Toast.makeText(G.appContext, errorMessage, Toast.LENGTH_LONG).show();
                                AppLog.logMessage("MOVIE", "genre list error: " +
                                        errorMessage, G.debugLogging);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        AppLog.logException("MOVIE", "genre list exception: ", e, G.debugLogging);
                    }
                }
            }

            // A failure here is only logged; the layout state is driven by loadMovies alone.
            @Override
            public void onFailure(int responseCode, String response) {

                AppLog.logMessage("MOVIE", "genre list fail: " +
                        response, G.debugLogging);
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
