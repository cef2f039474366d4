/*
 * Shows one tappable entry per report, and each entry opens a list screen for one kind of
 * purchase. onCreate sets up the title bar, then loadReportItems chooses the report names and
 * passes them to setupReportLayouts, which shows and wires the matching layouts. A tap reaches
 * openReportList, which fills the list screen's extras according to the tapped view's id. Below
 * Android Q, if storage write permission is not granted, the report scroll is hidden and an
 * access-denied panel leads to the permission screen.
 */
package com.brineno.app.charge.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.brineno.app.charge.G;

import ir.farasan.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.PurchaseActivity;

import app.dortaro.DialogBuilder;
import app.dortaro.AppLog;

import app.data.AppHelper;

public class ReportsActivity extends PurchaseActivity {
    /**
     * These three views are looked up in onCreate before showAccessDenied can run, and that method
     * uses all of them.
     */
    private Button allowAccessButton;
    private LinearLayout accessDeniedLayout;
    private ScrollView reportsScroll;

    /**
     * Replaces the report scroll with the access-denied panel and arms its button. The button
     * opens a simple dialog with an explanation and an understand button as its extra view, and
     * that inner button leads to the permission screen.
     */
    private void showAccessDenied() {
        reportsScroll.setVisibility(View.GONE);
        accessDeniedLayout.setVisibility(View.VISIBLE);

        allowAccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogBuilder dialogBuilder = new DialogBuilder(ReportsActivity.this, getApplicationContext())
                        .setDialogType("simpleDialog")
                        .setTitle(getString(R.string.attention));

                dialogBuilder.setShowShareButton(false);
                dialogBuilder.setSimpleContent("", getString(R.string.access_attention));

                LinearLayout understandLayout = (LinearLayout) G.layoutInflater.inflate(R.layout.view_understand,null);
                Button understandBtn = (Button) understandLayout.findViewById(R.id.btnUnderstand);

                dialogBuilder.setExtraView(understandLayout);
                // The shown dialog is kept in a local so the understand button's handler can
                // dismiss it.
                Dialog dialog = dialogBuilder.show();

                understandBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed before the permission screen starts, so it is
                        // already gone when this screen comes back.
                        dialog.dismiss();
                        openStoragePermission();
                    }
                });
            }
        });
    }

    /**
     * Parses the saved "data" text from share_preferences when it is non-empty, otherwise the
     * bundled asset text, and reads its "reportItems" array in order. An empty array or a
     * JSONException falls back to a fixed list of seven names, so setupReportLayouts never gets an
     * empty list from this path.
     */
    private void loadReportItems() {
        String[] reportItems;
        try {
            SharedPreferences preferences = getSharedPreferences("share_preferences", MODE_PRIVATE);
            String jsonData = preferences.getString("data", "");
            // The asset is read even when saved data exists; only the empty-string check decides
            // which text gets parsed.
            String rawJson = G.readAssetText("assumptions/applicationInitializeDataNew.json");

            JSONObject dataObject = jsonData.equals("") ? new JSONObject(rawJson) : new JSONObject(jsonData);
            JSONArray items = dataObject.getJSONArray("reportItems");

            if (items.length() > 0) {
                reportItems = new String[items.length()];

                for (int index = 0; index < items.length(); index++) {
                    reportItems[index] = items.getString(index);
                }
            } else {
                // Each name becomes a layout id once the "lay" prefix is added, e.g. "Bill" maps
                // to layBill.
                reportItems = new String[]{"Topup", "ChargeCard", "InternetPackage", "Bill", "GiftCard", "Antivirus", "Film"};
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            AppLog.logException("", "report content dictionary  exception: ", exception, G.debugLogging);
            reportItems = new String[]{"Topup", "ChargeCard", "InternetPackage", "Bill", "GiftCard", "Antivirus", "Film"};
        }

        setupReportLayouts(reportItems);
    }

    /**
     * Builds the intent on the application context with FLAG_ACTIVITY_NEW_TASK, and its two extras
     * ask the permission screen for the simple storage permission flow.
     */
    private void openStoragePermission() {
        Intent intent = new Intent(G.appContext, PermissionsResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("service", "simple_permission");
        intent.putExtra("operator", "storage_permission");
        startActivity(intent);
    }

    /**
     * Vibrates for 30 ms, then sets four extras for the list screen from the tapped id:
     * table_name, dao_table_name, a quoted where pattern and report_name as the title. Charge
     * cards, gift cards and antivirus all use table pin and differ only in the store name and the
     * prefix pattern. For example, layGiftCard sends pin, giftcard and 'GC%'.
     */
    private void openReportList(int viewId) {
        ((Vibrator) G.appContext.getSystemService(G.appContext.VIBRATOR_SERVICE)).vibrate(30);

        Intent intent = new Intent(ReportsActivity.this, ListActivity.class);

        if (viewId == R.id.layTopup) {
            intent.putExtra("table_name", "topup");
            intent.putExtra("dao_table_name", "topup");
            intent.putExtra("where", "");
            intent.putExtra("report_name", G.resources.getString(R.string.charge_topup_report));
        }

        if (viewId == R.id.layChargeCard) {
            intent.putExtra("table_name", "pin");
            intent.putExtra("dao_table_name", "pin");
            intent.putExtra("where", "'CC%'");
            intent.putExtra("report_name", G.resources.getString(R.string.charge_pin_report));
        }

        if (viewId == R.id.layBill) {
            intent.putExtra("table_name", "bill");
            intent.putExtra("dao_table_name", "bill");
            intent.putExtra("where", "");
            intent.putExtra("report_name", G.resources.getString(R.string.pay_bill_report));
        }

        if (viewId == R.id.layGiftCard) {
            intent.putExtra("table_name", "pin");
            intent.putExtra("dao_table_name", "giftcard");
            intent.putExtra("where", "'GC%'");
            intent.putExtra("report_name", G.resources.getString(R.string.gift_card_report));
        }

        if (viewId == R.id.layAntivirus) {
            intent.putExtra("table_name", "pin");
            intent.putExtra("dao_table_name", "antivirus");
            intent.putExtra("where", "'AN%'");
            intent.putExtra("report_name", G.resources.getString(R.string.antivirus_report));
        }

        if (viewId == R.id.layInternetPackage) {
            intent.putExtra("table_name", "internet_package");
            intent.putExtra("dao_table_name", "internet_package");
            intent.putExtra("where", "");
            intent.putExtra("report_name", G.resources.getString(R.string.internet_package_report));
        }

        // Only the film entry depends on login, and its table extras are empty. Every other id
        // leaves isLoggedIn true. An id that matches no branch still starts ListActivity, but with
        // no extras.
        boolean isLoggedIn = true;
        if (viewId == R.id.layFilm) {
            intent.putExtra("table_name", "");
            intent.putExtra("dao_table_name", "");
            intent.putExtra("where", "");
            intent.putExtra("report_name", G.resources.getString(R.string.film_report));
            isLoggedIn = G.appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE).getBoolean("is_login", false);
        }

        if (isLoggedIn) {
            startActivity(intent);
        } else {
            // When the film report is tapped without a saved login, a long toast shows and no
            // screen opens.
            Toast.makeText(G.appContext, G.resources.getString(R.string.need_login), Toast.LENGTH_LONG).show();
        }

        // sessionActive is cleared whether or not the list screen was started.
        G.sessionActive = false;
    }

    /**
     * getIdentifier returns 0 for a name with no matching "lay" id in this package, so unknown
     * names are skipped. Each found layout is made visible and passes its own id to openReportList
     * on click. A repeated name only replaces the listener on the same layout.
     */
    private void setupReportLayouts(String[] reportItems) {
        for (String item : reportItems) {
            int layoutId = getResources().getIdentifier("lay" + item, "id", getPackageName());
            if (layoutId > 0) {
                LinearLayout layout = (LinearLayout) findViewById(layoutId);
                layout.setVisibility(View.VISIBLE);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openReportList(v.getId());
                    }
                });
            }
        }
    }

    /**
     * Clears sessionActive when the user leaves by back, the same as a tap on the logo.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        G.sessionActive = false;
        finish();
    }

    /**
     * The disabled flag shows the exit dialog with its saved message, but the rest of the screen
     * is still built after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        PurchaseActivity.setupActionBar();
        closeApp();

        AppHelper.showNewsDialog(G.appContext, this, getIntent());

        SharedPreferences preferences = G.appContext.getSharedPreferences("disable_preferences", MODE_PRIVATE);
        if (preferences.getBoolean("disable", false)) {
            showExitDialog(preferences.getString("error_message", ""));
        }

        logoText.setText(G.appContext.getString(R.string.reports));
        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);

        // A tap on the logo vibrates for 30 ms, clears sessionActive and closes the screen.
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Vibrator) G.appContext.getSystemService(G.appContext.VIBRATOR_SERVICE)).vibrate(30);
                G.sessionActive = false;
                finish();
            }
        });

        // loadReportItems does not use the access views, so it can run before they are looked up.
        loadReportItems();

        accessDeniedLayout = (LinearLayout) findViewById(R.id.layAccessDenied);
        reportsScroll = (ScrollView) findViewById(R.id.scrollReports);
        allowAccessButton = (Button) findViewById(R.id.btnAllowAccess);

        // Write permission is checked only below Android Q. From Q on, the reports scroll stays
        // visible and the denied panel is never shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (G.appContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                showAccessDenied();
            }
        }
    }
}
