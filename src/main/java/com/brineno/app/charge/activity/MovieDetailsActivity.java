/*
 * Shows the details of one movie or series and walks the user from those details to buying a
 * chosen quality. On creation it reads the id and type from the intent extras. loadMovieDetails
 * posts them to the details endpoint, fills the text views, builds a poster slider and, for a
 * series, stores a season-to-episodes map. The watch button then leads, after a login check,
 * either to fetchCart for a film or to an episode dialog whose spinners call fetchCart for each
 * picked episode. fetchCart fills four parallel lists that the quality dialogs read by index and
 * hand to PurchaseSession for payment.
 */
package com.brineno.app.charge.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import adapter.SlideAdapter;

import app.base.PurchaseActivity;

import com.android.volley.Request;
import com.brineno.app.charge.G;
import com.brineno.app.charge.customview.ChrSpinner;

import app.data.AppHelper;

import ir.farasan.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import network.HttpRequestBuilder;
import network.RequestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dortaro.AppLog;
import app.dortaro.DialogBuilder;
import app.dortaro.PurchaseSession;

/**
 * Holds the screen state shared between the network callbacks and the dialogs. Several fields are
 * only valid after a certain call: seasons after a series details load, the quality lists after a
 * successful cart fetch, and episodeLayout after showEpisodeDialog.
 */
public class MovieDetailsActivity extends PurchaseActivity {

