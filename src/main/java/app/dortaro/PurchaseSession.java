/*
 * Starts purchases of bills, internet packages, pins, top-ups and films through three routes.
 * OnlinePurchase and InAppPurchase POST a form to a remote service and act on its JSON reply,
 * while UssdPurchase builds a USSD dial string locally and calls it. The outer class holds the
 * state all routes share: the webservice id read once from resources, the one wait dialog that
 * each network flow shows before sending and dismisses in its callbacks, and the order hash from
 * the last successful reply. Online flows open the returned payment URL with an ACTION_VIEW
 * intent, and in-app flows pass the gateway authority and order hash to ResultsActivity. On
 * success, or always for USSD, each route writes the same wait_time preference and sets
 * G.sessionActive.
 */
package app.dortaro;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.brineno.app.charge.G;
import com.brineno.app.charge.activity.PermissionsResultActivity;
import com.brineno.app.charge.activity.ResultsActivity;

import ir.farasan.app.R;

import java.util.HashMap;

import org.json.JSONObject;

import network.HttpRequestBuilder;
import network.RequestCallback;

import static android.content.Context.MODE_PRIVATE;
import static com.brineno.app.charge.G.appContext;
import static com.brineno.app.charge.G.debugLogging;
import static com.brineno.app.charge.G.layoutInflater;
import static com.brineno.app.charge.G.resources;
import static com.brineno.app.charge.G.topActivity;
import static app.dortaro.AppLog.logException;
import static app.dortaro.AppLog.logMessage;

/**
 * Holds the static fields that the three nested purchase classes share; because they are static, a
 * purchase started from any nested class overwrites the dialog and order hash left by an earlier
 * one.
 */
public class PurchaseSession {
    /**
     * Read once when the class is first loaded, so G.resources must be usable by then; every
     * network flow sends this value as the webserviceId form field.
     */
    private static String webserviceId = G.resources.getString(R.string.WebserviceID);
    /**
     * The single wait dialog for network flows. showWaitDialog replaces it before each request,
     * and callbacks call dismiss on whatever dialog it holds when they run, with no null check, so
     * showWaitDialog must always run before a request is sent.
     */
    private static Dialog waitDialog;
    /**
     * Set from the orderHash field of each Success reply; optString leaves it as an empty string
     * when the reply lacks that field. handlePurchaseResponse reads it back for ResultsActivity.
     */
    private static String orderHash;

    /**
     * Package-private accessors that the nested classes use instead of touching the static fields
     * directly.
     */
    static String getWebserviceId() {
        return webserviceId;
    }

    static Dialog getWaitDialog() {
        return waitDialog;
    }

    static String getOrderHash() {
        return orderHash;
    }

    static void setWaitDialog(Dialog dialog) {
        waitDialog = dialog;
    }

    static void setOrderHash(String hash) {
        orderHash = hash;
    }

    /**
     * Network purchases paid on an external page: each method POSTs a form, and on a Success reply
     * opens paymentInfo.url with ACTION_VIEW, so payment finishes outside the app.
     */
    public static class OnlinePurchase {
        /**
         * G.appContext is dereferenced when an instance is constructed, so it must be non-null by
         * then; the editor made on the next line is reused by every successful callback of this
         * instance.
         */
        SharedPreferences prefs = G.appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        /**
         * Stored under the wait_time key after each Success reply; nothing in this class reads the
         * value back.
         */
        int waitTime = 1200000;

