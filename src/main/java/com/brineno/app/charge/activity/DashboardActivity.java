/*
 * Wires each dashboard button to its screen, then acts on the extras the screen was launched with.
 * A splash origin calls closeApp, a "ticket_id" opens that ticket's chat, and a "json" purchase
 * result is shown in the purchase dialog. These checks are independent, so one launch can trigger
 * several of them.
 */
package com.brineno.app.charge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brineno.app.charge.G;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.PurchaseActivity;
import app.dortaro.AppLog;

import ir.farasan.app.R;

/** Main screen: a button per service, and the extras its starters put (Exit, ticket_id, a purchase result, previous_activity). */
public class DashboardActivity extends PurchaseActivity {
    /**
     * BUTTONS and SCREENS are paired by index, so both arrays must keep the same length and order.
     * For example, btnSettings, the twelfth entry, opens UserInfoActivity.
     */
    private static final int[] BUTTONS = {R.id.btnTopUp, R.id.btnPin, R.id.btnInternetPackage, R.id.btnBill,
            R.id.btnOperators, R.id.btnOtherProducts, R.id.btnReports, R.id.btnNews, R.id.btnSupport,
            R.id.btnRules, R.id.btnAboutUs, R.id.btnSettings};
    private static final Class<?>[] SCREENS = {TopUpActivity.class, PinActivity.class, InternetPackageActivity.class,
            BillActivity.class, OperatorsActivity.class, OtherProductsActivity.class, ReportsActivity.class,
            NewsActivity.class, SupportActivity.class, RulesActivity.class, AboutUsActivity.class, UserInfoActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // showExitDialog starts this screen with CLEAR_TOP and "Exit", so closing it closes the app.
        if (extras != null && extras.getBoolean("Exit")) {
            // The return skips setContentView, so nothing is drawn before the activities close.
            finishAffinity();
            return;
        }
        setContentView(R.layout.activity_dashboard);
        setupActionBar();
        for (int i = 0; i < BUTTONS.length; i++) {
            final Class<?> screen = SCREENS[i];
            findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.sessionActive = false;
                    startActivity(new Intent(DashboardActivity.this, screen));
                }
            });
        }
        if (extras == null)
            return;
        // Execution continues after closeApp, so the ticket and purchase checks below still run.
        if ("splash".equals(extras.getString("previous_activity")))
            closeApp();
        if (extras.getString("ticket_id") != null) {
            Intent messengerIntent = new Intent(this, MessengerActivity.class);
            messengerIntent.putExtra("ticket_id", extras.getString("ticket_id"));
            messengerIntent.putExtra("ticket_status", "");
            messengerIntent.putExtra("message", "");
            startActivity(messengerIntent);
        }
        if (extras.getString("json") != null) {
            // A purchase result forwarded by the splash (an SMS receipt): shown and saved here.
            G.pendingIntent = null;
            G.topActivity = this;
            // table_name must be present whenever json is. Otherwise tableName.equals throws a
            // NullPointerException, which the JSONException catch does not handle.
            String tableName = extras.getString("table_name");
            try {
                // The sixth argument is true only for "pin" and "topup" results.
                showPurchaseDialog(this, new JSONObject(extras.getString("json")), tableName,
                        extras.getString("purchase_kind"), true,
                        tableName.equals("pin") || tableName.equals("topup"), false);
            } catch (JSONException e) {
                AppLog.logException("", "dashboard purchase json exception: ", e, G.debugLogging);
            }
        }
    }
}
