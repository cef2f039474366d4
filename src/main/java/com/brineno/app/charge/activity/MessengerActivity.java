/*
 * Shows one support ticket's messages as chat bubbles and lets the user send new messages to it or
 * close it, using bearer-token HTTP calls to a ticket API. onCreate reads the ticket id and status
 * from the intent extras, wires the close, send and logo controls, and posts the first page load;
 * each later time the scroll view reaches its top, the next page is requested. A successful page
 * response is parsed on the main thread, then a background thread walks its messages, downloads
 * avatars that are not in the file cache, and hands each message to addMessageBubble, which builds
 * the views on the UI thread. Every network action shows the dialog held in waitDialog before
 * sending and dismisses it from its callbacks, so these methods share that field.
 */
package com.brineno.app.charge.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.brineno.app.charge.G;
import com.brineno.app.charge.customview.ChrScrollView;
import com.brineno.app.charge.customview.ChrTextView;

import app.base.PurchaseActivity;
import network.HttpRequestBuilder;
import network.RequestCallback;
import image.ImageUtils;
import ir.farasan.app.R;
import app.dortaro.AppLog;
import app.dortaro.BitmapLoadTask;
import app.dortaro.DialogBuilder;
import app.dortaro.RequestManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses action bar views and helpers that this class does not declare, such as logoText,
 * logoTimeText, closeText, closeIcon, logoLayout, setupActionBar and dpToPx, so they come from
 * PurchaseActivity or its ancestors.
 */
public class MessengerActivity extends PurchaseActivity {
    /**
     * Filled from the "ticket_id" extra in onCreate; it is appended to the close URL and sent as
     * the "ticketId" parameter when loading and sending messages. It stays empty when the activity
     * is started without extras.
     */
    private String ticketId = "";
    /**
     * Filled from the "ticket_status" extra; the close button compares it with a fixed status text
     * to decide whether to ask for confirmation.
     */
    private String ticketStatus = "";
    /**
     * One-based page number sent as "pageNumber"; it starts at 1 for the first load and goes up by
     * one each time the scroll view reports a position of 0.
     */
    private int currentPage = 1;
    /**
     * Starts at 1 so the first load passes the guard in loadTicketMessages, then takes the
     * "totalPage" value of each successful response that has one.
     */
    private int totalPages = 1;
    private int pageSize = 10;
    private int messageCount = 0;
    /**
     * Written by the loader thread for each message with a non-empty sender id, while it scans the
     * cached image names; it decides whether that message's avatar is downloaded.
     */
    private boolean avatarCached = false;
    /**
     * Holds the dialog from the latest showWaitDialog call; the request callbacks dismiss whatever
     * dialog the field refers to when they run.
     */
    private Dialog waitDialog;
    private Dialog uiWaitDialog;
    private ChrScrollView scrollView;
    private EditText messageInput;
    private LinearLayout messageLayout;
    /**
     * The thread started for the latest loaded page; onDestroy interrupts it.
     */
    private Thread loadThread;

