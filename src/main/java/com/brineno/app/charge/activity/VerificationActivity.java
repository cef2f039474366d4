/*
 * Confirms a cellphone number with a six-digit code sent by the server, then stores the returned
 * login identity. onCreate reads the "phone_number" and "parent_activity" extras and starts a
 * countdown on the progress view and timer text. It also wires three triggers: the confirm button,
 * typing the sixth character, and the resend link that the countdown reveals when it ends. A
 * submit posts the code with device details to checkVerificationCode; on "Success" the token, uid,
 * avatar and cellphone go into the "user_identifier_variable" preferences and the screen finishes,
 * after optionally opening online support. A resend posts only the number and webservice id and
 * restarts a 60-second countdown, while back and the logo both return to LoginActivity with the
 * number and parent extras.
 */
package com.brineno.app.charge.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.brineno.app.charge.G;
import com.brineno.app.charge.customview.ChrProgress;

import java.util.HashMap;

import org.json.JSONObject;

import network.HttpRequestBuilder;
import network.RequestCallback;

import app.base.PurchaseActivity;

import ir.farasan.app.R;

import app.dortaro.AppLog;

public class VerificationActivity extends PurchaseActivity {
    private ChrProgress countdownProgress;
    private EditText verificationCodeInput;
    private TextView resendText;
    private TextView timerText;
    /**
     * cellphone and parentActivity come from the intent extras and stay null when no extras were
     * passed. Both are forwarded unchanged to the server calls and back to LoginActivity.
     */
    private String cellphone;
    private String parentActivity;
    /**
     * Holds the dialog from the latest showWaitDialog call; each callback dismisses whatever
     * dialog this field points to when it runs.
     */
    private Dialog waitDialog;
    /**
     * Only length is checked. An empty code and a code shorter than six characters get different
     * messages, while six or more characters pass without any digit check.
     */
    private boolean validateCode() {
        String code = verificationCodeInput.getText().toString();
        if (code.equals("")) {
            Toast.makeText(G.appContext, R.string.insert_verification_code, Toast.LENGTH_LONG).show();
            return false;
        } else if (code.length() < 6) {
            Toast.makeText(G.appContext, R.string.fewer_code_number, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    private void startCountdown() {
        // 61000 ms with 1000 ms ticks. Seconds come from integer division, so a tick at 60990 ms
        // shows 60 and one at 999 ms shows 0. The same value drives both the progress view and the
        // text.
        new CountDownTimer(61000, 1000) {
            public void onTick(long millisUntilFinished) {
                int seconds = (int) millisUntilFinished / 1000;
                countdownProgress.setProgress(seconds);
                timerText.setText(String.valueOf(seconds));
            }

            // Ending the countdown is what makes the resend link visible.
            public void onFinish() {
                countdownProgress.setProgress(0);
                timerText.setText("0");
                resendText.setVisibility(View.VISIBLE);
            }
        }.start();
    }
    private void submitVerificationCode() {
        // The network check comes before validation, so an offline user gets the connection
        // message even when the code is empty.
        if (!G.isNetworkAvailable()) {
            Toast.makeText(G.topActivity, G.resources.getString(R.string.no_internet_access) + "\n" + G.resources.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
            return;
        }
        boolean isValid = validateCode();
        if (isValid) {
            // These preferences supply the push token for the request and later receive the login
            // result.
            final SharedPreferences appIdentifierPrefs = G.appContext.getSharedPreferences("user_identifier_variable", Context.MODE_PRIVATE);
            // The wait dialog is shown before the request is built; both onFailure and onSuccess
            // dismiss it first.
            showWaitDialog();
            String url = G.getUrlScheme() + "://service.example/api/checkVerificationCode";
            final HashMap<String, String> params = new HashMap<>();
            params.put("cellphone", cellphone);
            // Falls back to G.defaultFcmToken when no token has been stored yet.
            params.put("fcmToken", appIdentifierPrefs.getString("fcm_token", G.defaultFcmToken));
            params.put("webserviceId", G.resources.getString(R.string.WebserviceID));
            params.put("verificationCode", verificationCodeInput.getText().toString());
            params.put("refererCode", "");
            // ANDROID_ID identifies the device to the server, together with the manufacturer,
            // model and OS version below.
            params.put("deviceId", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
            params.put("osType", "Android");
            params.put("deviceManufacturer", Build.MANUFACTURER);
            params.put("deviceModel", Build.MODEL);
            params.put("osVersion", Build.VERSION.RELEASE);
            params.put("appVersion", G.getVersionName());
            final HashMap<String, String> headers = new HashMap<>();
            headers.put("X-REQUESTED-WITH", "XMLHttpRequest");
            HttpRequestBuilder builder = new HttpRequestBuilder()
                    .setContext(this)
                    .setUrl(url)
                    .setTimeout(20)
                    .setMethod(Request.Method.POST)
                    .setRequestType((byte) 1)
                    .setParams(params)
                    .setHeaders(headers);
            builder.send(new RequestCallback() {
                @Override
                public void onFailure(int statusCode, String errorResponse) {
                    // A transport or HTTP failure shows a generic error and leaves the typed code
                    // in place for another try.
                    waitDialog.dismiss();
                    AppLog.logMessage("", "verification confirm code failure: " + errorResponse, G.debugLogging);
                    Toast.makeText(G.topActivity, G.resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                }
                @Override
                public void onSuccess(JSONObject response, String rawResponse) {
                    waitDialog.dismiss();
                    try {
                        // The raw text is parsed again instead of using the response object. A
                        // body that is not JSON throws and ends in the generic error below.
                        JSONObject jsonObject = new JSONObject(rawResponse);
                        // A missing status is treated as an empty string, so it falls into the
                        // error branch.
                        String status = jsonObject.has("status") ? jsonObject.getString("status") : "";
                        if (status.equals("Success")) {
                            // optString returns an empty string for absent keys, so a success
                            // without a token still stores empty values and marks is_login true.
                            String token = jsonObject.optString("token");
                            String uid = jsonObject.optString("uid");
                            String avatarUrl = jsonObject.optString("avatar");
                            SharedPreferences.Editor editor = appIdentifierPrefs.edit();
                            editor.putString("token", token);
                            editor.putString("uid", uid);
                            editor.putBoolean("is_login", true);
                            editor.putString("cellphone", cellphone);
                            editor.putString("avatar_url", avatarUrl);
                            // apply writes to disk asynchronously, but later reads through the
                            // same preferences see the new values in memory at once.
                            editor.apply();
                            // parentActivity comes from the optional "parent_activity" extra and
                            // is null when it was not supplied.
                            if ("support".equals(parentActivity)) {
                                Intent supportActivity = new Intent(VerificationActivity.this, SupportOnlineActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                                // SupportOnlineActivity in the task. The new intent hands it the
                                // avatar and cellphone.
                                supportActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                supportActivity.putExtra("avatar", avatarUrl);
                                supportActivity.putExtra("cellphone", cellphone);
                                startActivity(supportActivity);
                            }
                            G.sessionActive = false;
                            // MovieDetailsActivity resumes its purchase after the login it asked for.
                            G.loginCompleted = "movie".equals(parentActivity);
                            G.loginRequired = false;
                            // For any other parent value this screen just closes and returns to
                            // whatever is beneath it.
                            finish();
                        } else {
                            // getString throws when errorMessage is absent, so a body such as
                            // {"status":"Fail"} ends in the catch block with the generic app_error
                            // toast.
                            String errorMessage = jsonObject.getString("errorMessage");
                            AppLog.logMessage("", "verification confirm code error: " + errorMessage, G.debugLogging);
                            Toast.makeText(G.topActivity, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception exception) {
                        AppLog.logException("", "verification confirm code exception: ", exception, G.debugLogging);
                        Toast.makeText(G.topActivity, G.resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                    }
                }
                // Nothing to do on completion, since the dialog is handled in onFailure and
                // onSuccess.
                @Override
                public void onFinish() {

                }
            });
        }
    }
    private void showWaitDialog() {
        // Built on G.topActivity rather than this activity. With cancel and outside touch both
        // disabled, only the request callbacks close it.
        waitDialog = new Dialog(G.topActivity, R.style.BrineNoTranslucent);
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setContentView(R.layout.dialog_wait);
        waitDialog.show();
    }

    /**
     * Unlike submit, it returns silently when offline. The caller has already hidden the resend
     * link, so it is shown again when offline or when the request fails.
     */
    private void resendVerificationCode() {
        if (!G.isNetworkAvailable()) {
            resendText.setVisibility(View.VISIBLE);
            return;
        }
        // Only the number and webservice id are sent, with no code or device details.
        showWaitDialog();
        String url = G.getUrlScheme() + "://service.example/api/sendVerificationCode";
        final HashMap<String, String> params = new HashMap<>();
        params.put("cellphone", cellphone);
        params.put("webserviceId", G.resources.getString(R.string.WebserviceID));
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("X-REQUESTED-WITH", "XMLHttpRequest");
        HttpRequestBuilder builder = new HttpRequestBuilder()
                .setContext(this)
                .setUrl(url)
                .setTimeout(20)
                .setMethod(Request.Method.POST)
                .setRequestType((byte) 1)
                .setParams(params)
                .setHeaders(headers);
        builder.send(new RequestCallback() {
            @Override
            public void onFailure(int statusCode, String errorResponse) {
                waitDialog.dismiss();
                AppLog.logMessage("", "verification resend failure: " + errorResponse, G.debugLogging);
                resendText.setVisibility(View.VISIBLE);
                Toast.makeText(G.topActivity, G.resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
            }
            @Override
            public void onSuccess(JSONObject response, String rawResponse) {
                waitDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(rawResponse);
                    String status = jsonObject.has("status") ? jsonObject.getString("status") : "";
                    // On success a new 60000 ms countdown starts, one second shorter than the
                    // first. The resend link stays hidden until it ends.
                    if (status.equals("Success")) {
                        resendText.setVisibility(View.GONE);
                        new CountDownTimer(60000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                int seconds = (int) millisUntilFinished / 1000;
                                countdownProgress.setProgress(seconds);
                                timerText.setText(String.valueOf(seconds));
                            }

                            public void onFinish() {
                                countdownProgress.setProgress(0);
                                timerText.setText("0");
                                resendText.setVisibility(View.VISIBLE);
                            }
                        }.start();
                    } else {
                        // As in submit, a missing errorMessage throws into the catch block.
                        String errorMessage = jsonObject.getString("errorMessage");
                        AppLog.logMessage("", "verification resend error: " + errorMessage, G.debugLogging);
                        Toast.makeText(G.topActivity, errorMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception exception) {
                    AppLog.logException("", "verification resend exception: ", exception, G.debugLogging);
                    Toast.makeText(G.topActivity, G.resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFinish() {

            }
        });
    }
    @Override
    public void onBackPressed() {
        // Returns to LoginActivity with the same two extras this screen was started with, so the
        // number and parent value survive the round trip.
        super.onBackPressed();
        Intent intent = new Intent(VerificationActivity.this, LoginActivity.class);
        intent.putExtra("phone_number", cellphone);
        intent.putExtra("parent_activity", parentActivity);
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        startActivity(intent);
        G.sessionActive = false;
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        setupActionBar();
        logoText.setText(G.appContext.getString(R.string.login));
        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        // The logo does the same as back, plus a 30 ms vibration.
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrator vibe = (Vibrator) G.appContext.getSystemService(VIBRATOR_SERVICE);
                vibe.vibrate(30);
                Intent intent = new Intent(VerificationActivity.this, LoginActivity.class);
                intent.putExtra("phone_number", cellphone);
                intent.putExtra("parent_activity", parentActivity);
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                startActivity(intent);
                G.sessionActive = false;
                finish();
            }
        });
        // Extras are read after the logo listener is attached; that listener reads the fields only
        // when clicked, so it still sees these values.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cellphone = bundle.getString("phone_number");
            parentActivity = bundle.getString("parent_activity");
        }
        timerText = (TextView) findViewById(R.id.txtTime);
        resendText = (TextView) findViewById(R.id.txtResend);
        Button confirmButton = (Button) findViewById(R.id.btnConfirm);
        verificationCodeInput = (EditText) findViewById(R.id.edtVerificationCode);
        countdownProgress = (ChrProgress) findViewById(R.id.prgSeconds);
        // Must follow the findViewById calls, since each tick writes to countdownProgress and
        // timerText.
        startCountdown();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitVerificationCode();
            }
        });
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden before the request starts, so the link cannot be tapped again while a
                // resend is pending.
                resendText.setVisibility(View.GONE);
                resendVerificationCode();
            }
        });
        // Submit automatically once the full six-digit code has been entered
        verificationCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Fires whenever the text becomes exactly six characters, whether typed or pasted.
                // Deleting and retyping the last digit submits again, while text longer than six
                // does not trigger it.
                if (charSequence.length() == 6) {
                    submitVerificationCode();
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
}
