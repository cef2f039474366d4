package com.brineno.app.charge.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.base.PurchaseActivity;
import app.data.AppHelper;
import app.dortaro.AppLog;

import com.android.volley.Request;
import com.brineno.app.charge.G;

import ir.farasan.app.R;

import java.util.HashMap;

import org.json.JSONObject;

import network.HttpRequestBuilder;
import network.RequestCallback;

/**
 * Login screen that collects a phone number, asks the server to send a verification code, and
 * passes the number on to VerificationActivity.
 */
public class LoginActivity extends PurchaseActivity {

    /**
     * Read from the "parent_activity" extra and forwarded unchanged to VerificationActivity; stays
     * null when no extras were given.
     */
    private String parentActivityName;
    /**
     * Assigned only once the phone number has passed validation and the network check, so it can
     * still be null when the delayed dismiss task runs.
     */
    private Dialog waitDialog;
    private EditText phoneInput;

    // activity main methods override

    @Override
    public void onBackPressed () {

        // Clears the session flag before finishing, so leaving this screen by the back key matches
        // leaving it by the action bar.
        super.onBackPressed();

        G.sessionActive = false;

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setupActionBar();

        closeApp();

        AppHelper.showNewsDialog(G.appContext, this, getIntent());

        // The action bar here acts as a back control, so the drawer icon is hidden and the back
        // icon is shown.
        logoText.setText(G.appContext.getString(R.string.login));
        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);

        //vibrate vibrator when action bar clicked
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Vibrator vb = (Vibrator) G.appContext.getSystemService(Context.VIBRATOR_SERVICE);
                vb.vibrate(30);