    /**
     * Leaving by the back key clears G.sessionActive, the same as tapping the logo area in
     * onCreate.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        G.sessionActive = false;
        finish();
    }

    /**
     * Asks the server to close this ticket with a GET request whose path ends in ticketId. On a
     * "Success" status the screen finishes; otherwise the server's "errorMessage" is shown, or the
     * user is logged out when that message equals the undefined-user text.
     */
    private void closeTicket() {
        // Without a network only a toast is shown; no dialog is opened, so nothing needs
        // dismissing.
        if (G.isNetworkAvailable()) {
            showWaitDialog();
            SharedPreferences preferences;
            // The token comes from the private "user_identifier_variable" preferences; with no
            // stored token the header becomes "Bearer " followed by nothing.
            preferences = G.appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
            String token = preferences.getString("token", "");
            String url = G.getUrlScheme() + "://ticket-api.example/api/closeTicket/" + ticketId;
            final Map<String, String> headers = new HashMap();
            headers.put("Authorization", "Bearer " + token);
            headers.put("Accept", "application/json");
            new HttpRequestBuilder().setContext(MessengerActivity.this)
                    .setUrl(url)
                    .setTimeout(20)
                    .setMethod(Request.Method.GET)
                    .setRequestType((byte) 1)
                    .setHeaders(headers)
                    .send(new RequestCallback() {
                        @Override
                        public void onFailure(int errorCode, String response) {
                            // The wait dialog is closed first in every callback path, so it never
                            // stays on screen after a failure.
                            waitDialog.dismiss();
                            AppLog.logMessage("", "close ticket failure: " + response, G.debugLogging);
                            Toast.makeText(G.topActivity, G.resources.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject, String response) {
                            waitDialog.dismiss();
                            // An empty body only closes the dialog; no toast and no navigation
                            // follow.
                            if (!response.equals("")) {
                                try {
                                    JSONObject responseObj = new JSONObject(response);
                                    String status, errorMsg;
                                    status = "";
                                    // A response without "status" is handled as an error, and if
                                    // it also lacks "errorMessage", getString throws and the catch
                                    // below shows the generic error.
                                    if (responseObj.has("status")) {
                                        status = responseObj.getString("status");
                                    }
                                    if (status.equals("Success")) {
                                        MessengerActivity.this.finish();
                                    } else {
                                        errorMsg = responseObj.getString("errorMessage");
                                        // The server's error text is matched against a local
                                        // string resource to detect an unknown user, so both texts
                                        // must stay identical for the logout to happen.
                                        if (errorMsg.equals(G.resources.getString(R.string.undefined_user))) {
                                            G.logout(MessengerActivity.this);
                                        } else {
                                            Toast.makeText(G.topActivity, errorMsg, Toast.LENGTH_LONG).show();
                                        }
                                        AppLog.logMessage("", "close ticket error: " + errorMsg, G.debugLogging);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    AppLog.logException("", "close ticket exception: ", e, G.debugLogging);
                                    Toast.makeText(G.topActivity, G.resources.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {

                        }

                    });

        } else {
            Toast.makeText(G.topActivity, G.resources.getString(R.string.no_internet_access) + "\n"
                    + G.resources.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes this ticket's id from the stored "values" string set and lowers "ticket_count" by
     * one, only when the id is present; it runs once every time the screen is created.
     */
    private void removeTicketFromStorage() {
        try {
            SharedPreferences preferences = G.appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
            Set<String> values;
            Set<String> tempSet = new HashSet<String>();
            // The set returned by getStringSet must not be modified, so a new HashSet copy is
            // edited and written back instead.
            values = new HashSet<>(preferences.getStringSet("values", tempSet));
            tempSet.addAll(values);
            int ticketCount;
            // Iterating the separate tempSet while removing from values keeps the loop from
            // modifying the collection it walks over.
            for (String ticket : tempSet) {
                if (ticketId.equals(ticket)) {
                    values.remove(ticketId);
                    // A missing count reads as 1 and a stored 0 is raised to 1, so the written
                    // count never drops below 0: a stored 3 becomes 2, a stored 0 stays 0.
                    ticketCount = preferences.getInt("ticket_count", 1);
                    if (ticketCount == 0) {
                        ticketCount = 1;
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putStringSet("values", values);
                    editor.putInt("ticket_count", ticketCount - 1);
                    editor.apply();
                }
            }
            tempSet.addAll(values);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logException("", "delete ticket exception: ", e, G.debugLogging);
        }
    }

    /**
     * Builds a new title-less, non-cancelable dialog on every call and stores it in waitDialog,
     * replacing the previous reference.
     */
    private void showWaitDialog() {
        waitDialog = new Dialog(MessengerActivity.this);
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setContentView(R.layout.dialog_wait);
        waitDialog.show();
    }

    /**
     * Builds a confirmation dialog with a row of No and Yes buttons; Yes runs closeTicket, which
     * finishes the screen when the server reports success, and No only dismisses the dialog.
     */
    private void showCloseConfirm() {
        DialogBuilder dialogBuilder = new DialogBuilder(MessengerActivity.this, getApplicationContext())
                .setDialogType("simpleDialog")
                .setTitle(getString(R.string.attention))
                .setBackgroundColorRes(R.color.orange);
        dialogBuilder.setShowShareButton(false);
        dialogBuilder.setSimpleContent("", getString(R.string.sure_to_close));
        LinearLayout linearLayout = new LinearLayout(MessengerActivity.this);
        linearLayout.setGravity(Gravity.CENTER);
        // The button row is 55dp high with 10dp above and below it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(55));
        layoutParams.setMargins(0, dpToPx(10), 0, dpToPx(10));
        linearLayout.setLayoutParams(layoutParams);
        TextView btnNo = new ChrTextView(MessengerActivity.this);
        btnNo.setGravity(Gravity.CENTER);
        btnNo.setText(getString(R.string.no));
        btnNo.setTextColor(getResources().getColor(R.color.black));
        btnNo.setBackground(getResources().getDrawable(R.drawable.button_buy_again));
        btnNo.setTextSize(16);
        // Width 0 with weight 0.5 on both buttons splits the row evenly between them; the outer
        // margins are 20dp and the inner ones 10dp.
        layoutParams = new LinearLayout.LayoutParams(0,
                RelativeLayout.LayoutParams.MATCH_PARENT, 0.5f);
        layoutParams.setMargins(dpToPx(20), 0, dpToPx(10), 0);
        btnNo.setLayoutParams(layoutParams);

        TextView btnYes = new ChrTextView(MessengerActivity.this);
        btnYes.setGravity(Gravity.CENTER);
        btnYes.setText(getString(R.string.yes));
        btnYes.setTextColor(getResources().getColor(R.color.black));
        btnYes.setBackground(getResources().getDrawable(R.drawable.button_buy_again));
        btnYes.setTextSize(16);
        layoutParams = new LinearLayout.LayoutParams(0,
                RelativeLayout.LayoutParams.MATCH_PARENT, 0.5f);
        layoutParams.setMargins(dpToPx(10), 0, dpToPx(20), 0);
        btnYes.setLayoutParams(layoutParams);

        linearLayout.addView(btnNo);
        linearLayout.addView(btnYes);
        dialogBuilder.setExtraView(linearLayout);
        // The listeners are attached after show because the No button needs the dialog instance
        // that show returns.
        final Dialog dialog = dialogBuilder.show();

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTicket();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Same dialog as showWaitDialog, but posted to the main handler so it can be requested from
     * the loader thread. It is assigned to its own field so that it does not replace waitDialog,
     * which the network callbacks dismiss. Nothing is shown once the screen is destroyed.
     */
    private void showWaitDialogOnUi() {
        G.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) return;
                uiWaitDialog = new Dialog(MessengerActivity.this);
                uiWaitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                uiWaitDialog.setCancelable(false);
                uiWaitDialog.setCanceledOnTouchOutside(false);
                uiWaitDialog.setContentView(R.layout.dialog_wait);
                uiWaitDialog.show();
            }
        });
    }

    /**
     * Requests page currentPage of this ticket's messages by POST and, on success, sets the title
     * and creation date in the action bar and starts a thread that turns the page's messages into
     * bubbles.
     */
    private void loadTicketMessages() {
        // Pages beyond the last known one are ignored: with totalPages 3, a scroll to the top
        // after page 3 raises currentPage to 4 and this call does nothing.
        if (currentPage <= totalPages) {
            if (G.isNetworkAvailable()) {
                showWaitDialog();
                SharedPreferences preferences;
                preferences = G.appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
                String token = preferences.getString("token", "");
                String url = G.getUrlScheme() + "://ticket-api.example/api/getTicketMessages";
                final Map<String, String> params = new HashMap();
                params.put("ticketId", ticketId);
                params.put("pageNumber", String.valueOf(currentPage));

                final Map<String, String> headers = new HashMap();
                headers.put("Authorization", "Bearer " + token);
                headers.put("Accept", "application/json");
                new HttpRequestBuilder().setContext(MessengerActivity.this)
                        .setUrl(url)
                        .setTimeout(20)
                        .setMethod(Request.Method.POST)
                        .setRequestType((byte) 1)
                        .setParams(params)
                        .setHeaders(headers)
                        .send(new RequestCallback() {
                            @Override
                            public void onFailure(int errorCode, String response) {
                                waitDialog.dismiss();
                                AppLog.logMessage("", "get ticket message list failure: " + response, G.debugLogging);
                                Toast.makeText(G.topActivity, G.resources.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess(JSONObject jsonObject, String response) {
                                waitDialog.dismiss();
                                if (!response.equals("")) {
                                    try {
                                        JSONObject responseObj = new JSONObject(response);
                                        String status, errorMsg;
                                        status = "";
                                        if (responseObj.has("status")) {
                                            status = responseObj.getString("status");
                                        }
                                        if (status.equals("Success")) {
                                            // Title and date come from the nested "ticket" object;
                                            // if either is missing the JSONException is caught
                                            // below and the generic error toast is shown.
                                            String ticketTitle = responseObj.getJSONObject("ticket").getString("title");
                                            String ticketDate = responseObj.getJSONObject("ticket").getString("date");
                                            logoText.setText(ticketTitle);
                                            logoTimeText.setText(getResources().getString(R.string.created_in) + ticketDate);
                                            final JSONArray messages = responseObj.getJSONArray("messages");
                                            // Without "totalPage" the previous value is kept,
                                            // which is 1 before any response has set it.
                                            if (responseObj.has("totalPage")) {
                                                totalPages = responseObj.getInt("totalPage");
                                            }
                                            // The message loop runs off the main thread because it
                                            // lists cache files and pauses while avatars download;
                                            // views are only built later through runOnUiThread.
                                            loadThread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Messages are handled in array order. Each bubble
                                                    // goes to index 0, so the last message in the array
                                                    // ends up on top of this page's block. A message
                                                    // that fails to parse is skipped and the loop goes
                                                    // on with the next one. The loop ends when the
                                                    // screen is destroyed.
                                                    for (int i= 0; i < messages.length() && !isDestroyed(); i++){
                                                        try {
                                                            String messageString = messages.getString(i);
                                                            JSONObject messageObj = new JSONObject(messageString);
                                                            // The value of "id" is discarded, but the call still
                                                            // throws when the key is absent, so such a message
                                                            // is skipped.
                                                            messageObj.getString("id");
                                                            String senderType = messageObj.getString("sender_type");
                                                            String senderName = messageObj.getString("sender_name");
                                                            String message = messageObj.getString("content");
                                                            String avatarUrl = messageObj.getString("avatar");
                                                            String date = messageObj.getString("date");
                                                            String senderId = messageObj.getString("sender_id");
                                                            boolean seen = messageObj.getBoolean("seen");
                                                            BitmapLoadTask bitmapLoadTask = new BitmapLoadTask();
                                                            // With an empty sender id the cache file name is the
                                                            // sender name and no download is tried; with a
                                                            // non-empty one the id names the cached avatar file.
                                                            if (!senderId.equals("")) {
                                                                bitmapLoadTask.setFileName(senderId);
                                                                for (String file : bitmapLoadTask.listCachedImages()) {
                                                                    // A cached name matches when it equals the sender id
                                                                    // after dropping ".png" and trimming both sides, so
                                                                    // "42.png" matches the id "42".
                                                                    if (file.replace(".png", "").trim().equals(senderId.trim())) {
                                                                        avatarCached = true;
                                                                        break;
                                                                    } else {
                                                                        avatarCached = false;
                                                                    }
                                                                }
                                                                // download the avatar only when it is not cached yet
                                                                if (!avatarCached && !avatarUrl.equals("")) {
                                                                    // The wait dialog is posted to the main thread
                                                                    // because this code runs on the loader thread.
                                                                    showWaitDialogOnUi();
                                                                    Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
                                                                        @Override
                                                                        public void onResponse(Bitmap bitmap) {
                                                                            // Volley delivers the bitmap on the main thread; it
                                                                            // is scaled with dpToPx(32) and saved under the file
                                                                            // name set above, so later pages find it in the
                                                                            // cache.
                                                                            bitmap = ImageUtils.resizeBitmap(bitmap, dpToPx(32));
                                                                            bitmapLoadTask.saveBitmap(bitmap);
                                                                        }
                                                                    };
                                                                    // A failed download is ignored; the bubble then
                                                                    // falls back to the default avatar drawable.
                                                                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                                                                        @Override
                                                                        public void onErrorResponse(VolleyError error) {
                                                                        }
                                                                    };
                                                                    // Max width and height of 0 ask Volley for the image
                                                                    // without size limits; scaling happens in the
                                                                    // listener.
                                                                    ImageRequest req = new ImageRequest(avatarUrl,
                                                                            listener,
                                                                            0, 0, null, errorListener);
                                                                    RequestManager.getInstance(MessengerActivity.this).addToRequestQueue(req);
                                                                    // The loader pauses two seconds before closing the
                                                                    // dialog and adding the bubble, which reads the
                                                                    // avatar from the cache; if the download has not
                                                                    // finished by then, the default avatar is shown.
                                                                    Thread.sleep(2000);
                                                                    uiWaitDialog.dismiss();
                                                                }
                                                            } else {
                                                                bitmapLoadTask.setFileName(senderName);
                                                            }
                                                            // false marks a loaded message, so the bubble is
                                                            // inserted at index 0 above everything already
                                                            // shown.
                                                            addMessageBubble(message, senderType, senderName, date, seen, false, bitmapLoadTask);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            });
                                            loadThread.start();
                                            // Only the first page scrolls to the bottom, 50ms
                                            // later, so the newest messages are in view; later
                                            // pages are added above without scrolling.
                                            if (currentPage < 2) {
                                                scrollView.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        scrollView.fullScroll(View.FOCUS_DOWN);
                                                    }
                                                }, 50);
                                            }
                                        } else {
                                            // A non-success status requires "errorMessage"; a
                                            // missing one throws and is reported through the
                                            // generic error toast.
                                            errorMsg = responseObj.getString("errorMessage");
                                            if (errorMsg.equals(G.resources.getString(R.string.undefined_user))) {
                                                G.logout(MessengerActivity.this);
                                            } else {
                                                Toast.makeText(G.topActivity, errorMsg, Toast.LENGTH_LONG).show();
                                            }
                                            AppLog.logMessage("", "get ticket message list error: " + errorMsg, G.debugLogging);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        AppLog.logException("", "get ticket message list exception: ", e, G.debugLogging);
                                        Toast.makeText(G.topActivity, G.resources.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                            @Override
                            public void onFinish() {

                            }

                        });

            } else {
                Toast.makeText(G.topActivity, G.resources.getString(R.string.no_internet_access) + "\n"
                        + G.resources.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts the text of the input box to this ticket and, on success, clears the box, appends the
     * message as the user's bubble at the bottom and scrolls down to it.
     */
    private void sendMessage() {
        String message = messageInput.getText().toString();
        // Only a fully empty text is skipped; text made only of spaces is still sent.
        if (message.equals("")) return;
        if (G.isNetworkAvailable()) {
            showWaitDialog();
            SharedPreferences preferences;
            preferences = G.appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
            // The stored cellphone is both the sender name of the local bubble and the avatar file
            // name it reads from the cache.
            String cellphone = preferences.getString("cellphone", "");
            String token = preferences.getString("token", "");
            String url = G.getUrlScheme() + "://ticket-api.example/api/sendTicketMessage";
            final Map<String, String> params = new HashMap();
            params.put("ticketId", ticketId);
            params.put("message", message);

            final Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);
            headers.put("Accept", "application/json");
            new HttpRequestBuilder().setContext(MessengerActivity.this)
                    .setUrl(url)
                    .setTimeout(20)
                    .setMethod(Request.Method.POST)
                    .setRequestType((byte) 1)
                    .setParams(params)
                    .setHeaders(headers)
                    .send(new RequestCallback() {
                        @Override
                        public void onFailure(int errorCode, String response) {
                            waitDialog.dismiss();
                            AppLog.logMessage("", "send ticket message failure: " + response, G.debugLogging);
                            Toast.makeText(G.topActivity, G.resources.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject, String response) {
                            waitDialog.dismiss();
                            if (!response.equals("")) {
                                try {
                                    JSONObject responseObj = new JSONObject(response);
                                    String status, errorMsg;
                                    status = "";
                                    if (responseObj.has("status")) {
                                        status = responseObj.getString("status");
                                    }
                                    if (status.equals("Success")) {
                                        BitmapLoadTask bitmapLoadTask = new BitmapLoadTask();
                                        bitmapLoadTask.setFileName(cellphone);
                                        messageInput.setText("");
                                        // true appends the bubble at the bottom; it is drawn as a
                                        // user message with a single tick because seen is false,
                                        // and its date is the localized "a moment ago" text.
                                        addMessageBubble(message, "user", cellphone, getResources().getString(R.string.a_moment_ago), false, true, bitmapLoadTask);
                                        Toast.makeText(G.topActivity, getResources().getString(R.string.ticket_message), Toast.LENGTH_LONG).show();
                                        // The scroll is posted 10ms later so that it runs after
                                        // the new bubble has been added to the layout.
                                        scrollView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.fullScroll(View.FOCUS_DOWN);
                                            }
                                        }, 10);
                                    } else {
                                        errorMsg = responseObj.getString("errorMessage");
                                        if (errorMsg.equals(G.resources.getString(R.string.undefined_user))) {
                                            G.logout(MessengerActivity.this);
                                        } else {
                                            Toast.makeText(G.topActivity, errorMsg, Toast.LENGTH_LONG).show();
                                        }
                                        AppLog.logMessage("", "send ticket message error: " + errorMsg, G.debugLogging);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    AppLog.logException("", "send ticket message exception: ", e, G.debugLogging);
                                    Toast.makeText(G.topActivity, G.resources.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                                }
                            }

                        }

                        @Override
                        public void onFinish() {

                        }

                    });

        } else {
            Toast.makeText(G.topActivity, G.resources.getString(R.string.no_internet_access) + "\n"
                    + G.resources.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds one message bubble and adds it to messageLayout; the work is posted with
     * runOnUiThread, so the loader thread can call it directly.
     */
    private void addMessageBubble(final String text, final String sender_type, final String sender_name, final String date, final boolean seen, final boolean isLastMessage, final BitmapLoadTask bitmapLoadTask) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout linearLayoutParent = new LinearLayout(MessengerActivity.this);
                linearLayoutParent.setOrientation(LinearLayout.HORIZONTAL);
                linearLayoutParent.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Row margins and bubble padding here are raw pixels, not dp, unlike the avatar
                // size.
                layoutParams.setMargins(0, 0, 0, 20);
                linearLayoutParent.setLayoutParams(layoutParams);
                LinearLayout bubbleBackground = new LinearLayout(MessengerActivity.this);
                bubbleBackground.setPadding(20, 20, 20, 20);
                bubbleBackground.setOrientation(LinearLayout.VERTICAL);
                bubbleBackground.setGravity(Gravity.CENTER);
                // Widths of 0 with weights 3 and 2 give the bubble three fifths of the row and the
                // empty spacer two fifths.
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 3f;
                if (sender_type.equals("user")) {
                    bubbleBackground.setBackground(getResources().getDrawable(R.drawable.client_message_background));
                    layoutParams.gravity = Gravity.RIGHT;
                } else {
                    bubbleBackground.setBackground(getResources().getDrawable(R.drawable.server_message_background));
                    layoutParams.gravity = Gravity.LEFT;
                }
                bubbleBackground.setLayoutParams(layoutParams);

                LinearLayout emptyLayout = new LinearLayout(MessengerActivity.this);
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 2f;
                emptyLayout.setLayoutParams(layoutParams);
                // For "user" messages the spacer comes first, so the bubble sits on the right; any
                // other sender type puts it on the left.
                if (sender_type.equals("user")) {
                    linearLayoutParent.addView(emptyLayout);
                    linearLayoutParent.addView(bubbleBackground);
                } else {
                    linearLayoutParent.addView(bubbleBackground);
                    linearLayoutParent.addView(emptyLayout);
                }
                LinearLayout headerLayout = new LinearLayout(MessengerActivity.this);
                headerLayout.setOrientation(LinearLayout.HORIZONTAL);
                headerLayout.setGravity(Gravity.CENTER_VERTICAL);
                headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                TextView userText = new ChrTextView(MessengerActivity.this);
                userText.setTextSize(13);
                userText.setText(sender_name);

                userText.setTextColor(getResources().getColor(R.color.grey));
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                if (sender_type.equals("user")) {
                    userText.setGravity(Gravity.RIGHT);
                    layoutParams.setMargins(0, 0, 10, 0);
                } else {
                    userText.setGravity(Gravity.LEFT);
                    layoutParams.setMargins(10, 0, 0, 0);
                }
                userText.setLayoutParams(layoutParams);
                ImageView avatar = new ImageView(MessengerActivity.this);
                // The cached avatar named by the task's file name is used when it loads; a null
                // result falls back to the default avatar drawable.
                if (bitmapLoadTask.loadImage(bitmapLoadTask.getFileName()) != null)
                    avatar.setImageBitmap(bitmapLoadTask.loadImage(bitmapLoadTask.getFileName()));
                else
                    avatar.setImageResource(R.drawable.user_avatar);
                avatar.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(35), dpToPx(35)));
                if (sender_type.equals("user")) {
                    headerLayout.addView(userText);
                    headerLayout.addView(avatar);
                } else {
                    headerLayout.addView(avatar);
                    headerLayout.addView(userText);
                }
                TextView messageText = new ChrTextView(MessengerActivity.this);
                messageText.setGravity(Gravity.RIGHT);
                messageText.setTextColor(getResources().getColor(R.color.dark_grey));
                messageText.setTextSize(15);
                messageText.setText(text);
                messageText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                LinearLayout footerLayout = new LinearLayout(MessengerActivity.this);
                footerLayout.setOrientation(LinearLayout.HORIZONTAL);
                footerLayout.setGravity(Gravity.CENTER_VERTICAL);
                footerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ImageView imageView = new ImageView(MessengerActivity.this);
                imageView.setImageResource(R.drawable.double_tick);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The tick icon appears only on the user's own messages; it is a double tick when
                // seen is true and a single tick otherwise.
                if (sender_type.equals("user")) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
                if (seen) {
                    imageView.setImageResource(R.drawable.double_tick);
                } else {
                    imageView.setImageResource(R.drawable.tick);
                }
                TextView messageTime = new ChrTextView(MessengerActivity.this);
                if (sender_type.equals("user")) {
                    messageTime.setGravity(Gravity.RIGHT);
                } else {
                    messageTime.setGravity(Gravity.LEFT);
                }
                messageTime.setTextSize(11);
                messageTime.setText(date);
                messageTime.setTextColor(getResources().getColor(R.color.grey));
                messageTime.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                footerLayout.addView(imageView);
                footerLayout.addView(messageTime);
                bubbleBackground.addView(headerLayout);
                bubbleBackground.addView(messageText);
                bubbleBackground.addView(footerLayout);
                // Sent messages go to the end of the list, while loaded ones go to index 0, so
                // within a page the last array element ends up on top.
                if (isLastMessage)
                    messageLayout.addView(linearLayoutParent);
                else
                    messageLayout.addView(linearLayoutParent, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Ends the loader thread's wait for an avatar, so it stops with this screen, and closes
        // the wait dialog that the thread would have closed.
        if (loadThread != null) loadThread.interrupt();
        if (uiWaitDialog != null) uiWaitDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the screen, reads the ticket extras, wires the close, logo, scroll and send
        // controls, posts the first page load and removes the ticket from the stored set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messenger);
        setupActionBar();
        // Masking screenLayout gives the size bucket: large and xlarge get a 19sp title, small
        // gets 15sp, and normal or undefined get 17sp.
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int textSize;
        switch (size) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                textSize = 19;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                textSize = 15;
                break;
            default:
                textSize = 17;
                break;
        }
        logoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        logoText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        logoTimeText.setVisibility(View.VISIBLE);
        drawerIcon.setVisibility(View.GONE);
        closeText.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.VISIBLE);
        // Tapping the logo area vibrates for 30ms, clears G.sessionActive and leaves the screen,
        // like the back key.
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) G.appContext.getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(30);
                G.sessionActive = false;
                finish();
            }
        });
        Bundle bundle = getIntent().getExtras();
        String message = "";
        if (bundle != null) {
            // Each extra stays null if its key is missing from the bundle; without a bundle the
            // defaults set above are kept.
            ticketId = bundle.getString("ticket_id");
            ticketStatus = bundle.getString("ticket_status");
            message = bundle.getString("message");
        }
        // A non-empty "message" extra only shows the ticket message toast; the text itself is not
        // displayed.
        if (!message.equals(""))
            Toast.makeText(G.topActivity, getResources().getString(R.string.ticket_message), Toast.LENGTH_LONG).show();
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is compared with one fixed text; on a match a toast says the ticket
                // is already closed, otherwise the confirmation dialog opens.
                if (ticketStatus.equals("بسته شده")) {
                    Toast.makeText(G.topActivity, getResources().getString(R.string.closed_before), Toast.LENGTH_LONG).show();
                } else {
                    showCloseConfirm();
                }
            }
        });
        scrollView = findViewById(R.id.scrollTicket);
        // API 23 and later get a listener on the scroll view itself; older versions use the view
        // tree's scroll-changed callback and read scrollY from the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Reaching the top moves to the next page and requests it; loadTicketMessages
                    // itself ignores pages past totalPages.
                    if (scrollY == 0) {
                        if (messageCount > pageSize)
                            pageSize = messageCount;
                        currentPage++;
                        loadTicketMessages();
                    }
                }
            });
        } else {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    scrollView.getScrollX();
                    int scrollY = scrollView.getScrollY();
                    if (scrollY == 0) {
                        if (messageCount > pageSize)
                            pageSize = messageCount;
                        currentPage++;
                        loadTicketMessages();
                    }
                }
            });
        }
        messageInput = findViewById(R.id.edtMessage);
        ImageView sendButton = findViewById(R.id.imgSendMessage);
        messageLayout = findViewById(R.id.layoutMessage);
        // The first load is posted 50ms later through G.mHandler, so it runs after onCreate has
        // found messageLayout and scrollView.
        G.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTicketMessages();
            }
        }, 50);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        // Runs on every creation of the screen, once the first load has been posted.
        removeTicketFromStorage();
    }
}
