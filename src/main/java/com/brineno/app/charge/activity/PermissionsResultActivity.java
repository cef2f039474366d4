/*
 * Requests runtime permissions on another screen's behalf and carries out the action that was
 * waiting on them. On each resume it copies the launch extras into fields and picks a request from
 * the "service" extra. The static helpers ask through `currentActivity`, so they only work after
 * `onResume` has set it. `onRequestPermissionsResult` maps each request code back to its
 * follow-up: setting up storage, placing a call to a `tel:` URI, or starting a USSD purchase.
 * Every branch shows an allowed or denied toast and then finishes the activity.
 */
package com.brineno.app.charge.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brineno.app.charge.G;

import ir.farasan.app.R;

import app.dortaro.PurchaseSession;

public class PermissionsResultActivity extends Activity {
    /**
     * Filled from the launch extras in `onResume`, and their meaning depends on the service:
     * `operator` holds the USSD string for request 100, "dial" or an operator for 103, the bill
     * type for "bill", and "storage_permission" as a recreate flag for 101.
     */
    private String service;
    private String operator;
    private String phoneNumber;
    private String price;
    private int amount;
    /**
     * The instance that the static request helpers ask from and that toasts are shown on; it stays
     * null until the first `onResume`.
     */
    private static Activity currentActivity;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled or interrupted request delivers empty arrays and counts as denied.
        if (permissions.length == 0) {
            Toast.makeText(currentActivity, G.resources.getString(R.string.access_denied), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        switch (requestCode) {
            // Storage only: once granted, storage is set up and tables are created before the
            // screen that asked is rebuilt.
            case 101: {
                if (ContextCompat.checkSelfPermission(G.appContext, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(currentActivity, G.resources.getString(R.string.access_allowed), Toast.LENGTH_SHORT).show();
                    G.initStorage(G.appContext);
                    G.createTables();

                    // Only callers that passed "storage_permission" as operator get
                    // `G.topActivity` recreated after storage is ready.
                    if (operator != null && operator.equals("storage_permission")) {
                        G.topActivity.recreate();
                    }
                } else {
                    Toast.makeText(currentActivity, G.resources.getString(R.string.access_denied), Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
            }
            // Call permission only; here `operator` carries the USSD code to dial, and the call is
            // started from `currentActivity` with request code 1.
            case 100: {
                if (ContextCompat.checkSelfPermission(G.appContext, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    String ussd = operator;
                    // An unescaped '#' starts a URI fragment and would cut the dialled string
                    // short, so it is encoded first; for example "*123#" becomes "tel:*123%23".
                    Uri uri = Uri.parse("tel:" + ussd.replace("#", Uri.encode("#")));
                    currentActivity.startActivityForResult(new Intent(Intent.ACTION_CALL, uri), 1);
                    Toast.makeText(currentActivity, G.resources.getString(R.string.access_allowed), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(currentActivity, G.resources.getString(R.string.access_denied), Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
            }
            // Needs both CALL_PHONE and RECEIVE_SMS granted; if either is refused, the denied
            // toast is shown and no action runs.
            case 103: {
                if (ContextCompat.checkSelfPermission(G.appContext, permissions[0]) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(G.appContext, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(currentActivity, G.resources.getString(R.string.access_allowed), Toast.LENGTH_SHORT).show();

                    // "dial" places a direct call to `phoneNumber`; any other operator value
                    // starts the USSD purchase chosen by service.
                    if (operator.equals("dial")) {
                        String ussd = phoneNumber;
                        Uri uri = Uri.parse("tel:" + ussd);
                        this.startActivity(new Intent(Intent.ACTION_CALL, uri));
                    } else {
                        executePendingCharge();
                    }
                } else {
                    Toast.makeText(currentActivity, G.resources.getString(R.string.access_denied), Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
            }
            // The pre-Q pair of storage and SMS; when both are granted, storage is set up as in
            // 101, but nothing is recreated.
            case 102: {
                if (ContextCompat.checkSelfPermission(G.appContext, permissions[0]) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(G.appContext, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(currentActivity, G.resources.getString(R.string.access_allowed), Toast.LENGTH_SHORT).show();
                    G.initStorage(G.appContext);
                    G.createTables();
                } else {
                    Toast.makeText(currentActivity, G.resources.getString(R.string.access_denied), Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
            }
            // The Q-and-later SMS-only request from `requestSmsPermissions`; it only reports the
            // outcome.
            case 104: {
                if (ContextCompat.checkSelfPermission(G.appContext, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(currentActivity, G.resources.getString(R.string.access_allowed), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(currentActivity, G.resources.getString(R.string.access_denied), Toast.LENGTH_SHORT).show();
                }
                finish();
            }
            break;
        }
    }

    /**
     * Each helper pairs a permission set with the request code that `onRequestPermissionsResult`
     * switches on.
     */
    public static void requestStoragePermission() {
        ActivityCompat.requestPermissions(currentActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                101);
    }

    public static void requestSmsPermissions() {
        // Below Android Q storage write access is requested together with SMS under code 102; from
        // Q on only RECEIVE_SMS is requested, under 104.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(currentActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_SMS},
                    102);
        } else {
            ActivityCompat.requestPermissions(currentActivity, new String[]{Manifest.permission.RECEIVE_SMS},
                    104);
        }
    }

    public static void requestCallPermission() {
        ActivityCompat.requestPermissions(currentActivity, new String[]{Manifest.permission.CALL_PHONE},
                100);
    }

    public static void requestCallAndSmsPermissions() {
        ActivityCompat.requestPermissions(currentActivity, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.RECEIVE_SMS},
                103);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set before any request so the result callback and its toasts refer to this instance.
        currentActivity = this;

        // Clears the session flag and stores "user_activity_mode" false and "wait_time" 120000 (2
        // × 60 × 1000) in the "user_identifier_variable" preferences.
        G.sessionActive = false;
        SharedPreferences.Editor editor = getSharedPreferences(
                "user_identifier_variable", Context.MODE_PRIVATE).edit();
        editor.putBoolean("user_activity_mode", false);
        editor.putInt("wait_time", 2 * 60 * 1000);
        editor.apply();

        // Without extras the fields are left as they are and no permission is requested.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            service = extras.getString("service");
            operator = extras.getString("operator");
            phoneNumber = extras.getString("phoneNumber");
            price = extras.getString("price");
            amount = extras.getInt("amount");

            // "operatorsServices" maps to code 100, "report" to 102 or 104, and
            // "simple_permission" to 101; any other service, such as "topup", "pin",
            // "internetPackage" or "bill", asks for call and SMS under 103.
            switch (service) {
                case "operatorsServices":
                    requestCallPermission();
                    break;
                case "report":
                    requestSmsPermissions();
                    break;
                case "simple_permission":
                    requestStoragePermission();
                    break;
                default:
                    requestCallAndSmsPermissions();
                    break;
            }
        }
    }

    /**
     * Passes the stored fields to the USSD purchase that matches the service; a service outside
     * the four cases does nothing.
     */
    private void executePendingCharge() {
        PurchaseSession.UssdPurchase ussd = new PurchaseSession.UssdPurchase();

        switch (service) {
            case "topup": {
                ussd.purchaseTopupUssd(phoneNumber, operator, price);
                break;
            }
            case "pin": {
                ussd.purchasePinUssd(phoneNumber, operator, price);
                break;
            }
            case "internetPackage": {
                String operator = this.operator;
                String packageCode = this.price;
                String phoneNumber = this.phoneNumber;
                // Argument order differs from topup and pin: operator first, then phone number,
                // with `price` holding the package code.
                ussd.purchaseInternetUssd(operator, phoneNumber, packageCode);
                break;
            }
            case "bill": {
                // For bills the fields are reused: `operator` is the bill type, `phoneNumber` the
                // bill id and `amount` the payment id.
                String billType = this.operator;
                String billId = this.phoneNumber;
                int paymentId = this.amount;
                ussd.purchaseBillUssd(billType, billId, paymentId);
                break;
            }
        }
    }
}