                // go back
                G.sessionActive = false;
                finish();
            }
        });

        // get bundle extras and set the parent activity name
        Bundle extras = getIntent().getExtras();
        // Opening the screen without extras is allowed; the parent name then stays null and is
        // forwarded as null.
        if(extras != null) {
            parentActivityName = extras.getString("parent_activity");
        }

        // find views components and set their properties
        final Button nextStepBtn = (Button) findViewById(R.id.btnNextStep);

        phoneInput = (EditText) findViewById(R.id.edtPhoneNumber);

        // set saved phone input text and set cursor to end of text
        String defaultPhoneNumber = G.userInfoPrefs.getString("phone", "");
        if (extras != null)
            defaultPhoneNumber = extras.getString("phone_number", defaultPhoneNumber);
        phoneInput.setText(defaultPhoneNumber);
        // Places the cursor after the pre-filled text so the user can keep typing or delete from
        // the end.
        phoneInput.setSelection(defaultPhoneNumber.length());

        // set click event for next step btn
        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap validates the number again and may start another request and wait
                // dialog.
                sendVerificationCode();
            }
        });
    }

    // activity custom methods 
    
    // validate user input phone
    private boolean isPhoneValid() {

        String phone = phoneInput.getText().toString();

        // The length check runs first so short input gets the "11 characters" message rather than
        // the generic invalid-number one.
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            Toast.makeText(G.appContext,
                    G.resources.getString(R.string.more_than_11_character),
                    Toast.LENGTH_LONG)
                .show();
            return false;
        }

        // Requires exactly 11 digits: "09", then one of 0, 1, 2, 3, 4 or 9, then 8 more digits.
        // For example, "09123456789" passes and "09512345678" fails on its third digit.
        if (!phone.matches("([0]{1}[9]{1}[012349]{1})([0-9]{8})")) {
            Toast.makeText(G.appContext,
                    G.resources.getString(R.string.not_valid_phone_number),
                    Toast.LENGTH_LONG)
                .show();
            return false;
        }

        return true;
    }

    // show wait dialog when user send next step request
    private void showWaitDialog() {

        // Built on G.topActivity rather than on this activity.
        waitDialog = new Dialog(G.topActivity, R.style.BrineNoTranslucent);
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setContentView(R.layout.dialog_wait);
        waitDialog.show();
    }

    // send login phone number to server
    private void sendVerificationCode() {

        // dismiss wait dialog after 10 seconds if is shown
        G.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(waitDialog != null && waitDialog.isShowing()) {

                    waitDialog.dismiss();
                }
            }
        }, 10000);

        // check for valid fields
        if (isPhoneValid()) {

            // check for internet access
            if (G.isNetworkAvailable()) {

                // show wait dialog if has internet access
                showWaitDialog();

                // next step url and phone value
                String nextStepUrl = G.getUrlScheme() + "://service.example/api/sendVerificationCode";
                // Captured as final so the callback forwards the exact number that was sent, not
                // whatever the field holds when the reply arrives.
                final String phone = phoneInput.getText().toString();

                // add next step login params
                HashMap<String, String> nextStepParams = new HashMap<>();
                nextStepParams.put("cellphone", phone);
                nextStepParams.put("webserviceId", G.resources.getString(R.string.WebserviceID));

                // add server header values
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-REQUESTED-WITH", "XMLHttpRequest");

                // build next step login request
                new HttpRequestBuilder()
                        .setContext(LoginActivity.this)
                        .setUrl(nextStepUrl)
                        .setTimeout(20)
                        .setTimeout(10)
                        .setMethod(Request.Method.POST)
                        .setRequestType((byte) 1)
                        .setParams(nextStepParams)
                        .setHeaders(headers)
                        .send(new RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject JSONObjectResponse, String response) {
                                AppLog.logMessage("", "next step response: " +
                                        response, G.debugLogging);

                                // cancel wait dialog when server response received
                                waitDialog.dismiss();

                                // parse next step login request response
                                try {
                                    JSONObject responseJsonObject = new JSONObject(response);
                                    // Defaults to an empty string so a reply without "status"
                                    // falls through to the error branch.
                                    String responseStatus = "";

                                    // get "status" response string
                                    if (responseJsonObject.has("status")) {

                                        responseStatus = responseJsonObject.getString("status");
                                    }

                                    // "Success" status means the user can go to the verification step
                                    if (responseStatus.equals("Success")) {

                                        // send phone number to the verification next activity
                                        Intent nextStepIntent = new Intent(LoginActivity.this, VerificationActivity.class);
                                        // VerificationActivity receives the phone number and the
                                        // original parent name so it can continue the same flow.
                                        nextStepIntent.putExtra("phone_number", phone);
                                        nextStepIntent.putExtra("parent_activity", parentActivityName);

                                        // change session active state and login next activity open
                                        G.sessionActive = false;
                                        startActivity(nextStepIntent);
                                        // set slide transition animation for the next step verification activity open
                                        overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                                        finish();
                                    } else {

                                        // show error message to the user when server send error
                                        String errorMessage = responseJsonObject.getString("errorMessage");
                                        Toast.makeText(G.topActivity, errorMessage, Toast.LENGTH_LONG).show();
                                        AppLog.logMessage("", "error message login: " +
                                                errorMessage, G.debugLogging);
                                    }

                                } catch (Exception ex) {

                                    // notify user when could not parse JSON response
                                    Toast.makeText(G.topActivity, G.resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                                    AppLog.logException("", "exception login: ", ex, G.debugLogging);
                                }
                            }

                            @Override
                            public void onFailure(int responseCode, String response) {

                                // notify user when request has failed
                                Toast.makeText(G.topActivity, G.resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();

                                // stop loading and log fail
                                waitDialog.dismiss();
                                AppLog.logMessage("", "on failure login: " + response, G.debugLogging);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });

            } else {

                // notify user when no internet access is available
                Toast.makeText(G.topActivity,
                        G.resources.getString(R.string.no_internet_access) + "\n" +
                        G.resources.getString(R.string.check_connection),
                        Toast.LENGTH_LONG)
                    .show();
            }
        }
    }
}
