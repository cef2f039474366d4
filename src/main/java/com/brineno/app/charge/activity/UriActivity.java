/*
 * Receives a deep link. For links that start with the schemaPrefix string plus
 * "://purchase/?data=", it decodes the base64 "data" query value into a purchase-result JSON. It
 * forwards the status to DialogActivity, together with either the JSON, a purchase kind and a
 * table name, or an error message, then finishes. Any other link is only logged. An exception at
 * any step is logged and nothing is shown.
 */
package com.brineno.app.charge.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.brineno.app.charge.G;

import ir.farasan.app.R;

import org.json.JSONObject;

import app.dortaro.AppLog;

public class UriActivity extends Activity {

    /**
     * Set in onCreate and read by handlePurchaseUri, so it must be set before that call.
     */
    Uri uri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A launch with no data makes uri null; the toString call below then throws and the
            // exception is only logged.
            uri = this.getIntent().getData();
            AppLog.logMessage("", "uri: " + uri, G.debugLogging);
            String schemaPurchaseUrl = getString(R.string.schemaPrefix) + "://purchase/?data=";
            if (uri.toString().startsWith(schemaPurchaseUrl)) {
                handlePurchaseUri();
            } else {
                AppLog.logMessage("", "uri not matched !", G.debugLogging);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logMessage("", "uri exception: " + e.getMessage(), G.debugLogging);
        }
    }

    private void handlePurchaseUri() {
        try {
            String uriParam = uri.getQueryParameter("data");
            //check => decode from base64
            if (uriParam.endsWith("=")) {
                // Keeps only the text before the first "=", which strips trailing base64 padding:
                // "abcd==" becomes "abcd".
                uriParam = uriParam.split("=")[0];
            }
            byte[] data64 = Base64.decode(uriParam, Base64.DEFAULT);
            String jsonStr64 = new String(data64, "UTF-8");
            JSONObject jSONObject = new JSONObject(jsonStr64);
            AppLog.logMessage("", "handle base 64 purchase json: " + jSONObject, G.debugLogging);
            // Either "status" or "Status" is accepted; when neither is present the value stays ""
            // and the error path is taken.
            String pinStatus = "";
            if (jSONObject.has("status")) {
                pinStatus = jSONObject.optString("status");
            } else if (jSONObject.has("Status")) {
                pinStatus = jSONObject.optString("Status");
            }

            // Falls back to products.type when "Type" is absent; a "products" value that is not an
            // object throws and is caught below.
            String type = jSONObject.optString("Type", "unknown");
            if (type.equals("unknown") && jSONObject.has("products")) {
                type = jSONObject.getJSONObject("products").getString("type");
            }
            String errMessage = jSONObject.optString("errorMessage", "unknown");
            Intent dialogIntent = new Intent(this, DialogActivity.class);
            dialogIntent.putExtra("status", pinStatus);
            if (pinStatus.equals("Success")) {
                AppLog.logMessage("", "type uri: " + type, G.debugLogging);
                String tableName;
                String purchaseKind;
                //check => pin type
                String[] types = type.split("[-]");
                //now support single type only
                purchaseKind = types[0];
                AppLog.logMessage("", "productType uri: " + purchaseKind, G.debugLogging);

                if (purchaseKind.contains("CC")) {
                    tableName = "pin";
                    purchaseKind = "Pin";
                } else if (purchaseKind.contains("AN")) {
                    tableName = "antivirus";
                    purchaseKind = "Pin";
                } else if (purchaseKind.contains("GC")) {
                    tableName = "giftcard";
                    purchaseKind = "Pin";
                } else if (purchaseKind.contains("IN")) {
                    // Here the kind is left as it is, so "IN" becomes "IN-Online" with table
                    // "internet_package".
                    tableName = "internet_package";

                } else {
                    // Unmatched kinds become their own table name, lowercased below: "Bill" gives
                    // table "bill" and purchase kind "Bill-Online".
                    tableName = purchaseKind;
                }

                AppLog.logMessage("", "json: " + jSONObject, G.debugLogging);
                dialogIntent.putExtra("json", jSONObject.toString());
                dialogIntent.putExtra("purchase_kind", purchaseKind + "-Online");
                dialogIntent.putExtra("table_name", tableName.toLowerCase());


            } else {
                dialogIntent.putExtra("error_message", errMessage);
            }
            //show dialog
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dialogIntent);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLog.logException("", "uri exception: ", ex, G.debugLogging);
        }
    }
}