    private TextView type;
    private TextView movieName;
    private TextView movieCast;
    private TextView movieMore;
    private TextView movieLess;
    private TextView movieScore;
    private TextView movieDirector;
    private TextView movieTime;
    private TextView movieDescription;
    private TextView movieYear;
    /**
     * Poster slider; its height is reset from its measured width once the first layout has run.
     */
    private ViewPager pagerSlide;
    /**
     * Index of the next slide the timer will show; it wraps back to 0 when it reaches the adapter
     * count.
     */
    private int currentPage = 0;
    /**
     * For a series only: season title mapped to the JSON text of that season's episode array,
     * which populateEpisodes parses again on demand.
     */
    private JSONObject seasons;
    /**
     * Id of the highlighted quality row; each quality dialog resets it to the first cart entry
     * when built.
     */
    private String selectedQualityId = "";
    /**
     * Empty until populateEpisodes picks an episode; fetchCart refuses to send a series request
     * while it is still empty.
     */
    private String selectedEpisodeId = "";
    /**
     * qualityIds, qualities, fileSizes and prices are filled together in cart order, so index i in
     * each list describes the same cart entry.
     */
    private ArrayList<String> qualityIds;
    private ArrayList<String> qualities;
    private ArrayList<String> fileSizes;
    private ArrayList<String> prices;
    /**
     * Container inside the episode dialog where the per-episode quality view is swapped in;
     * assigned in showEpisodeDialog and used by showEpisodeQualityDialog.
     */
    private LinearLayout episodeLayout;
    /**
     * Both come from the "id" and "type" extras and are sent unchanged to the details request; the
     * type string "series" switches every later branch to the episode flow.
     */
    private String movieId;
    private String movieType;
    /**
     * Drives the slider; it is cancelled before a new one is made and in onDestroy, so repeated
     * loads never leave two timers running.
     */
    private Timer slideTimer;
    /**
     * Three mutually exclusive states for the loading area: waiting, request or parse error with
     * retry, and no network with retry.
     */
    private LinearLayout waitingLayout;
    private LinearLayout connectionErrorLayout;
    private LinearLayout noInternetLayout;
    private Button connectionErrorButton;
    private Button noInternetButton;
    private ScrollView mainScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);
        setupActionBar();
        closeApp();
        // The news dialog is shown when either the "shouldSaving" or the "need_saving" extra is
        // present, whatever its value.
        boolean needSaving = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            needSaving = (bundle.getString("shouldSaving") != null) || (bundle.getString("need_saving") != null);
            movieId = bundle.getString("id");
            movieType = bundle.getString("type");
        }
        if (needSaving) {
            AppHelper.showNewsDialog(G.appContext, this, getIntent());
        }
        // The drawer icon is replaced with a back icon, and tapping the logo area gives a 30 ms
        // vibration and closes this screen.
        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // vibrate
                Vibrator vibrator = (Vibrator) G.appContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(30);
                finish();
                // G.sessionActive is cleared right after finish() is requested.
                G.sessionActive = false;
            }
        });
        type = (TextView) findViewById(R.id.txtType);
        movieName = (TextView) findViewById(R.id.txtName);
        movieCast = (TextView) findViewById(R.id.txtCast);
        movieMore = (TextView) findViewById(R.id.txtMore);
        movieLess = (TextView) findViewById(R.id.txtLess);
        movieScore = (TextView) findViewById(R.id.txtScore);
        movieDirector = (TextView) findViewById(R.id.txtDirector);
        movieTime = (TextView) findViewById(R.id.txtMovieTime);
        movieDescription = (TextView) findViewById(R.id.txtAboutMovie);
        movieYear = (TextView) findViewById(R.id.txtProduceYear);
        waitingLayout = (LinearLayout) findViewById(R.id.layPleaseWait);
        connectionErrorLayout = (LinearLayout) findViewById(R.id.layConnectionError);
        noInternetLayout = (LinearLayout) findViewById(R.id.layNoInternetAccess);
        connectionErrorButton = (Button) findViewById(R.id.tryAgain);
        noInternetButton = (Button) findViewById(R.id.btnTryAgain);
        mainScrollView = (ScrollView) findViewById(R.id.scroll);
        RelativeLayout movieQualityButton = (RelativeLayout) findViewById(R.id.rlySeeMovie);
        pagerSlide = (ViewPager) findViewById(R.id.pagerMovieDetails);
        // Starts the first load while the views are already bound; the callbacks use these fields.
        loadMovieDetails();
        movieQualityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network only a toast is shown. When the "is_login" flag in the
                // "user_identifier_variable" preferences is false, LoginActivity is opened and
                // onResume carries on after login.
                if (G.isNetworkAvailable()) {
                    SharedPreferences sp = G.appContext.getSharedPreferences("user_identifier_variable", Context.MODE_PRIVATE);
                    if (!sp.getBoolean("is_login", false)) {
                        Intent i = new Intent(MovieDetailsActivity.this, LoginActivity.class);
                        i.putExtra("parent_activity", "movie");
                        startActivity(i);
                    } else {
                        // A series needs an episode first, so it goes through the episode dialog;
                        // a film fetches its cart directly.
                        if (movieType.equals("series")) {
                            showEpisodeDialog();
                        } else {
                            fetchCart();
                        }
                    }
                } else {
                    Toast.makeText(G.topActivity, G.resources.getString(R.string.no_internet_access) + "\n" + G.resources.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
                }
            }
        });
        movieMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                movieMore.setVisibility(View.GONE);
                movieLess.setVisibility(View.VISIBLE);
                // Integer.MAX_VALUE removes the line cap; the "less" handler restores the
                // three-line cap, which matches the threshold used after loading.
                movieDescription.setMaxLines(Integer.MAX_VALUE);
            }
        });
        movieLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                movieLess.setVisibility(View.GONE);
                movieMore.setVisibility(View.VISIBLE);
                movieDescription.setMaxLines(3);
            }
        });
    }

    /**
     * Each outcome swaps the visible layout, and every retry button calls this method again from
     * the start. The failure, parse-error and no-network paths hide the waiting layout and show a
     * retry layout. Tapping retry shows the waiting layout again before the new request.
     */
    private void loadMovieDetails() {
        if (G.isNetworkAvailable()) {
            // image slider data
            final ArrayList<String> imageUrls = new ArrayList<>();
            ArrayList<String> captions = new ArrayList<>();
            // post parameters: id & type
            HashMap<String, String> postData = new HashMap<>();
            postData.put("id", movieId);
            postData.put("type", movieType);
            new HttpRequestBuilder().setContext(G.appContext)
                    .setUrl(G.getUrlScheme() + "://movies-api.example/api/movie/getDetails")
                    .setTimeout(20)
                    .setParams(postData)
                    .send(new RequestCallback() {
                        @Override
                        public void onFailure(int error, String message) {
                            // On transport failure the retry listener is set on the shared error
                            // button; each failure replaces the earlier listener rather than
                            // adding another.
                            AppLog.logMessage("MOVIE", "movie details fail: " + message, G.debugLogging);
                            waitingLayout.setVisibility(View.GONE);
                            connectionErrorLayout.setVisibility(View.VISIBLE);
                            connectionErrorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    waitingLayout.setVisibility(View.VISIBLE);
                                    connectionErrorLayout.setVisibility(View.GONE);
                                    loadMovieDetails();
                                }
                            });
                        }

                        @Override
                        public void onSuccess(JSONObject header, String content) {
                            AppLog.logMessage("MOVIE", "movie details content: " + content, G.debugLogging);
                            // An empty body skips parsing, but the slider setup further down still
                            // runs, with empty lists.
                            if (!content.equals("")) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                if (jsonObject.has("status")) {
                                    String status = jsonObject.getString("status");
                                    // Only the exact status "Success" fills the screen; any other
                                    // status shows the server's errorMessage in a toast. Both
                                    // branches reveal the scroll view and hide the waiting layout.
                                    if (status.equals("Success")) {
                                        mainScrollView.setVisibility(View.VISIBLE);
                                        waitingLayout.setVisibility(View.GONE);
                                        JSONObject movieObject = jsonObject.getJSONObject("movies");
                                        // Every key read with getString or getJSONObject must
                                        // exist, or JSONException jumps to the catch below and
                                        // shows the retry layout. This holds even for values that
                                        // are not displayed, such as id, type and backDrop.
                                        String id = movieObject.getString("id");
                                        String produceYear = movieObject.getString("year");
                                        String score = movieObject.getString("rate");
                                        String type = movieObject.getString("type");
                                        String name = movieObject.getString("title");
                                        String typefa = movieObject.getString("typeFa");
                                        String imgURL = movieObject.getString("poster");
                                        String director = movieObject.getString("director");
                                        String backdrop = movieObject.getString("backDrop");
                                        String description = movieObject.getString("overview");
                                        // Action bar title: the film label, " - ", then the title;
                                        // for a series the label becomes the series one.
                                        String moviesType = (G.appContext.getString(R.string.film) + " - " + name);
                                        if (movieType.equals("series")) {
                                            moviesType = (G.appContext.getString(R.string.series) + " - " + name);
                                            JSONObject seasonsObject = movieObject.getJSONObject("seasons");
                                            seasons = new JSONObject();
                                            // Each season key is parsed as an integer and turned
                                            // into a display title, and its episode array is
                                            // stored as a string. For example, key "2" with two
                                            // episodes becomes an entry whose key is
                                            // getSeasonTitle(2) and whose value is that array's
                                            // JSON text.
                                            for (int i=0; i < seasonsObject.length(); i++) {
                                                JSONArray episodesArray = seasonsObject.getJSONArray(seasonsObject.names().getString(i));
                                                seasons.put(getSeasonTitle(Integer.parseInt(seasonsObject.names().getString(i))), episodesArray.toString());
                                            }
                                        }
                                        PurchaseActivity.logoText.setText(moviesType);
                                        JSONArray castArray = movieObject.getJSONArray("casts");
                                        StringBuilder movieCastStr = new StringBuilder();
                                        // Builds the cast line from each entry's nameFa, joined by
                                        // the separator literal after the first name; for three
                                        // casts A, B, C this gives A, sep, B, sep, C. The "name"
                                        // key is still required by getString.
                                        for (int i = 0; i < castArray.length(); i++) {
                                            JSONObject castObject = castArray.getJSONObject(i);
                                            String castNameEn = castObject.getString("name");
                                            String castNameFa = castObject.getString("nameFa");
                                            if (movieCastStr.toString().equals("")) {
                                                movieCastStr = new StringBuilder(castNameFa);
                                            } else {
                                                movieCastStr.append("، ").append(castNameFa);
                                            }
                                        }
                                        imageUrls.add(imgURL);
                                        captions.add("");
                                        movieName.setText(name);
                                        movieScore.setText(score);
                                        MovieDetailsActivity.this.type.setText(typefa);
                                        movieTime.setText("");
                                        movieYear.setText(produceYear);
                                        movieDirector.setText(director);
                                        movieCast.setText(movieCastStr.toString());
                                        movieDescription.setText(description);
                                        // Line count is only known after the TextView has laid out
                                        // the new text, so the check runs in a posted Runnable;
                                        // with three lines or fewer the "more" link is hidden.
                                        movieDescription.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                int lineCount = movieDescription.getLineCount();
                                                if (lineCount <= 3) {
                                                    movieMore.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    } else {
                                        mainScrollView.setVisibility(View.VISIBLE);
                                        waitingLayout.setVisibility(View.GONE);
                                        String errorMessage = jsonObject.getString("errorMessage");
                                        Toast.makeText(G.appContext, errorMessage, Toast.LENGTH_LONG).show();
                                        AppLog.logMessage("MOVIE", "movie details error: " + errorMessage, G.debugLogging);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AppLog.logException("MOVIE", "movie details exception: ", e, G.debugLogging);
                                waitingLayout.setVisibility(View.GONE);
                                connectionErrorLayout.setVisibility(View.VISIBLE);
                                connectionErrorButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        waitingLayout.setVisibility(View.VISIBLE);
                                        connectionErrorLayout.setVisibility(View.GONE);
                                        loadMovieDetails();
                                    }
                                });
                            }  // try - catch
                            } // intermediate if - end
                            // The slider and its timer are built after the parse, whatever its
                            // result, so a retry replaces both.
                            final SlideAdapter slideAdapter = new SlideAdapter(MovieDetailsActivity.this, imageUrls, captions);
                            pagerSlide.setAdapter(slideAdapter);
                            // handle task and timer for images
                            final Handler handler = new Handler();
                            final Runnable runnable = new Runnable() {
                                public void run() {
                                    // Wraps before moving. With one image, tick one shows item 0
                                    // and sets currentPage to 1; tick two sees 1 == count, resets
                                    // to 0 and shows item 0 again.
                                    if (currentPage == slideAdapter.getCount()) {
                                        currentPage = 0;
                                    }
                                    pagerSlide.setCurrentItem(currentPage++, true);
                                }
                            };
                            if (slideTimer != null) slideTimer.cancel();
                            slideTimer = new Timer();
                            // The first slide change comes after 500 ms, then one every 5000 ms.
                            slideTimer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    handler.post(runnable);
                                }
                            }, 500, 5000);
                            pagerSlide.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    try {
                                        // The listener removes itself first, so the resize below,
                                        // which triggers another layout, does not run it again.
                                        pagerSlide.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        int width = pagerSlide.getWidth();
                                        // Height is width times 5/4 in integer math; a width of
                                        // 800 gives 1000, and 801 gives 4005 / 4 = 1001.
                                        int height = width * 5 / 4;
                                        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width, height);
                                        pagerSlide.setLayoutParams(parms);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AppLog.logException("", "image slider on global layout exception: ", e, G.debugLogging);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFinish() {

                        }
                    });

        } else {
            // With no network no request is made; the retry button repeats the whole check.
            waitingLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            noInternetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    waitingLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                    loadMovieDetails();
                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        // Stops the slider ticks so no Runnable is posted to a pager whose activity is gone.
        if (slideTimer != null) slideTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from login, the step the watch button would have taken (episode dialog
        // or cart fetch) is run once. The flag is then cleared so a later resume does not repeat
        // it.
        if(G.loginCompleted)
        {
            if (movieType.equals("series")) {
                showEpisodeDialog();
            } else {
                fetchCart();
            }
            G.loginCompleted = false;
        }
    }

    /**
     * Builds a custom dialog with a season spinner and an episode spinner, and saves episodeLayout
     * for showEpisodeQualityDialog. The local spinner named seasons hides the field of the same
     * name, so the data map is reached through this.seasons.
     */
    private void showEpisodeDialog() {
        DialogBuilder dialogBuilder = new DialogBuilder(this, getApplicationContext());
        dialogBuilder.setShowShareButton(false);
        dialogBuilder.setTitle(getResources().getString(R.string.select_episode));
        dialogBuilder.setBackgroundColorRes(R.color.movie_red);
        dialogBuilder.setDialogType("custom");
        View dialogContent = G.layoutInflater.inflate(R.layout.view_season_list, null);
        episodeLayout = (LinearLayout) dialogContent.findViewById(R.id.layEpisodeMain);

        final ChrSpinner seasons = (ChrSpinner) dialogContent.findViewById(R.id.chrSeasonSpinner);
        final ChrSpinner episodes = (ChrSpinner) dialogContent.findViewById(R.id.chrEpisodeSpinner);
        final ArrayList<String> seasonTitles = new ArrayList<>();
        // Season titles are listed in the order keys() returns them, and spinner positions index
        // this list.
        Iterator<String> keys = this.seasons.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            seasonTitles.add(key);
        }
        // populate episodes for the first season by default
        populateEpisodes(episodes, this.seasons, seasonTitles.get(0));
        seasons.setChrData(seasonTitles);
        seasons.buildLayout();
        seasons.setOnChrItemClickListener(new ChrSpinner.OnChrItemClickListener() {
            @Override
            public void onItemClick(String spinnerName, String spinnerValue, int position, int id) {
                // Picking a season rebuilds the episode spinner from the stored map and again
                // fetches the cart for that season's first episode.
                populateEpisodes(episodes, MovieDetailsActivity.this.seasons, seasonTitles.get(position));
            }
        });
        dialogBuilder.setCustomView(dialogContent);
        dialogBuilder.show();
    }

    /**
     * count is the cart length, and the four parallel lists must hold at least that many entries.
     * The first entry is preselected: highlighted, its id stored in selectedQualityId, and the
     * button label chosen from its price.
     */
    private void showMovieQualityDialog(final int count) {
        // An empty cart offers nothing to buy.
        if (count == 0) {
            Toast.makeText(G.topActivity, getResources().getString(R.string.unavailable_now), Toast.LENGTH_LONG).show();
            return;
        }

        DialogBuilder dialogBuilder = new DialogBuilder(this, getApplicationContext());
        dialogBuilder.setShowShareButton(false);
        dialogBuilder.setTitle(getResources().getString(R.string.see_movie));
        dialogBuilder.setBackgroundColorRes(R.color.movie_red);
        dialogBuilder.setDialogType("custom");
        View dialogContent = G.layoutInflater.inflate(R.layout.view_movie_purchase, null);
        final LinearLayout qualityLayout = (LinearLayout) dialogContent.findViewById(R.id.layQuality);
        final Button purchaseButton = (Button) dialogContent.findViewById(R.id.btnUnderstand);
        // check whether the quality is free or paid
        if (prices.get(0).equals("رایگان")) {
            purchaseButton.setText(getResources().getString(R.string.free_download));
        } else {
            purchaseButton.setText(getResources().getString(R.string.purchase));
        }
        purchaseButton.setBackgroundColor(getResources().getColor(R.color.dark_green));
        selectedQualityId = qualityIds.get(0);
        // Each row gets view id i, 0 to count-1, so the click handler can find every row with
        // findViewById(j) inside qualityLayout.
        for (int i=0; i<count; i++) {
            final View qualityLayoutContent = G.layoutInflater.inflate(R.layout.view_quality, null);
            LinearLayout qualityContent = (LinearLayout) qualityLayoutContent.findViewById(R.id.layQualityContent);
            if (i == 0) {
                qualityContent.setBackgroundColor(getResources().getColor(R.color.sky_blue));
            } else {
                qualityContent.setBackgroundColor(getResources().getColor(R.color.white));
            }
            TextView price = (TextView) qualityLayoutContent.findViewById(R.id.txtPrice);
            TextView quality = (TextView) qualityLayoutContent.findViewById(R.id.txtQuality);
            TextView fileVolume = (TextView) qualityLayoutContent.findViewById(R.id.txtFileVolume);
            price.setText(prices.get(i));
            quality.setText(qualities.get(i));
            fileVolume.setText(fileSizes.get(i));
            // The tag packs "id,price", which the click handler splits on the comma. For example,
            // "7,12000" gives id 7 and price 12000, which holds only while the id has no comma.
            qualityContent.setTag(qualityIds.get(i) + "," + prices.get(i));
            qualityContent.setId(i);
            qualityContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] value = v.getTag().toString().split(",");
                    selectedQualityId = value[0];
                    // Repaints every row: the tapped one, matched by view id, turns sky blue and
                    // the rest white. With count 3 and row 1 tapped, rows 0 and 2 become white.
                    for (int j=0; j<count; j++) {
                        LinearLayout qualityItem = (LinearLayout) qualityLayout.findViewById(j);
                        if (j == v.getId()) {
                            // change layout color, it's tapped
                            qualityItem.setBackgroundColor(getResources().getColor(R.color.sky_blue));
                        } else {
                            qualityItem.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                    }
                    // check whether the quality is free or paid
                    if (value[1].equals("رایگان")) {
                        purchaseButton.setText(getResources().getString(R.string.free_download));
                    } else {
                        purchaseButton.setText(getResources().getString(R.string.purchase));
                    }
                }
            });
            qualityLayout.addView(qualityLayoutContent);
        }
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PurchaseSession.OnlinePurchase o = new PurchaseSession.OnlinePurchase();
                SharedPreferences sp = G.appContext.getSharedPreferences("user_identifier_variable", Context.MODE_PRIVATE);
                // Pays for the film with the currently selected quality. The phone number comes
                // from the "cellphone" preference and the email from G.userInfoPrefs, each
                // defaulting to an empty string.
                o.payOnlineFilm(movieId, movieType, selectedQualityId, sp.getString("cellphone", ""), G.userInfoPrefs.getString("email", ""), "");
            }
        });
        dialogBuilder.setCustomView(dialogContent);
        dialogBuilder.show();
    }

    /**
     * Loads the purchasable qualities for the current film or the selected episode and opens the
     * matching quality view. The wait dialog shown first is dismissed on every path: the early
     * return, failure and the start of success.
     */
    private void fetchCart() {
        if (G.isNetworkAvailable()) {
            final Dialog dialog = createWaitDialog();
            dialog.show();
            HashMap<String, String> postData = new HashMap<>();
            // A series is requested as type "episode" with selectedEpisodeId; a film sends its own
            // id and type.
            if (movieType.equals("series")) {
                if (selectedEpisodeId.equals("")) {
                    dialog.dismiss();
                    Toast.makeText(G.topActivity, getResources().getString(R.string.choose_episode), Toast.LENGTH_LONG).show();
                    return;
                }
                postData.put("type", "episode");
                postData.put("id", selectedEpisodeId);
            } else {
                postData.put("id", movieId);
                postData.put("type", movieType);
            }
            new HttpRequestBuilder().setContext(G.appContext)
                    .setUrl(G.getUrlScheme() + "://movies-api.example/api/movie/getCart")
                    .setTimeout(20)
                    .setMethod(Request.Method.POST)
                    .setParams(postData)
                    .send(new RequestCallback() {
                        @Override
                        public void onFailure(int error, String message) {
                            dialog.dismiss();
                            Toast.makeText(G.topActivity, G.resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                            AppLog.logMessage("MOVIE", "movie quality request fail: " + message, G.debugLogging);
                        }

                        @Override
                        public void onSuccess(JSONObject header, String content) {
                            dialog.dismiss();
                            AppLog.logMessage("MOVIE", "movie quality request content: " + content, G.debugLogging);
                           if (!content.equals("")) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                if (jsonObject.has("status")) {
                                    String status = jsonObject.getString("status");
                                    if (status.equals("Success")) {
                                        // The local qualities array hides the field of the same
                                        // name. The field is rebuilt through
                                        // MovieDetailsActivity.this, and all four lists are
                                        // recreated so results from an earlier episode do not
                                        // carry over.
                                        JSONArray qualities = jsonObject.getJSONArray("cart");
                                        qualityIds = new ArrayList<>();
                                        fileSizes = new ArrayList<>();
                                        prices = new ArrayList<>();
                                        MovieDetailsActivity.this.qualities = new ArrayList<>();
                                        for (int i=0; i<qualities.length(); i++) {

                                            JSONObject qualityObject = qualities.getJSONObject(i);
                                            // The "name" key is required by getString even though
                                            // only id, size, amount and quality are stored.
                                            String qualityId = qualityObject.getString("id");
                                            String qualityName = qualityObject.getString("name");
                                            String fileSize = qualityObject.getString("size");
                                            String price = qualityObject.getString("amount");
                                            String quality = qualityObject.getString("quality");
                                            qualityIds.add(qualityId);
                                            fileSizes.add(fileSize);
                                            prices.add(price);
                                            MovieDetailsActivity.this.qualities.add(quality);

                                        }
                                        // The series view is embedded in the open episode dialog;
                                        // a film gets its own dialog.
                                        if (movieType.equals("series")) {
                                            showEpisodeQualityDialog(qualities.length());
                                        } else {
                                            showMovieQualityDialog(qualities.length());
                                        }

                                    } else {
                                        String errorMessage = jsonObject.getString("errorMessage");
                                        Toast.makeText(G.appContext, errorMessage, Toast.LENGTH_LONG).show();
                                        AppLog.logMessage("MOVIE", "movie quality request fail: " + errorMessage, G.debugLogging);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(G.topActivity, G.resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                                AppLog.logException("MOVIE", "movie qulaity request exception: ", e, G.debugLogging);
                            }
                        }
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
        } else {
            Toast.makeText(G.topActivity, G.resources.getString(R.string.no_internet_access) + "\n" + G.resources.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the same quality rows and defaults as showMovieQualityDialog. It places them inside
     * episodeLayout in the open episode dialog rather than opening a new dialog, so
     * showEpisodeDialog must have run first.
     */
    private void showEpisodeQualityDialog(final int count) {
        // Clearing comes before the count check, so changing to an episode with no cart removes
        // the previous episode's rows as well.
        episodeLayout.removeAllViews();
        // An empty cart offers nothing to buy; the previous episode's qualities are gone as well.
        if (count == 0) {
            Toast.makeText(G.topActivity, getResources().getString(R.string.unavailable_now), Toast.LENGTH_LONG).show();
            return;
        }
        View dialogContent = G.layoutInflater.inflate(R.layout.view_movie_purchase, null);
        final LinearLayout qualityLayout = (LinearLayout) dialogContent.findViewById(R.id.layQuality);
        final Button purchaseButton = (Button) dialogContent.findViewById(R.id.btnUnderstand);
        // check whether the quality is free or paid
        if (prices.get(0).equals("رایگان")) {
            purchaseButton.setText(getResources().getString(R.string.free_download));
        } else {
            purchaseButton.setText(getResources().getString(R.string.purchase));
        }
        purchaseButton.setBackgroundColor(getResources().getColor(R.color.dark_green));
        selectedQualityId = qualityIds.get(0);
        for (int i=0; i<count; i++) {
            final View qualityLayoutContent = G.layoutInflater.inflate(R.layout.view_quality, null);
            LinearLayout qualityContent = (LinearLayout) qualityLayoutContent.findViewById(R.id.layQualityContent);
            if (i == 0) {
                qualityContent.setBackgroundColor(getResources().getColor(R.color.sky_blue));
            } else {
                qualityContent.setBackgroundColor(getResources().getColor(R.color.white));
            }
            TextView price = (TextView) qualityLayoutContent.findViewById(R.id.txtPrice);
            TextView quality = (TextView) qualityLayoutContent.findViewById(R.id.txtQuality);
            TextView fileVolume = (TextView) qualityLayoutContent.findViewById(R.id.txtFileVolume);
            price.setText(prices.get(i));
            quality.setText(qualities.get(i));
            fileVolume.setText(fileSizes.get(i));
            qualityContent.setTag(qualityIds.get(i) + "," + prices.get(i));
            qualityContent.setId(i);
            qualityContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] value = v.getTag().toString().split(",");
                    selectedQualityId = value[0];
                    for (int j=0; j<count; j++) {
                        LinearLayout qualityItem = (LinearLayout) qualityLayout.findViewById(j);
                        if (j == v.getId()) {
                            // change layout color, it's tapped
                            qualityItem.setBackgroundColor(getResources().getColor(R.color.sky_blue));
                        } else {
                            qualityItem.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                    }
                    // check whether the quality is free or paid
                    if (value[1].equals("رایگان")) {
                        purchaseButton.setText(getResources().getString(R.string.free_download));
                    } else {
                        purchaseButton.setText(getResources().getString(R.string.purchase));
                    }
                }
            });
            qualityLayout.addView(qualityLayoutContent);
        }
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PurchaseSession.OnlinePurchase o = new PurchaseSession.OnlinePurchase();
                SharedPreferences sp = G.appContext.getSharedPreferences("user_identifier_variable", Context.MODE_PRIVATE);
                // Pays for the selected episode, sending type "episode" as fetchCart did, rather
                // than the series id.
                o.payOnlineFilm(selectedEpisodeId, "episode", selectedQualityId, sp.getString("cellphone", ""), G.userInfoPrefs.getString("email", ""), "");
            }
        });
        episodeLayout.addView(dialogContent);
    }

    /**
     * Parses one season's stored episode array and loads the episode spinner. Labels are a fixed
     * prefix plus the 1-based position, so the third episode gets prefix + "3". Spinner positions
     * index episodeIds.
     */
    private void populateEpisodes(ChrSpinner episodes, JSONObject seasons, String key) {
        final ArrayList<String> episodeIds = new ArrayList<>();
        final ArrayList<String> episodeNames = new ArrayList<>();
        try {
            JSONArray episodesArray = new JSONArray(seasons.getString(key));
            for (int i=0; i<episodesArray.length(); i++) {
                JSONObject episodeObject = episodesArray.getJSONObject(i);
                String episodeId = episodeObject.getString("id");
                String name = episodeObject.getString("nameFa");
                String episodeName = "قسمت " + (i+1);
                episodeIds.add(episodeId);
                episodeNames.add(episodeName);
                if (i == 0) {
                    selectedEpisodeId = episodeId;
                }
            }
            // The first episode becomes the selection and its cart is fetched at once. Each later
            // pick sets selectedEpisodeId from episodeIds by position and fetches again.
            selectedEpisodeId = episodeIds.get(0);
            fetchCart();
            episodes.setChrData(episodeNames);
            episodes.buildLayout();
            episodes.setOnChrItemClickListener(new ChrSpinner.OnChrItemClickListener() {
                @Override
                public void onItemClick(String spinnerName, String spinnerValue, int position, int id) {
                    selectedEpisodeId = episodeIds.get(position);
                    fetchCart();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("MOVIE", "episode exception: ", e, G.debugLogging);
        }


    }

    /**
     * Makes a full-window wait dialog without a title that back presses and outside touches cannot
     * close, so it stays until fetchCart dismisses it.
     */
    private Dialog createWaitDialog() {
        Dialog progressDialog = new Dialog(this, ir.farasan.app.R.style.BrineNoTranslucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setContentView(ir.farasan.app.R.layout.dialog_wait);
        return progressDialog;
    }

    /**
     * Turns a season number into its display title by direct array index.
     */
    private String getSeasonTitle(int seasonNumber) {

        // Index 0 is an unused empty slot so that season n reads title[n]; the array has 21
        // entries, covering seasons 1 to 20.
        String[] title = {"", "فصل اول", "فصل دوم", "فصل سوم", "فصل چهارم", "فصل پنجم", "فصل ششم", "فصل هفتم", "فصل هشتم", "فصل نهم", "فصل دهم", "فصل یازدهم", "فصل دوازدهم", "فصل سیزدهم", "فصل جهاردهم", "فصل پانزدهم", "فصل شانزدهم", "فصل هفدهم", "فصل هجدهم", "فصل نوزدهم", "فصل بیستم"};
        // Numbers below 1 or above 20 return an empty title; for example 0 and 21 both give "",
        // while 3 returns title[3].
        if (seasonNumber < 1 || seasonNumber >= title.length) {
            return "";
        }
        return title[seasonNumber];
    }

}
