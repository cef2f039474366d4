/*
 * Collects a ticket title and first message, checks that both are non-blank and that a network is
 * available, then posts them with the saved bearer token. The screen closes when the server
 * answers status "Success". Other answers show the server's errorMessage, except the
 * undefined-user one, which logs the user out. The send button is disabled from the request's
 * start until onFinish re-enables it, so a second tap cannot post the same ticket twice.
 */
package com.brineno.app.charge.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.brineno.app.charge.G;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.PurchaseActivity;
import app.dortaro.AppLog;
import ir.farasan.app.R;
import network.HttpRequestBuilder;
import network.RequestCallback;

/** New support ticket: a title and a first message sent to the ticket host, then back to the ticket list. */
public class CreateTicketActivity extends PurchaseActivity {
    private EditText titleInput, messageInput;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ticket);
        setupActionBar();
        logoText.setText(getString(R.string.new_ticket));
        titleInput = (EditText) findViewById(R.id.edtTitle);
        messageInput = (EditText) findViewById(R.id.edtMessage);
        sendButton = (Button) findViewById(R.id.btnSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTicket();
            }
        });
    }

    private void sendTicket() {
        String title = titleInput.getText().toString().trim();
        String message = messageInput.getText().toString().trim();
        // Values are trimmed first, so input made only of spaces counts as empty and shows the
        // fill-all-blanks toast.
        if (title.equals("") || message.equals("")) {
            Toast.makeText(G.appContext, getString(R.string.please_fill_all_blanks), Toast.LENGTH_LONG).show();
            return;
        }
        // Checked before the request is built, so when offline the button state never changes; the
        // toast joins two strings with a newline.
        if (!G.isNetworkAvailable()) {
            Toast.makeText(G.appContext, getString(R.string.no_internet_access) + "\n"
                    + getString(R.string.check_connection), Toast.LENGTH_LONG).show();
            return;
        }
        SharedPreferences preferences = G.appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
        HashMap<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("message", message);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + preferences.getString("token", ""));
        headers.put("Accept", "application/json");
        // Re-enabled by onFinish below.
        sendButton.setEnabled(false);
        new HttpRequestBuilder()
                .setContext(this)
                .setUrl(G.getUrlScheme() + "://ticket-api.example/api/createTicket")
                .setTimeout(20)
                .setMethod(Request.Method.POST)
                .setParams(params)
                .setHeaders(headers)
                .send(new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject, String response) {
                        try {
                            // The raw response string is parsed again here instead of using
                            // jsonObject; a missing status gives optString's empty string, which
                            // is not "Success".
                            JSONObject responseObject = new JSONObject(response);
                            if (responseObject.optString("status").equals("Success")) {
                                Toast.makeText(G.appContext, getString(R.string.ticket_message), Toast.LENGTH_LONG).show();
                                finish();
                                return;
                            }
                            // getString throws JSONException when errorMessage is absent, and the
                            // catch turns that into the unknown-error toast.
                            String errorMessage = responseObject.getString("errorMessage");
                            // The server's text must match the localized undefined_user string
                            // exactly; a match logs out instead of showing a toast.
                            if (errorMessage.equals(getString(R.string.undefined_user)))
                                G.logout(CreateTicketActivity.this);
                            else
                                Toast.makeText(G.appContext, errorMessage, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            AppLog.logException("", "create ticket exception: ", e, G.debugLogging);
                            Toast.makeText(G.appContext, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error) {
                        // The status code is not used; this path always shows the same
                        // unknown-error toast.
                        AppLog.logMessage("", "create ticket failure: " + error, G.debugLogging);
                        Toast.makeText(G.appContext, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinish() {
                        sendButton.setEnabled(true);
                    }
                });
    }
}
