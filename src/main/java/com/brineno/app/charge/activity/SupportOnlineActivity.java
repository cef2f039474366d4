/*
 * Lists the user's support tickets in pages, with an open tab (type "") and a closed tab (type
 * "closed"). resetTickets empties six parallel lists, returns to page 1 and calls loadTickets.
 * loadTickets POSTs the type and page number with the stored bearer token, appends each returned
 * ticket to the lists and rebuilds a TicketAdapter over all of them. A scroll listener asks for
 * the next page when the last item comes fully into view, and requests stop once pageNumber passes
 * the server's page count. onCreate also starts an avatar download when no cached image matches
 * the user's cellphone, and tapping a ticket opens MessengerActivity.
 */
package com.brineno.app.charge.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.TicketAdapter;
import app.base.PurchaseActivity;
import app.dortaro.AppLog;
import app.dortaro.BitmapLoadTask;

import com.android.volley.Request;
import com.brineno.app.charge.G;

import ir.farasan.app.R;

import network.HttpRequestBuilder;
import network.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportOnlineActivity extends PurchaseActivity {
    /**
     * "" selects the open tab and "closed" the closed tab; sent as the "type" parameter and used
     * after each load to decide which tab is styled active.
     */
    private String ticketType = "";
    /**
     * Number of tickets held across all pages loaded so far; set from id.size() after each
     * successful load.
     */
    private int loadedItemCount = 0;
    /**
     * 1-based page to request next; set back to 1 by resetTickets and raised by the scroll
     * listener.
     */
    private int pageNumber = 1;
    /**
     * Position threshold for the next-page trigger. It grows to loadedItemCount once more items
     * than it are loaded: after two pages of 10 items it becomes 20, so the trigger is position
     * 19.
     */
    private int pageSize = 10;
    /**
     * First fully visible position at the moment the next page was requested; restored after the
     * adapter is rebuilt so the list does not jump back to the top.
     */
    private int scrollPosition = 0;
    /**
     * Taken from "totalPage" in each successful response; starting at 1 lets the first request
     * through.
     */
    private int totalPages = 1;
    private LinearLayout openTicketLayout;
    private LinearLayout closedTicketLayout;
    private LinearLayout openTicketDivider;
    private LinearLayout closedTicketDivider;
    private LinearLayout noTicketLayout;
    private RecyclerView ticketList;
    /**
     * Parallel lists in which index i of each list describes the same ticket; all six are filled
     * together and handed to the adapter.
     */
    private ArrayList<String> date;
    private ArrayList<String> type;
    private ArrayList<String> status;
    private ArrayList<String> id;
    private ArrayList<String> title;
    private ArrayList<Boolean> showHint;
    private TextView openTicketText, closeTicketText;
    private boolean avatarExist = false;
    /**
     * Replaced by a new dialog on each request and dismissed in onSuccess or onFailure.
     */
    private Dialog waitDialog;
    private TicketAdapter ticketAdapterInstance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_online);

        setupActionBar();

        logoText.setText(G.appContext.getString(R.string.support_info));
        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrator vibrator = (Vibrator) G.appContext.getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(30);

                G.sessionActive = false;
                finish();
            }
        });
        SharedPreferences userPrefs = G.appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
        String imageUrl = userPrefs.getString("avatar_url", "");
        String imageName = userPrefs.getString("cellphone", "").trim();
        BitmapLoadTask task = new BitmapLoadTask();

        // check whether the avatar is already cached
        for (String image : task.listCachedImages()) {
            // Cached names are compared without ".png". The break keeps the flag true on a match,
            // and an empty cache leaves it false.
            image = image.replace(".png", "").trim();
            if (image.equals(imageName)) {
                avatarExist = true;
                break;
            } else {
                avatarExist = false;
            }
        }
        // The image is fetched only when it is not cached and a URL is stored. It is saved under
        // the cellphone name, which is the name the check above compares against.
        if (!avatarExist && !imageUrl.equals("")) {
            task.setFileName(imageName);
            task.execute(imageUrl);
        }

        // start declare design var's
        openTicketText = (TextView) findViewById(R.id.txtOpenTicket);
        closeTicketText = (TextView) findViewById(R.id.txtCloseTicket);
        noTicketLayout = (LinearLayout) findViewById(R.id.layoutNoTicket);
        openTicketLayout = (LinearLayout) findViewById(R.id.layoutOpenTicket);
        closedTicketLayout = (LinearLayout) findViewById(R.id.layoutClosedTicket);
        openTicketDivider = (LinearLayout) findViewById(R.id.layoutOpenTicketDivider);
        closedTicketDivider = (LinearLayout) findViewById(R.id.layoutClosedTicketDivider);

        RelativeLayout createNewTicket = (RelativeLayout) findViewById(R.id.layoutCreateNewTicket);
        // end of declare design var's

        date = new ArrayList<>();
        type = new ArrayList<>();
        title = new ArrayList<>();
        status = new ArrayList<>();
        id = new ArrayList<>();
        showHint = new ArrayList<>();

        ticketList = (RecyclerView) findViewById(R.id.rclTicket);
        // The scroll listener casts to LinearLayoutManager, so this manager must stay that type.
        ticketList.setLayoutManager(new LinearLayoutManager(this));


        // load the next page when the end of the list is reached
        ticketList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolling (positive dy) can request another page.
                if (dy > 0) {
                    if (loadedItemCount > pageSize) {
                        pageSize = loadedItemCount;
                    }
                    // With pageSize 10 and 10 items loaded, reaching position 9 fully in view
                    // requests page 2.
                    if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == pageSize - 1) {
                        pageNumber++;
                        scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                        loadTickets();
                    }
                }
            }
        });

        // The open tab is loaded first from onResume, so it starts as non-clickable; loadTickets
        // swaps clickability after each load.
        openTicketLayout.setClickable(false);

        // Switching tabs clears the loaded lists and starts the chosen tab again from page 1.
        closedTicketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTickets("closed");
            }
        });
        openTicketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTickets("");
            }
        });

        createNewTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent createNewTicketIntent = new Intent(SupportOnlineActivity.this, CreateTicketActivity.class);
                startActivity(createNewTicketIntent);

                G.sessionActive = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When login is required, the activity goes to LoginActivity and finishes instead of
        // loading tickets.
        if (G.loginRequired) {
            startActivity(new Intent(SupportOnlineActivity.this, LoginActivity.class));
            finish();
        } else {
            // Each resume reloads the open tab from page 1, including after returning from
            // CreateTicketActivity or MessengerActivity. The 50 ms post runs the request after
            // onResume has returned.
            G.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetTickets("");
                }
            }, 50);
        }
    }

    /**
     * The parameter shadows the type list field, which is why the list is reached through
     * this.type.
     */
    private void resetTickets(String type) {
        date.clear();
        this.type.clear();
        status.clear();
        id.clear();
        title.clear();
        showHint.clear();
        pageNumber = 1;
        ticketType = type;
        loadTickets();
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so the screen stays blocked
     * until the request ends.
     */
    private void showWaitDialog() {
        waitDialog = new Dialog(this);
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setContentView(R.layout.dialog_wait);
        waitDialog.show();
    }

    /*
     * request one page of the ticket list from the server
     * */
    private void loadTickets() {

        // When pageNumber is past totalPages, nothing happens: no dialog and no request. When
        // offline, only a toast is shown.
        if (pageNumber <= totalPages) {
            if (G.isNetworkAvailable()) {
                showWaitDialog();
                SharedPreferences pref = G.appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
                String token = pref.getString("token", "");

                String url = G.getUrlScheme() + "://api-host.example/api/getTicketList";
                HashMap<String, String> params = new HashMap<>();
                HashMap<String, String> headers = new HashMap<>();

                // "type" is "" or "closed" from ticketType; pageNumber is sent as a decimal
                // string.
                params.put("type", ticketType);
                params.put("pageNumber", String.valueOf(pageNumber));

                headers.put("Authorization", "Bearer " + token);
                headers.put("Accept", "application/json");

                new HttpRequestBuilder()
                        .setContext(this)
                        .setUrl(url)
                        .setTimeout(20)
                        .setMethod(Request.Method.POST)
                        .setParams(params)
                        .setHeaders(headers)
                        .send(new RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject response, String rawResponse) {
                                // Dismissed first so the dialog closes on every outcome; an empty
                                // raw response does nothing more.
                                waitDialog.dismiss();
                                if (!rawResponse.equals("")) {
                                    try {
                                        JSONObject ticketObject = new JSONObject(rawResponse);
                                        String responseStatus = "";
                                        // A missing "status" leaves it as "", which goes to the
                                        // error branch.
                                        if (ticketObject.has("status"))
                                            responseStatus = ticketObject.getString("status");

                                        if (responseStatus.equals("Success")) {
                                            JSONArray ticketArray = ticketObject.getJSONArray("tickets");
                                            if (ticketObject.has("totalPage"))
                                                totalPages = ticketObject.getInt("totalPage");

                                            // Whether an empty page shows the no-ticket view or
                                            // the list depends only on this response's array.
                                            if (ticketArray.length() == 0) {
                                                ticketList.setVisibility(View.GONE);
                                                noTicketLayout.setVisibility(View.VISIBLE);
                                            } else {
                                                ticketList.setVisibility(View.VISIBLE);
                                                noTicketLayout.setVisibility(View.GONE);
                                            }

                                            if (ticketArray.length() > 0) {
                                                JSONObject ticketValue;
                                                for (int i = 0; i < ticketArray.length(); i++) {
                                                    // Each element is read as a string and parsed again
                                                    // into its own JSONObject.
                                                    ticketValue = new JSONObject(ticketArray.getString(i));

                                                    // A missing or mistyped field throws a JSONException
                                                    // that is caught below. Tickets appended before the
                                                    // failing one stay in the lists.
                                                    id.add(String.valueOf(ticketValue.getInt("id")));
                                                    showHint.add(ticketValue.getBoolean("showHint"));
                                                    date.add(ticketValue.getString("date"));
                                                    type.add(ticketValue.getString("type"));
                                                    title.add(ticketValue.getString("title"));
                                                    status.add(ticketValue.getString("status"));
                                                }
                                                loadedItemCount = id.size();

                                                // A new adapter is built over the whole lists on
                                                // every page, so older pages stay visible; page 1
                                                // scrolls to the top and later pages return to
                                                // scrollPosition.
                                                ticketAdapterInstance = new TicketAdapter(G.topActivity, date, type, status, id, title, showHint);
                                                ticketList.setAdapter(ticketAdapterInstance);
                                                if (pageNumber == 1) {
                                                    ticketList.scrollToPosition(0);
                                                } else {
                                                    ticketList.scrollToPosition(scrollPosition);
                                                }

                                                ticketAdapterInstance.setListener(new TicketAdapter.OnTicketClickListener() {
                                                    @Override
                                                    public void onItemClick(View view, int position, final LinkedHashMap map) {
                                                        String message = (String) map.get("message");
                                                        String ticketId = (String) map.get("ticket_id");
                                                        String ticketStatus = (String) map.get("ticket_status");
                                                        Intent messengerIntent = new Intent(SupportOnlineActivity.this, MessengerActivity.class);

                                                        messengerIntent.putExtra("message", message);
                                                        messengerIntent.putExtra("ticket_id", ticketId);
                                                        messengerIntent.putExtra("ticket_status", ticketStatus);
                                                        G.sessionActive = false;
                                                        startActivity(messengerIntent);

                                                    }
                                                });
                                            }
                                            // The shown tab becomes non-clickable and pink, and
                                            // the other tab becomes clickable and grey, so tapping
                                            // the active tab again does nothing.
                                            if (ticketType.equals("closed")) {
                                                openTicketLayout.setClickable(true);
                                                closedTicketLayout.setClickable(false);
                                                styleTabActive(closedTicketDivider, closeTicketText);
                                                styleTabInactive(openTicketDivider, openTicketText);
                                            } else {
                                                openTicketLayout.setClickable(false);
                                                closedTicketLayout.setClickable(true);
                                                styleTabInactive(closedTicketDivider, closeTicketText);
                                                styleTabActive(openTicketDivider, openTicketText);
                                            }
                                        } else {

                                            //get error message
                                            String error = ticketObject.getString("errorMessage");
                                            AppLog.logMessage("", "ticket list error: " + error, G.debugLogging);
                                            if (error.equals(G.resources.getString(R.string.undefined_user))) {
                                                G.logout(SupportOnlineActivity.this);
                                            } else {
                                                Toast.makeText(G.topActivity, error, Toast.LENGTH_LONG).show();
                                            }

                                        }
                                    } catch (JSONException e) {
                                        // Malformed JSON or a missing field ends here with a
                                        // generic error toast; the wait dialog is already closed.
                                        e.printStackTrace();
                                        AppLog.logException("", "ticket list exception: ", e, G.debugLogging);
                                        Toast.makeText(G.topActivity, G.resources.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                // A network or HTTP failure closes the dialog and shows the
                                // generic error without changing the lists or the page number.
                                waitDialog.dismiss();
                                AppLog.logMessage("", "ticket list failure: " + message, G.debugLogging);
                                Toast.makeText(G.topActivity, G.resources.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFinish() {

                            }

                        });
            } else {
                Toast.makeText(G.topActivity, G.resources.getString(R.string.no_internet_access) + "\n" + G.resources.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Grey marks an inactive tab, with the same color on both the label and its underline.
     */
    private void styleTabInactive(LinearLayout divider, TextView text) {
        text.setTextColor(getResources().getColor(R.color.grey));
        divider.setBackgroundColor(getResources().getColor(R.color.grey));
    }

    /**
     * Pink marks the active tab, with the same color on both the label and its underline.
     */
    private void styleTabActive(LinearLayout divider, TextView text) {
        text.setTextColor(getResources().getColor(R.color.pink));
        divider.setBackgroundColor(getResources().getColor(R.color.pink));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        G.sessionActive = false;
        finish();
    }
}
