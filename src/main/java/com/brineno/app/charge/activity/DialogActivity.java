/*
 * Shows the result of an online purchase passed in the launching intent's extras. When "status" is
 * "Success" it shows the purchase dialog; otherwise it shows an error dialog with "error_message",
 * which is empty when absent. The activity finishes when that dialog is dismissed, or at once if
 * the result's JSON cannot be parsed.
 */
package com.brineno.app.charge.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brineno.app.charge.G;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.PurchaseActivity;
import app.dortaro.AppLog;
import app.dortaro.DialogBuilder;

/** Shows an online purchase's result (saved with it) or its error message, and closes with the dialog. */
public class DialogActivity extends PurchaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result may come from a browser return with no screen of the app open.
        G.topActivity = this;
        // extras must not be null, because the status read below dereferences it outside the
        // catch.
        Bundle extras = getIntent().getExtras();
        Dialog dialog;
        try {
            if ("Success".equals(extras.getString("status"))) {
                String tableName = extras.getString("table_name");
                dialog = showPurchaseDialog(this, new JSONObject(extras.getString("json")), tableName,
                        extras.getString("purchase_kind"), true,
                        tableName.equals("pin") || tableName.equals("topup"), false);
            } else {
                DialogBuilder dialogBuilder = new DialogBuilder(this, G.appContext).setDialogType("errorDialog");
                dialogBuilder.setShowShareButton(false);
                dialogBuilder.setErrorContent("", extras.getString("error_message", ""));
                dialog = dialogBuilder.show();
            }
        } catch (JSONException e) {
            AppLog.logException("", "purchase result exception: ", e, G.debugLogging);
            finish();
            return;
        }
        // Both branches leave a dialog here, so dismissing either one ends the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
    }
}
