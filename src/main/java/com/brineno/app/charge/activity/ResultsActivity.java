/*
 * Runs an online card payment through an external checkout client, then asks the server to verify
 * the order and forwards the outcome. onResume reads the Token and OrderHash extras and starts
 * checkout. The checkout result callback only records success in paymentSucceeded. When the
 * checkout service disconnects, that flag chooses between a failure toast that finishes the screen
 * and verifyPayment, which sends the server's answer on to DialogActivity.
 */
package com.brineno.app.charge.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.brineno.app.charge.G;

import ir.farasan.app.R;

import java.util.HashMap;

import org.json.JSONObject;

import network.RequestCallback;
import network.HttpRequestBuilder;

import app.payment3.PurchaseRequest;
import app.payment3.PaymentMethod;

import service.ServiceListener;
import service.ServiceStatus;

import task.PaymentCallback;
import task.PaymentResponse;

import app.payment.model.TransactionResult;

import app.dortaro.AppLog;

public class ResultsActivity extends Activity {
    private Dialog waitDialog;
    /**
     * Both values start empty and are replaced from the intent extras; Bundle.getString gives null
     * for a missing key.
     */
    private String paymentToken = "";
    private String orderHash = "";
    /**
     * Set only by the checkout result callback and read when the service disconnects. If no
     * successful result has arrived by then, the payment is handled as failed.
     */
    private boolean paymentSucceeded = false;

    /**
     * A non-cancelable, untitled dialog on G.topActivity blocks input while verification runs.
     * Both onFailure and onSuccess dismiss it.
     */
    private void showWaitDialog() {
        waitDialog = new Dialog(G.topActivity, R.style.BrineNoTranslucent);
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setContentView(R.layout.dialog_wait);
        waitDialog.show();
    }

    private void verifyPayment() {
        showWaitDialog();

        // The verify address ends with the order hash, so an empty or null hash changes the path
        // that is requested.
        String verifyUrl = G.getUrlScheme() + "://payments.example/services/v3/EasyCharge/verify/" + orderHash;

        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-REQUESTED-WITH", "XMLHttpRequest");

        new HttpRequestBuilder()
                .setContext(G.topActivity)
                .setUrl(verifyUrl)
                .setTimeout(20)
                .setMethod(1)
                .setRequestType((byte) 1)
                .setHeaders(headers)
                .send(new RequestCallback() {
                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                        waitDialog.dismiss();
                        AppLog.logMessage("", "pec failure: " + errorMessage, G.debugLogging);
                        Toast.makeText(G.topActivity, G.resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(JSONObject headerJson, String responseText) {
                        waitDialog.dismiss();
                        Log.i("LOG", "pec success: " + responseText);

                        try {
                            JSONObject resultJson = new JSONObject(responseText);
                            // Status is taken from "status" if present, then from "Status", else
                            // it is empty. Anything other than "Success", including empty, takes
                            // the error branch.
                            String status = resultJson.has("status") ? resultJson.optString("status") : resultJson.has("Status") ? resultJson.optString("Status") : "";
                            String type = resultJson.optString("Type", "unknown");

                            // When "Type" is missing, the type comes from products.type instead.
                            if (type.equals("unknown") && resultJson.has("products")) {
                                type = resultJson.getJSONObject("products").getString("type");
                            }

                            String errorMessage = resultJson.optString("errorMessage", "unknown");
                            // Lets a touch outside this activity's window finish it.
                            setFinishOnTouchOutside(true);

                            Intent intent = new Intent(ResultsActivity.this, DialogActivity.class);
                            intent.putExtra("status", status);

                            String purchaseKind = type;
                            // The part of the type before the first hyphen chooses the kind and
                            // table. For example, "GC-100" gives kind Pin and table giftcard. "AN"
                            // is checked before "GC", so a kind with both maps to antivirus. A
                            // kind containing "IN" maps to internet_package. Any other kind keeps
                            // its own name as the table in lower case, e.g. "Bill-5" gives bill.
                            if (status.equals("Success")) {
                                purchaseKind = type.split("[-]")[0];
                                String tableName = purchaseKind;

                                if (purchaseKind.contains("CC") || purchaseKind.contains("GC") || purchaseKind.contains("AN")) {
                                    tableName = purchaseKind.contains("AN") ? "antivirus" : purchaseKind.contains("GC") ? "giftcard" : "pin";
                                    purchaseKind = "Pin";
                                } else if (purchaseKind.contains("IN")) {
                                    tableName = "internet_package";
                                }

                                intent.putExtra("json", resultJson.toString());
                                // DialogActivity receives the kind with an "-Online" suffix, e.g.
                                // "Pin-Online".
                                intent.putExtra("purchase_kind", purchaseKind + "-Online");
                                intent.putExtra("table_name", tableName.toLowerCase());
                            } else {
                                intent.putExtra("error_message", errorMessage);
                            }

                            // DialogActivity is started for both success and error statuses. An
                            // exception while parsing shows the generic error toast instead.
                            startActivity(intent);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            AppLog.logException("", "pec exception: ", exception, G.debugLogging);
                            Toast.makeText(G.topActivity, G.resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * Builds the checkout client with the listener and starts checkout with the stored token and
     * the SHETAB method. Real handling waits for serviceDisconnected: setupFinished only logs, and
     * the result callback only sets the flag.
     */
    private void startZalrodorPayment() {
        ServiceListener paymentClientListener = new ServiceListener() {
            @Override
            public void setupFinished(ServiceStatus serviceStatus) {
                AppLog.logMessage("", "onClientSetupFinished", G.debugLogging);
            }

            @Override
            public void serviceDisconnected() {
                AppLog.logMessage("", "onClientServiceDisconnected", G.debugLogging);

                if (!paymentSucceeded) {
                    // Without a recorded success, a fixed toast is shown and this screen finishes
                    // without calling the server.
                    Toast.makeText(ResultsActivity.this, "پرداخت ناموفق بود.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    verifyPayment();
                }
            }
        };

        com.zalrodor.CheckoutClient.newBuilder(this)
                .e()
                .setListener(paymentClientListener)
                .build()
                .startCheckout(
                        PurchaseRequest.create()
                                .token(paymentToken)
                                .paymentMethod(PaymentMethod.SHETAB)
                                .build(),
                        new PaymentCallback<TransactionResult>() {
                            @Override
                            public void onResult(PaymentResponse<TransactionResult> response) {
                                if (response.isSuccess()) {
                                    paymentSucceeded = true;
                                } else {
                                    AppLog.logMessage("", "zalrodor unsuccess", G.debugLogging);
                                }
                            }
                        }
                );
    }

    /**
     * sessionActive is cleared on every resume. Checkout starts only when this activity is not yet
     * G.topActivity, so a later resume with this activity already recorded as top does not start a
     * second checkout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        G.sessionActive = false;

        if (G.topActivity != this) {
            G.topActivity = this;

            Bundle intentExtras = getIntent().getExtras();
            if (intentExtras != null) {
                paymentToken = intentExtras.getString("Token");
                orderHash = intentExtras.getString("OrderHash");
            }

            startZalrodorPayment();
        }
    }
}