        /**
         * Bill payment through the online route. The call returns at once; the outcome arrives
         * later in the callbacks, which run after the wait dialog has been shown.
         */
        public void payOnlineBill(final String cellphone,
                                  final String billId,
                                  final String paymentId,
                                  final String email,
                                  final String issuer) {
            // When this check fails, no dialog is shown and no request is sent; only the
            // no-internet toast in the else branch appears.
            if (G.isNetworkAvailable()) {
                // Shown before the request is built, so every callback below finds a dialog to
                // dismiss.
                showWaitDialog();
                // Only the scheme varies; host and path are fixed, and InAppPurchase.payBill posts
                // to the same bill path.
                String serviceUrl = G.getUrlScheme() + "://charge-service.example/services/v3/EasyCharge/bill";
                HashMap<String, String> content = new HashMap<>();
                // All three ids go through G.toEnglishDigits here, whereas InAppPurchase.payBill
                // converts only cellphone.
                content.put("billId", G.toEnglishDigits(billId));
                content.put("paymentId", G.toEnglishDigits(paymentId));
                content.put("cellphone", G.toEnglishDigits(cellphone));
                content.put("webserviceId", getWebserviceId());
                content.put("email", email);
                content.put("redirectUrl", G.purchaseUriPrefix);
                content.put("issuer", issuer);
                // Online flows send secondOutputType get and no paymentDetails field; the in-app
                // flows send json and paymentDetails True, and only their reply handler reads
                // paymentInfo.paymentGateway.
                content.put("firstOutputType", "json");
                content.put("secondOutputType", "get");
                content.put("redirectToPage", "True");
                // The app version name prefixed with Android- is sent by every flow in this file.
                content.put("scriptVersion", "Android-" + G.getVersionName());

                HashMap<String, String> headers = new HashMap<>();
                // Passed apart from the form fields through setHeaders, and identical in every
                // flow.
                headers.put("X-REQUESTED-WITH", "XMLHttpRequest");

                // All flows send with a 20-second timeout, POST, content type 1 and the
                // XMLHttpRequest header. The settings are repeated in each method, so a change has
                // to be made in all of them.
                HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
                httpRequestBuilder.setContext(appContext)
                        .setUrl(serviceUrl)
                        .setTimeout(20)
                        .setMethod(Request.Method.POST)
                        .setContentType((byte) 1)
                        .setParams(content)
                        .setHeaders(headers)
                        .send(new RequestCallback() {
                            // The response argument is ignored and rawResponse is parsed again, so
                            // any parse failure lands in the catch below.
                            @Override
                            public void onSuccess(JSONObject response, String rawResponse) {
                                logMessage("", "online bill purchase response: " + rawResponse, debugLogging);
                                try {
                                    JSONObject responseObj = new JSONObject(rawResponse);
                                    // A reply with no status field counts as a failure: status
                                    // becomes the empty string and the else branch runs.
                                    String status = responseObj.has("status") ? responseObj.getString("status") : "";
                                    // Only the exact, case-sensitive string Success is accepted;
                                    // success or SUCCESS fall to the error branch.
                                    if (status.equals("Success")) {
                                        // getJSONObject throws if paymentInfo is missing, which
                                        // sends control to the catch and the generic error; a
                                        // missing url yields an empty string that is still parsed
                                        // and passed to the intent below.
                                        String url = responseObj.getJSONObject("paymentInfo").optString("url");
                                        // Saved before the viewer opens, so the shared field
                                        // already holds the hash when the user returns.
                                        setOrderHash(responseObj.optString("orderHash"));
                                        Uri uriUrl = Uri.parse(url);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                                        // NEW_TASK starts the external viewer in its own task.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // Dismissed before leaving the app so the dialog is not
                                        // left over the activity on return; if startActivity
                                        // throws, the catch dismisses the same dialog again.
                                        getWaitDialog().dismiss();
                                        topActivity.startActivity(intent);
                                        // Online purchases set this flag true after the hand-off;
                                        // the in-app and USSD routes set it false.
                                        G.sessionActive = true;
                                        // Written only on success; apply saves asynchronously, so
                                        // the value may reach disk after the viewer has opened.
                                        prefsEditor.putInt("wait_time", waitTime);
                                        prefsEditor.apply();
                                    } else {
                                        // If errorMessage is absent, getString on the next line
                                        // throws and the catch shows the generic app_error toast
                                        // instead of the server text.
                                        getWaitDialog().dismiss();
                                        String error = responseObj.getString("errorMessage");
                                        Toast.makeText(topActivity, error, Toast.LENGTH_LONG).show();
                                        logMessage("", "online bill purchase error: " + error, debugLogging);
                                    }
                                } catch (Exception e) {
                                    // Catches JSON errors and anything thrown while opening the
                                    // URL; the user sees only app_error and the details go to
                                    // logException.
                                    getWaitDialog().dismiss();
                                    Toast.makeText(topActivity, resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                                    logException("", "online bill purchase exception: ", e, debugLogging);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String rawResponse) {
                                // Transport-level failure: errorCode is not inspected, so every
                                // failure shows the same generic toast.
                                getWaitDialog().dismiss();
                                Toast.makeText(topActivity, resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                                logMessage("", "online bill purchase error: " + rawResponse, debugLogging);
                            }

                            // No shared cleanup runs here; each branch of onSuccess and onFailure
                            // dismisses the dialog itself.
                            @Override
                            public void onFinish() {

                            }
                        });
            } else {
                // Two resource strings joined by a newline into one long toast.
                Toast.makeText(topActivity, resources.getString(R.string.no_internet_access) + "\n" + resources.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
            }

        }

        /**
         * Internet package purchase through the online route. packageId and isTarabord are sent as
         * given and only cellphone is converted; replies take the same three branches as in
         * payOnlineBill.
         */
        public void payOnlineInternetPackage(final String packageId,
                                             final String cellphone,
                                             final String email,
                                             final String isTarabord,
                                             final String issuer) {
            if (G.isNetworkAvailable()) {
                showWaitDialog();
                // The internetRecharge path on the same host, shared with
                // InAppPurchase.payInternetPackage.
                String serviceUrl = G.getUrlScheme() + "://charge-service.example/services/v3/EasyCharge/internetRecharge";
                HashMap<String, String> content = new HashMap<>();
                content.put("packageId", packageId);
                content.put("cellphone", G.toEnglishDigits(cellphone));
                content.put("webserviceId", getWebserviceId());
                content.put("email", email);
                content.put("isTarabord", isTarabord);
                content.put("redirectUrl", G.purchaseUriPrefix);
                content.put("issuer", issuer);
                content.put("firstOutputType", "json");
                content.put("secondOutputType", "get");
                content.put("redirectToPage", "True");
                content.put("scriptVersion", "Android-" + G.getVersionName());

                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-REQUESTED-WITH", "XMLHttpRequest");

                HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
                httpRequestBuilder.setContext(appContext)
                        .setUrl(serviceUrl)
                        .setTimeout(20)
                        .setMethod(Request.Method.POST)
                        .setContentType((byte) 1)
                        .setParams(content)
                        .setHeaders(headers)
                        .send(new RequestCallback() {
                            // Apart from the log text this handler matches the one in
                            // payOnlineBill, so a change to online reply handling has to be
                            // repeated in each online method.
                            @Override
                            public void onSuccess(JSONObject response, String rawResponse) {
                                logMessage("", "online internet package purchase response: " + rawResponse, debugLogging);
                                try {
                                    JSONObject responseObj = new JSONObject(rawResponse);
                                    String status = responseObj.has("status") ? responseObj.getString("status") : "";
                                    if (status.equals("Success")) {
                                        String url = responseObj.getJSONObject("paymentInfo").optString("url");
                                        setOrderHash(responseObj.optString("orderHash"));
                                        Uri uriUrl = Uri.parse(url);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getWaitDialog().dismiss();
                                        topActivity.startActivity(intent);
                                        G.sessionActive = true;
                                        prefsEditor.putInt("wait_time", waitTime);
                                        prefsEditor.apply();
                                    } else {
                                        getWaitDialog().dismiss();
                                        String error = responseObj.getString("errorMessage");
                                        Toast.makeText(topActivity, error, Toast.LENGTH_LONG).show();
                                        logMessage("", "online internet package purchase error: " + error, debugLogging);
                                    }
                                } catch (Exception e) {
                                    getWaitDialog().dismiss();
                                    Toast.makeText(topActivity, resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                                    logException("", "online internet package purchase exception: ", e, debugLogging);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String rawResponse) {
                                getWaitDialog().dismiss();
                                Toast.makeText(topActivity, resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                                logMessage("", "online internet package purchase failure: " + rawResponse, debugLogging);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
            } else {
                Toast.makeText(topActivity, resources.getString(R.string.no_internet_access) + "\n" + resources.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Pin product purchase through the online route; productId is sent as given and the reply
         * takes the same Success, error and exception branches as the other online methods.
         */
        public void payOnlinePin(final String cellphone,
                                 final String productId,
                                 final String email,
                                 final String issuer) {
            if (G.isNetworkAvailable()) {
                showWaitDialog();
                // BuyProduct is also the path InAppPurchase.buyPin posts to.
                String serviceUrl = G.getUrlScheme() + "://charge-service.example/services/v3/EasyCharge/BuyProduct";
                HashMap<String, String> content = new HashMap<>();
                content.put("productId", productId);
                content.put("cellphone", G.toEnglishDigits(cellphone));
                content.put("webserviceId", getWebserviceId());
                content.put("email", email);
                content.put("redirectUrl", G.purchaseUriPrefix);
                content.put("issuer", issuer);
                content.put("firstOutputType", "json");
                content.put("secondOutputType", "get");
                content.put("redirectToPage", "True");
                content.put("scriptVersion", "Android-" + G.getVersionName());

                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-REQUESTED-WITH", "XMLHttpRequest");

                HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
                httpRequestBuilder.setContext(appContext)
                        .setUrl(serviceUrl)
                        .setTimeout(20)
                        .setMethod(Request.Method.POST)
                        .setContentType((byte) 1)
                        .setParams(content)
                        .setHeaders(headers)
                        .send(new RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject response, String rawResponse) {
                                logMessage("", "online pin purchase response: " + rawResponse, debugLogging);
                                try {
                                    JSONObject responseObj = new JSONObject(rawResponse);
                                    String status = responseObj.has("status") ? responseObj.getString("status") : "";
                                    if (status.equals("Success")) {
                                        String url = responseObj.getJSONObject("paymentInfo").optString("url");
                                        setOrderHash(responseObj.optString("orderHash"));
                                        Uri uriUrl = Uri.parse(url);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getWaitDialog().dismiss();
                                        topActivity.startActivity(intent);
                                        G.sessionActive = true;
                                        prefsEditor.putInt("wait_time", waitTime);
                                        prefsEditor.apply();
                                    } else {
                                        getWaitDialog().dismiss();
                                        String error = responseObj.getString("errorMessage");
                                        Toast.makeText(topActivity, error, Toast.LENGTH_LONG).show();
                                        logMessage("", "online pin purchase error: " + error, debugLogging);
                                    }
                                } catch (Exception e) {
                                    getWaitDialog().dismiss();
                                    Toast.makeText(topActivity, resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                                    logException("", "online pin purchase exception: ", e, debugLogging);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String rawResponse) {
                                getWaitDialog().dismiss();
                                Toast.makeText(topActivity, resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                                logMessage("", "online pin purchase failure: " + rawResponse, debugLogging);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
            } else {
                Toast.makeText(topActivity, resources.getString(R.string.no_internet_access) + "\n" + resources.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Top-up through the online route. Unlike the other online methods, cellphone and amount
         * are sent exactly as passed, with no G.toEnglishDigits and no comma removal, so callers
         * must hand them over ready to send.
         */
        public void payOnlineTopup(final String cellphone,
                                   final String type,
                                   final String amount,
                                   final String email,
                                   final String isTarabord,
                                   final String issuer) {
            if (G.isNetworkAvailable()) {
                showWaitDialog();
                String serviceUrl = G.getUrlScheme() + "://charge-service.example/services/v3/EasyCharge/topup";
                HashMap<String, String> content = new HashMap<>();
                // type, isTarabord and amount are copied straight into the form.
                content.put("type", type);
                content.put("isTarabord", isTarabord);
                content.put("amount", amount);
                content.put("cellphone", cellphone);
                content.put("webserviceId", getWebserviceId());
                content.put("email", email);
                content.put("redirectUrl", G.purchaseUriPrefix);
                content.put("issuer", issuer);
                content.put("firstOutputType", "json");
                content.put("secondOutputType", "get");
                content.put("redirectToPage", "True");
                content.put("scriptVersion", "Android-" + G.getVersionName());

                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-REQUESTED-WITH", "XMLHttpRequest");

                HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
                httpRequestBuilder.setContext(appContext)
                        .setUrl(serviceUrl)
                        .setTimeout(20)
                        .setMethod(Request.Method.POST)
                        .setContentType((byte) 1)
                        .setParams(content)
                        .setHeaders(headers)
                        .send(new RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject response, String rawResponse) {
                                // On Success the same browser hand-off happens here, with
                                // orderHash saved and G.sessionActive set to true.
                                logMessage("", "online topup purchase response: " + rawResponse, debugLogging);
                                try {
                                    JSONObject responseObj = new JSONObject(rawResponse);
                                    String status = responseObj.has("status") ? responseObj.getString("status") : "";
                                    if (status.equals("Success")) {
                                        String url = responseObj.getJSONObject("paymentInfo").optString("url");
                                        setOrderHash(responseObj.optString("orderHash"));
                                        Uri uriUrl = Uri.parse(url);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getWaitDialog().dismiss();
                                        topActivity.startActivity(intent);
                                        G.sessionActive = true;
                                        prefsEditor.putInt("wait_time", waitTime);
                                        prefsEditor.apply();
                                    } else {
                                        getWaitDialog().dismiss();
                                        String error = responseObj.getString("errorMessage");
                                        Toast.makeText(topActivity, error, Toast.LENGTH_LONG).show();
                                        logMessage("", "online topup purchase error: " + error, debugLogging);
                                    }
                                } catch (Exception e) {
                                    getWaitDialog().dismiss();
                                    Toast.makeText(topActivity, resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                                    logException("", "online topup purchase exception: ", e, debugLogging);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String rawResponse) {
                                getWaitDialog().dismiss();
                                Toast.makeText(topActivity, resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                                logMessage("", "online topup purchase failure: " + rawResponse, debugLogging);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
            } else {
                Toast.makeText(topActivity, resources.getString(R.string.no_internet_access) + "\n" + resources.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Film purchase, the only flow that posts to the charge-app host and the movie purchase
         * API instead of the EasyCharge services; filmId, filmType and filmFileId are sent as
         * given.
         */
        public void payOnlineFilm(final String filmId,
                                  final String filmType,
                                  final String filmFileId,
                                  final String cellphone,
                                  final String email,
                                  final String issuer) {
            if (G.isNetworkAvailable()) {
                showWaitDialog();
                String serviceUrl = G.getUrlScheme() + "://charge-app.example/api/movie/purchase";
                HashMap<String, String> content = new HashMap<>();
                // The order of these puts has no effect on the request, since HashMap keeps no
                // insertion order.
                content.put("webserviceId", getWebserviceId());
                content.put("filmId", filmId);
                content.put("filmType", filmType);
                content.put("filmFileId", filmFileId);
                content.put("firstOutputType", "json");
                content.put("secondOutputType", "get");
                content.put("cellphone", cellphone);
                content.put("email", email);
                content.put("redirectUrl", G.purchaseUriPrefix);
                content.put("redirectToPage", "True");
                content.put("issuer", issuer);
                content.put("scriptVersion", "Android-" + G.getVersionName());

                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-REQUESTED-WITH", "XMLHttpRequest");

                HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
                httpRequestBuilder.setContext(appContext)
                        .setUrl(serviceUrl)
                        .setTimeout(20)
                        .setMethod(Request.Method.POST)
                        .setContentType((byte) 1)
                        .setParams(content)
                        .setHeaders(headers)
                        .send(new RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject response, String rawResponse) {
                                // Unlike the other online methods, the dialog is dismissed on
                                // entry, before logging or parsing, so the success branch below
                                // has no dismiss of its own.
                                getWaitDialog().dismiss();
                                logMessage("", "online film purchase response: " + rawResponse, debugLogging);
                                try {
                                    JSONObject responseObj = new JSONObject(rawResponse);
                                    String status = responseObj.has("status") ? responseObj.getString("status") : "";
                                    if (status.equals("Success")) {
                                        String url = responseObj.getJSONObject("paymentInfo").optString("url");
                                        setOrderHash(responseObj.optString("orderHash"));
                                        Uri uriUrl = Uri.parse(url);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        topActivity.startActivity(intent);
                                        G.sessionActive = true;
                                        prefsEditor.putInt("wait_time", waitTime);
                                        prefsEditor.apply();
                                    } else {
                                        getWaitDialog().dismiss();
                                        String error = responseObj.getString("errorMessage");
                                        Toast.makeText(topActivity, error, Toast.LENGTH_LONG).show();
                                        logMessage("", "online film purchase error: " + error, debugLogging);
                                    }
                                } catch (Exception e) {
                                    getWaitDialog().dismiss();
                                    Toast.makeText(topActivity, resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                                    logException("", "online film purchase exception: ", e, debugLogging);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String rawResponse) {
                                getWaitDialog().dismiss();
                                Toast.makeText(topActivity, resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                                logMessage("", "online film purchase failure: " + rawResponse, debugLogging);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
            } else {
                Toast.makeText(topActivity, resources.getString(R.string.no_internet_access) + "\n" + resources.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Builds a fresh dialog on each call and stores it in the shared static field, replacing
         * the reference held before.
         */
        private void showWaitDialog() {
            // Bound to topActivity, so a current activity is needed; requestWindowFeature must
            // come before setContentView, which fixes the order of the calls below.
            setWaitDialog(new Dialog(topActivity));
            getWaitDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Neither the back key nor a touch outside closes it, so only the dismiss calls in the
            // callbacks remove it.
            getWaitDialog().setCancelable(false);
            getWaitDialog().setCanceledOnTouchOutside(false);
            getWaitDialog().setContentView(R.layout.dialog_wait);
            getWaitDialog().show();
        }
    }

    /**
     * Network purchases that return into the app: each method posts with paymentDetails True and
     * secondOutputType json, and every Success reply goes to handlePurchaseResponse, which opens
     * ResultsActivity with the gateway token rather than an external page.
     */
    public static class InAppPurchase {
        /**
         * Same preference file and key as OnlinePurchase and UssdPurchase, so all three classes
         * write one shared wait_time value.
         */
        SharedPreferences prefs = G.appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        int waitTime = 1200000;

        /**
         * Bill payment for the in-app route. billId and paymentId are sent as passed and only
         * cellphone is converted; operatingCellphone is a field the online bill flow does not
         * send.
         */
        public void payBill(final String billId,
                            final String paymentId,
                            final String cellphone,
                            final String email,
                            final String operatingCellphone) {
            if (G.isNetworkAvailable()) {
                showWaitDialog();
                String serviceUrl = G.getUrlScheme() + "://charge-service.example/services/v3/EasyCharge/bill";
                HashMap<String, String> content = new HashMap<>();
                content.put("billId", billId);
                content.put("paymentId", paymentId);
                content.put("cellphone", G.toEnglishDigits(cellphone));
                content.put("webserviceId", getWebserviceId());
                content.put("email", email);
                content.put("redirectUrl", G.purchaseUriPrefix);
                content.put("operatingCellphone", operatingCellphone);
                // The issuer is a fixed literal in all four in-app methods, where the online flows
                // take it from the caller.
                content.put("issuer", "ZalrodorInApp");
                content.put("firstOutputType", "json");
                content.put("secondOutputType", "json");
                content.put("redirectToPage", "True");
                // Only the in-app flows send this field; handlePurchaseResponse expects
                // paymentInfo.paymentGateway.authority in the reply and falls to the generic error
                // when paymentGateway is missing.
                content.put("paymentDetails", "True");
                content.put("scriptVersion", "Android-" + G.getVersionName());

                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-REQUESTED-WITH", "XMLHttpRequest");

                HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
                httpRequestBuilder.setContext(appContext)
                        .setUrl(serviceUrl)
                        .setTimeout(20)
                        .setMethod(Request.Method.POST)
                        .setContentType((byte) 1)
                        .setParams(content)
                        .setHeaders(headers)
                        .send(new RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject response, String rawResponse) {
                                // All four in-app methods send success to the one handler, so
                                // reply handling changes in one place; only onFailure is repeated
                                // per method.
                                handlePurchaseResponse(rawResponse);
                            }

                            @Override
                            public void onFailure(int errorCode, String rawResponse) {
                                getWaitDialog().dismiss();
                                Toast.makeText(topActivity, resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                                logMessage("", "in app bill purchase failure: " + rawResponse, debugLogging);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
            } else {
                Toast.makeText(topActivity, resources.getString(R.string.no_internet_access) + "\n" + resources.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Internet package for the in-app route; differs from payOnlineInternetPackage by
         * operatingCellphone, the fixed issuer and the in-app output fields, and passes isTarabord
         * through the same way.
         */
        public void payInternetPackage(final String packageId,
                                       final String cellphone,
                                       final String email,
                                       final String operatingCellphone,
                                       final String isTarabord) {
            if (G.isNetworkAvailable()) {
                showWaitDialog();
                String serviceUrl = G.getUrlScheme() + "://charge-service.example/services/v3/EasyCharge/internetRecharge";
                HashMap<String, String> content = new HashMap<>();
                content.put("packageId", packageId);
                content.put("cellphone", G.toEnglishDigits(cellphone));
                content.put("webserviceId", getWebserviceId());
                content.put("email", email);
                content.put("redirectUrl", G.purchaseUriPrefix);
                content.put("operatingCellphone", operatingCellphone);
                content.put("issuer", "ZalrodorInApp");
                content.put("isTarabord", isTarabord);
                content.put("firstOutputType", "json");
                content.put("secondOutputType", "json");
                content.put("redirectToPage", "True");
                content.put("paymentDetails", "True");
                content.put("scriptVersion", "Android-" + G.getVersionName());

                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-REQUESTED-WITH", "XMLHttpRequest");

                HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
                httpRequestBuilder.setContext(appContext)
                        .setUrl(serviceUrl)
                        .setTimeout(20)
                        .setMethod(Request.Method.POST)
                        .setContentType((byte) 1)
                        .setParams(content)
                        .setHeaders(headers)
                        .send(new RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject response, String rawResponse) {
                                handlePurchaseResponse(rawResponse);
                            }

                            @Override
                            public void onFailure(int errorCode, String rawResponse) {
                                getWaitDialog().dismiss();
                                Toast.makeText(topActivity, resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                                logMessage("", "in app internet package purchase failure: " + rawResponse, debugLogging);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
            } else {
                Toast.makeText(topActivity, resources.getString(R.string.no_internet_access) + "\n" + resources.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Pin purchase for the in-app route. It puts the same fields as the other in-app methods
         * in a different order, which does not change the request.
         */
        public void buyPin(final String productId,
                           final String cellphone,
                           final String operatingCellphone,
                           final String email) {
            if (G.isNetworkAvailable()) {
                showWaitDialog();
                String serviceUrl = G.getUrlScheme() + "://charge-service.example/services/v3/EasyCharge/BuyProduct";
                HashMap<String, String> content = new HashMap<>();
                content.put("productId", productId);
                content.put("cellphone", G.toEnglishDigits(cellphone));
                content.put("webserviceId", getWebserviceId());
                content.put("email", email);
                content.put("redirectUrl", G.purchaseUriPrefix);
                content.put("firstOutputType", "json");
                content.put("redirectToPage", "True");
                content.put("scriptVersion", "Android-" + G.getVersionName());
                content.put("operatingCellphone", operatingCellphone);
                content.put("issuer", "ZalrodorInApp");
                content.put("secondOutputType", "json");
                content.put("paymentDetails", "True");

                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-REQUESTED-WITH", "XMLHttpRequest");

                HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
                httpRequestBuilder.setContext(appContext)
                        .setUrl(serviceUrl)
                        .setTimeout(20)
                        .setMethod(Request.Method.POST)
                        .setContentType((byte) 1)
                        .setParams(content)
                        .setHeaders(headers)
                        .send(new RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject response, String rawResponse) {
                                handlePurchaseResponse(rawResponse);
                            }

                            @Override
                            public void onFailure(int errorCode, String rawResponse) {
                                getWaitDialog().dismiss();
                                Toast.makeText(topActivity, resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                                logMessage("", "in app pin purchase failure: " + rawResponse, debugLogging);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
            } else {
                Toast.makeText(topActivity, resources.getString(R.string.no_internet_access) + "\n" + resources.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * In-app top-up. Unlike payOnlineTopup, the amount is cleaned before sending, so a caller
         * may pass a comma-grouped amount string.
         */
        public void topUp(final String type,
                          final String amount,
                          final String cellphone,
                          final String operatingCellphone,
                          final String email,
                          final String isTarabord) {
            if (G.isNetworkAvailable()) {
                showWaitDialog();
                String serviceUrl = G.getUrlScheme() + "://charge-service.example/services/v3/EasyCharge/topup";
                HashMap<String, String> content = new HashMap<>();
                content.put("type", type);
                // The empty-string prefix only forces a String result; an amount of 10,000 becomes
                // 10000 after the replace, before G.toEnglishDigits is applied. A null amount
                // throws NullPointerException from replace after showWaitDialog has run.
                content.put("amount", "" + G.toEnglishDigits(amount.replace(",", "")));
                content.put("cellphone", G.toEnglishDigits(cellphone));
                content.put("operatingCellphone", operatingCellphone);
                content.put("email", email);
                content.put("webserviceId", getWebserviceId());
                content.put("redirectUrl", G.purchaseUriPrefix);
                content.put("issuer", "ZalrodorInApp");
                content.put("isTarabord", isTarabord);
                content.put("firstOutputType", "json");
                content.put("secondOutputType", "json");
                content.put("redirectToPage", "True");
                content.put("paymentDetails", "True");
                content.put("scriptVersion", "Android-" + G.getVersionName());

                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-REQUESTED-WITH", "XMLHttpRequest");

                HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
                httpRequestBuilder.setContext(appContext)
                        .setUrl(serviceUrl)
                        .setTimeout(20)
                        .setMethod(Request.Method.POST)
                        .setContentType((byte) 1)
                        .setParams(content)
                        .setHeaders(headers)
                        .send(new RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject response, String rawResponse) {
                                handlePurchaseResponse(rawResponse);
                            }

                            @Override
                            public void onFailure(int errorCode, String rawResponse) {
                                getWaitDialog().dismiss();
                                Toast.makeText(topActivity, resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                                logMessage("", "in app topup purchase failure: " + rawResponse, debugLogging);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
            } else {
                Toast.makeText(topActivity, resources.getString(R.string.no_internet_access) + "\n" + resources.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Same steps as OnlinePurchase.showWaitDialog and writes the same shared field, so a
         * dialog opened by one class can be dismissed by the other class's callbacks.
         */
        private void showWaitDialog() {
            setWaitDialog(new Dialog(topActivity));
            getWaitDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWaitDialog().setCancelable(false);
            getWaitDialog().setCanceledOnTouchOutside(false);
            getWaitDialog().setContentView(R.layout.dialog_wait);
            getWaitDialog().show();
        }

        /**
         * Shared success handler for every in-app method. It dismisses the dialog once on entry,
         * so no branch dismisses again; on a Success reply it launches ResultsActivity with the
         * gateway authority as Token and the stored order hash, and on any other status it shows
         * the server errorMessage.
         */
        private void handlePurchaseResponse(String rawResponse) {
            logMessage("", "in app purchase response" + rawResponse, debugLogging);
            getWaitDialog().dismiss();
            try {
                JSONObject responseObj = new JSONObject(rawResponse);
                String status = responseObj.has("status") ? responseObj.getString("status") : "";
                if (status.equals("Success")) {
                    String url = responseObj.getJSONObject("paymentInfo").optString("url");
                    setOrderHash(responseObj.optString("orderHash"));
                    Uri uriUrl = Uri.parse(url);
                    // Reads paymentInfo.paymentGateway.authority; getJSONObject throws if either
                    // object level is missing, while a missing authority gives an empty Token
                    // extra.
                    String token = responseObj.getJSONObject("paymentInfo").getJSONObject("paymentGateway").optString("authority");
                    // The reply stays inside the app here: an explicit intent to ResultsActivity,
                    // started from topActivity.
                    Intent intent = new Intent(topActivity, ResultsActivity.class);
                    intent.putExtra("Token", token);
                    // Reads back the hash stored just above, so ResultsActivity receives the same
                    // value that the shared field holds.
                    intent.putExtra("OrderHash", getOrderHash());
                    G.sessionActive = false;
                    // Queued before startActivity, so the preference write is already under way
                    // when ResultsActivity starts.
                    prefsEditor.putInt("wait_time", waitTime);
                    prefsEditor.apply();
                    topActivity.startActivity(intent);
                } else {
                    String error = responseObj.getString("errorMessage");
                    Toast.makeText(topActivity, error, Toast.LENGTH_LONG).show();
                    logMessage("", "in app purchase error: " + error, debugLogging);
                }
            } catch (Exception e) {
                // No dismiss is needed here because the dialog closed on entry; failures in
                // parsing or in starting ResultsActivity show only app_error.
                Toast.makeText(topActivity, resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                logException("", "in app purchase exception: ", e, debugLogging);
            }
        }
    }

    /**
     * Purchases by USSD: each method builds a digit string locally, writes wait_time, and hands
     * the string to dialOrRequestPermission, which dials it when CALL_PHONE and RECEIVE_SMS are
     * both granted and otherwise shows an explanation and opens PermissionsResultActivity. No
     * network request or wait dialog is involved.
     */
    public static class UssdPurchase {
        SharedPreferences prefs = G.appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        int waitTime = 1200000;

        /**
         * Bill payment by USSD. amount is used only for the ceiling check and as the chargerId
         * passed on; it is not part of the dial string.
         */
        public void purchaseBillUssd(String billId,
                                     String paymentId,
                                     int amount) {
            // Set false before any check, so even a refused amount leaves the flag false.
            G.sessionActive = false;
            // 200000 itself is allowed; 200001 shows the prevent_ussd_high_purchase toast, and
            // nothing is dialed or stored.
            if (amount <= 200000) {
                // Layout: USSD prefix, six-digit numeric id, service digit 3, billId left-padded
                // with zeros to 13 digits, paymentId padded to 13, seven zeros, then *1 and the #
                // encoded as %23 so the tel: URI does not read it as a fragment. With billId 12345
                // the bill part is eight zeros followed by 12345; an id longer than 13 gets a
                // negative count and is kept whole, which lengthens the code.
                String ussd = G.getUssdPrefix() + getNumericId() + "3" +
                        padLeft(G.toEnglishDigits(billId), 13 - G.toEnglishDigits(billId).length()) +
                        padLeft(G.toEnglishDigits(paymentId), 13 - G.toEnglishDigits(paymentId).length()) +
                        padLeft("", 7) + "*1" + Uri.encode("#");
                logMessage("", "bill ussd: ", debugLogging);
                // wait_time is written before dialing in every USSD method, whether or not the
                // permissions turn out to be granted.
                prefsEditor.putInt("wait_time", waitTime);
                prefsEditor.apply();
                // The arguments are reused for the result screen: billId goes in as operator,
                // paymentId as cellphone, an empty amount string, and the int amount as chargerId.
                dialOrRequestPermission("bill", ussd, billId, paymentId, "", amount);
            } else {
                Toast.makeText(topActivity, resources.getString(R.string.prevent_ussd_high_purchase), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Internet package by USSD. amount arrives as a String and is checked through
         * G.toLongDigits against the same 200000 ceiling as bills.
         */
        public void purchaseInternetUssd(String packageId,
                                         String cellphone,
                                         String amount) {
            G.sessionActive = false;
            // Converted before the leading-zero test below, so that test sees the converted text.
            cellphone = G.toEnglishDigits(cellphone);
            // Exactly 200000 passes; the else branch shows the same refusal as purchaseBillUssd,
            // passing the resource id directly to the toast.
            if (G.toLongDigits(amount) <= 200000L) {
                String cellNo;
                // Only one leading 0 is dropped: 0123 becomes 123, while 123 stays as it is.
                if (cellphone.startsWith("0")) {
                    cellNo = cellphone.substring(1);
                } else {
                    cellNo = cellphone;
                }
                // Service digit "4", the package id zero-padded to four digits, the cellphone
                // without its leading zero, nineteen zeros, then "*1" and an encoded "#".
                String ussd = G.getUssdPrefix() + getNumericId() + "4" +
                        padLeft(G.toEnglishDigits(packageId), 4 - G.toEnglishDigits(packageId).length()) +
                        cellNo + padLeft("", 19) + "*1" + Uri.encode("#");
                // Unlike the other USSD methods, this log line includes the full code.
                logMessage("", "internet package ussd: " + ussd, debugLogging);
                prefsEditor.putInt("wait_time", waitTime);
                prefsEditor.apply();
                // packageId is passed as operator, the shortened cellNo as cellphone, the amount
                // string as amount, and chargerId is 0.
                dialOrRequestPermission("internetPackage", ussd, packageId, cellNo, amount, 0);
            } else {
                Toast.makeText(topActivity, R.string.prevent_ussd_high_purchase, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Pin purchase by USSD. Unlike the bill and internet methods, no amount ceiling is checked
         * here, so any amount is encoded.
         */
        public void purchasePinUssd(String cellphone,
                                    String operator,
                                    String amount) {
            G.sessionActive = false;
            cellphone = G.toEnglishDigits(cellphone);
            String cellNo;
            if (cellphone.startsWith("0")) {
                cellNo = cellphone.substring(1);
            } else {
                cellNo = cellphone;
            }
            // Layout: prefix, numeric id, service digit 2, the four-character operator code, the
            // amount padded to six digits, cellNo, thirteen zeros, then *1 and an encoded #. For
            // MTN and amount 20000 the middle reads 2000 then 020000; an unknown operator inserts
            // the literal text undefined, and an amount of seven or more digits is kept whole.
            String ussd = G.getUssdPrefix() + getNumericId() + "2"
                    + getOperatorCode(operator) +
                    padLeft("" + G.toLongDigits(amount), 6 - G.toLongDigits(amount).toString().length())
                    + G.toEnglishDigits(cellNo) + padLeft("", 13) +
                    "*1" + Uri.encode("#");
            logMessage("", "pin ussd: ", debugLogging);
            prefsEditor.putInt("wait_time", waitTime);
            prefsEditor.apply();
            // operator is passed unchanged, not its code, so the result screen receives names such
            // as MCI.
            dialOrRequestPermission("pin", ussd, operator, cellNo, amount, 0);
        }

        /**
         * Top-up by USSD; built like purchasePinUssd except for service digit 1 in place of 2, and
         * likewise with no amount ceiling.
         */
        public void purchaseTopupUssd(String cellphone,
                                      String operator,
                                      String amount) {
            G.sessionActive = false;
            cellphone = G.toEnglishDigits(cellphone);
            String cellNo;
            if (cellphone.startsWith("0")) {
                cellNo = cellphone.substring(1);
            } else {
                cellNo = cellphone;
            }
            // With operator TAL and amount 5000, the code after the numeric id continues 1, 4000,
            // 005000, then cellNo.
            String ussd = G.getUssdPrefix() + getNumericId() + "1"
                    + getOperatorCode(operator) +
                    padLeft("" + G.toLongDigits(amount), 6 - G.toLongDigits(amount).toString().length())
                    + G.toEnglishDigits(cellNo) + padLeft("", 13) +
                    "*1" + Uri.encode("#");
            logMessage("", "topup ussd: ", debugLogging);
            prefsEditor.putInt("wait_time", waitTime);
            prefsEditor.apply();
            // Same argument mapping as purchasePinUssd, differing only in the service name topup.
            dialOrRequestPermission("topup", ussd, operator, cellNo, amount, 0);
        }

        /**
         * Opens PermissionsResultActivity with the purchase details as extras; it is reached only
         * from the button in the permission dialog, so in that path nothing was dialed.
         */
        private void openResultScreen(String service,
                                      String operator,
                                      String cellphone,
                                      String amount,
                                      int chargerId) {
            // Built on appContext rather than an activity, which is why NEW_TASK is added: Android
            // requires that flag when starting an activity from a non-activity context.
            Intent resultsIntent = new Intent(appContext, PermissionsResultActivity.class);
            resultsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultsIntent.putExtra("service", service);
            // The int chargerId is stored under the key amount and the String amount under price;
            // code reading these extras has to use those keys and types.
            resultsIntent.putExtra("amount", chargerId);
            resultsIntent.putExtra("operator", operator);
            resultsIntent.putExtra("phoneNumber", cellphone);
            resultsIntent.putExtra("price", amount);
            appContext.startActivity(resultsIntent);
        }

        /**
         * Dials the code when both permissions are granted; otherwise it shows a dialog with
         * call_permission_description, whose button opens the result screen with the purchase
         * details.
         */
        private void dialOrRequestPermission(final String service,
                                             String ussdCode,
                                             final String operator,
                                             final String cellphone,
                                             final String amount,
                                             final int chargerId) {
            // check for permissions
            if ((ContextCompat.checkSelfPermission(topActivity,
                    android.Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED)
                    &&
                    (ContextCompat.checkSelfPermission(topActivity,
                            android.Manifest.permission.RECEIVE_SMS)
                            == PackageManager.PERMISSION_GRANTED)) {
                // ACTION_CALL dials at once with no confirmation step and needs CALL_PHONE, which
                // is why that permission is checked first; the # was already encoded by the
                // callers.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCode));
                // Request code 1 identifies this call in the onActivityResult of topActivity.
                topActivity.startActivityForResult(callIntent, 1);
            } else {
                String message = resources.getString(R.string.call_permission_description);
                DialogBuilder dialogBuilder = new DialogBuilder(topActivity, appContext)
                        .setDialogType("simpleDialog")
                        .setTitle(resources.getString(R.string.attention));
                dialogBuilder.setShowShareButton(false);
                dialogBuilder.setSimpleContent("", message);
                // Inflated with a null parent, and the button is looked up before the view goes to
                // the builder, so the listener can be attached after show.
                LinearLayout viewUnderStand = (LinearLayout) layoutInflater.inflate(R.layout.view_understand, null);
                Button btnUnderStand = (Button) viewUnderStand.findViewById(R.id.btnUnderstand);
                dialogBuilder.setExtraView(viewUnderStand);
                // Kept final so the click listener can dismiss this exact dialog.
                final Dialog permissionDialog = dialogBuilder.show();

                btnUnderStand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissed before the result screen opens, so the dialog does not stay
                        // over the activity.
                        permissionDialog.dismiss();
                        openResultScreen(service, operator, cellphone, amount, chargerId);
                    }
                });
            }
        }

        /**
         * Prepends n zeros to s, so padLeft("7", 3) gives 0007; callers pass the target width
         * minus the length, and a zero or negative n returns s unchanged rather than cutting it.
         */
        private String padLeft(String s, int n) {
            for (int i = 0; i < n; i++) {
                s = "0" + s;
            }
            return s;
        }

        /**
         * Builds the six-digit id block from the NumericId resource on each call: 42 becomes
         * 000042, and a value longer than six digits is kept whole.
         */
        private String getNumericId() {
            String numericId = G.resources.getString(R.string.NumericId);
            return padLeft(numericId, 6 - numericId.length());
        }

        /**
         * Maps the operator name to the four-character code placed in the USSD string; matching is
         * exact and case-sensitive, so mci falls to the default.
         */
        private String getOperatorCode(String operator) {
            // A switch on a String throws NullPointerException when operator is null.
            switch (operator) {
                case "MCI":
                    return "1000";
                case "TAL":
                    return "4000";
                case "RTL":
                    return "3000";
                case "RTL!":
                    return "3100";
                case "MTN":
                    return "2000";
                case "MTN!":
                    return "2100";
                case "MTN#":
                    return "2200";
                case "WiMax":
                    return "2300";
                // The default returns the word undefined, which the callers put into the USSD
                // string as it is.
                default:
                    return "undefined";
            }
        }
    }
}
