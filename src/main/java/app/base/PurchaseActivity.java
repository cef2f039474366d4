/*
 * Activity that updates session and idle state in shared preferences and globals at each lifecycle
 * step, and builds, records and shows the result dialog of a purchase. showPurchaseDialog is the
 * main path: it stores the raw response, flattens it into parallel key and value lists, and turns
 * the known keys into a labeled, localized details object. It can then save the purchase, show the
 * dialog, and wire its pin and download rows to CallClickListener and FilmDownloadClickListener.
 * Saving writes to a legacy table below Android 10 and, for successful responses, to a Room
 * database split by product type. The depth, keys, values, labels, response and resultJson fields
 * are shared across these calls, so flattening must come before building and saving.
 */
package app.base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.room.Room;

import com.bumptech.glide.Glide;
import com.brineno.app.charge.G;
import com.brineno.app.charge.OnClearFromRecentService;
import com.brineno.app.charge.activity.DashboardActivity;
import com.brineno.app.charge.customview.ChrButton;
import com.brineno.app.charge.roomHelper.ChrDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ir.farasan.app.R;

import app.dortaro.AppLog;
import app.dortaro.DialogBuilder;
import widget.PaymentHelperLayout;
import app.data2.Antivirus;
import app.data2.AntivirusDao;
import app.data2.Bill;
import app.data2.BillDao;
import app.data2.GiftCard;
import app.data2.GiftCardDao;
import app.data2.InternetPackage;
import app.data2.InternetPackageDao;
import app.data2.Pin;
import app.data2.PinDao;
import app.data2.TopUp;
import app.data2.TopUpDao;

public class PurchaseActivity extends AppCompatActivity {
    /**
     * Recursion depth of flattenJson. While it is 0, the next call starts fresh key and value
     * lists, so buildPurchaseDetails sets it back to 0 after each flatten.
     */
    private int depth = 0;
    private SharedPreferences preferences;
    public static ActionBar actionBar;
    /**
     * Views of the custom action bar, filled by setupActionBar and shared statically; they are
     * null until it runs.
     */
    public static TextView markAllText, unmarkAllText, deleteText,
            logoTimeText, logoText, closeText, backText;
    public static ImageView trashIcon, backIcon, drawerIcon, closeIcon;
    public static LinearLayout markLayout, trashLayout, logoLayout;
    /**
     * Parallel lists filled by flattenJson: keys.get(i) names values.get(i), and a key can appear
     * more than once when nested objects share a name.
     */
    private ArrayList<String> labels, keys;
    private ArrayList<Object> values;
    /**
     * Reused row for the legacy table; fillContentValues clears it before each fill.
     */
    private ContentValues contentValues = new ContentValues();
    /**
     * response holds the raw purchase result set by showPurchaseDialog and read by every Room save
     * method. resultJson collects the labeled details and is created once per activity instance.
     */
    private JSONObject response, resultJson = new JSONObject();
    /**
     * Incremented before each contact pick, so the first pick uses request code 1, the next 2, and
     * so on.
     */
    private int contactRequestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.activityStopped = false;
        startService(new Intent(getBaseContext(), OnClearFromRecentService.class));
        // Resets the idle settings: user_activity_mode off, wait_time 120000 ms (two minutes), and
        // no active section.
        preferences = getSharedPreferences("user_identifier_variable", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("user_activity_mode", false);
        editor.putInt("wait_time", 120000);
        editor.putString("activeSection", "");
        editor.apply();

        // Kept in a static field so the static setupActionBar can style it; it always holds the
        // bar of the most recently created instance.
        actionBar = getSupportActionBar();
    }

    @Override
    protected void onDestroy() {
        G.activityStopped = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean screenOn = powerManager.isScreenOn();

        // A delayed check is scheduled only when the app is already in the background, the screen
        // is off, or the stored wait_time exceeds 120000 ms.
        if (G.isAppInBackground(PurchaseActivity.this) || !screenOn
                || preferences.getInt("wait_time", 120000) > 120000) {
            // After wait_time ms the same conditions are checked again, this time against
            // G.topActivity. If any still holds, the guest token call runs with "exit" and
            // keepAppAlive is cleared. For example, if the screen goes off and is still off 120000
            // ms later, the exit path runs.
            G.mHandler.postDelayed(
                    new Runnable() {
                        public void run() {
                            if (G.isAppInBackground(G.topActivity)
                                    || !powerManager.isScreenOn()
                                    || PurchaseActivity.this.preferences.getInt("wait_time", 120000) > 120000) {
                                G.ensureGuestToken("exit", "");
                                G.keepAppAlive = false;
                            }
                        }
                    }, preferences.getInt("wait_time", 120000));
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this activity the top one, so helpers and listeners that use G.topActivity act on
        // it.
        G.topActivity = this;
        G.activityStopped = false;

        // Rewrites the same idle defaults as onCreate; the edits are applied once, after the exit
        // and enter checks below.
        SharedPreferences sharedPref = G.appContext.getSharedPreferences("user_identifier_variable", Context.MODE_PRIVATE);
        preferences = sharedPref;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("user_activity_mode", false);
        editor.putInt("wait_time", 120000);
        editor.putString("activeSection", "");

        // After an exit, products are reloaded once and the flag is cleared, so later resumes skip
        // this step.
        if (G.exitRequested) {
            G.initializeProducts();
            G.exitRequested = false;
        }

        // Likewise, the "enter" guest token call runs only on the first resume after enterEnabled
        // is set.
        if (G.enterEnabled) {
            G.ensureGuestToken("enter", "");
            G.enterEnabled = false;
        }

        editor.apply();
        // Portrait orientation is forced again on every resume.
        G.topActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStop() {
        preferences = G.appContext.getSharedPreferences("user_identifier_variable", Context.MODE_PRIVATE);
        G.activityStopped = true;

        // One second after stopping, sessionActive is toggled. If it was set, notification 0 is
        // cancelled and the flag is cleared; otherwise the flag is set. Two stops in a row
        // therefore take the two branches in turn.
        G.mHandler.postDelayed(new Runnable() {
            public void run() {
                if (G.sessionActive) {
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(0);
                    G.sessionActive = false;
                } else {
                    G.sessionActive = true;
                }
            }
        }, 1000);
        super.onStop();
    }

    /**
     * Needs actionBar to be set by an earlier onCreate. It switches the bar to the custom
     * actionbar_layout and stores its icons, texts and layouts in the static fields. Each call
     * inflates a new view, so the fields then point at the newest bar.
     */
    public static void setupActionBar() {
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(G.action_color_drawable);

        View mCustomView = ((LayoutInflater) G.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.actionbar_layout, null);
        actionBar.setCustomView(mCustomView);

        trashIcon = mCustomView.findViewById(R.id.imgTrash);
        backIcon = mCustomView.findViewById(R.id.actionbarIcBack);
        drawerIcon = mCustomView.findViewById(R.id.actionbarIcDrawer);
        closeIcon = mCustomView.findViewById(R.id.imgClose);
        ImageView logoImage = mCustomView.findViewById(R.id.actionbarLogoImage);

        markLayout = mCustomView.findViewById(R.id.layoutMark);
        trashLayout = mCustomView.findViewById(R.id.layoutTrash);
        logoLayout = mCustomView.findViewById(R.id.actionbarLogo);

        backText = mCustomView.findViewById(R.id.txtBack);
        closeText = mCustomView.findViewById(R.id.txtClose);
        deleteText = mCustomView.findViewById(R.id.txtDelete);
        markAllText = mCustomView.findViewById(R.id.txtMarkAll);
        unmarkAllText = mCustomView.findViewById(R.id.txtUnmarkAll);
        logoText = mCustomView.findViewById(R.id.actionbarLogoText);
        logoTimeText = mCustomView.findViewById(R.id.actionbarLogoTime);
        RelativeLayout mainActionbar = mCustomView.findViewById(R.id.mainActionbar);

        logoText.setText(G.appName);
    }

    public static Intent openUrl(String type, String url) {

        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        url = url.replace("https", G.getUrlScheme());

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (type.equals("nonActivity"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        G.topActivity.startActivity(intent);

        return intent;
    }

    /**
     * Finds a string resource by lowercasing the code and replacing "!" with "_amazing" or "#"
     * with "_perpetual"; a value holding both markers only has "!" replaced. For example, "MTN!"
     * looks up mtn_amazing. If no resource has that name, getIdentifier returns 0 and getString
     * throws Resources.NotFoundException.
     */
    private String getLocalizedString(String results) {
        int stringID;
        if (results.contains("!"))
            stringID = G.resources.getIdentifier(results.toLowerCase().replace("!", "_amazing"), "string", G.appContext.getPackageName());
        else if (results.contains("#"))
            stringID = G.resources.getIdentifier(results.toLowerCase().replace("#", "_perpetual"), "string", G.appContext.getPackageName());
        else
            stringID = G.resources.getIdentifier(results.toLowerCase(), "string", G.appContext.getPackageName());

        return G.resources.getString(stringID);
    }

    /**
     * Picks "mci" or "rtl" when the text contains one of the two Persian operator names checked
     * here, and "mtn" otherwise. It returns whatever G.getPackageIdAndUssd gives for the full text
     * and that code.
     */
    private String getOperatorCode(Object operator) {
        String operatorCode;
        if (operator.toString().contains("همراه اول"))
            operatorCode = "mci";
        else if (operator.toString().contains("رایتل"))
            operatorCode = "rtl";
        else
            operatorCode = "mtn";

        return G.getPackageIdAndUssd(operator.toString(), operatorCode);
    }

    // maps the flattened response keys to the column names of the legacy table
    private void fillContentValues(String typeCase) {
        // Reads the keys and values left by flattenJson, so buildPurchaseDetails must run first.
        contentValues.clear();
        for (int i = 0; i < keys.size(); i++) {
            // Column names for amount, name and type depend on typeCase. Bill uses bill_amount and
            // an empty type column; Pin uses unit_amount, pin_product_kind and pin_product_name;
            // TopUp maps type to operator; every other case maps type to package_id.
            String amountKey = "amount", nameMapping = "package_name", typeMapping;
            // Bill and TopUp rows skip name and count; the remaining cases skip count only when
            // typeCase contains "IN".
            if (typeCase.contains("Bill")) {
                if (keys.get(i).equals("name") || keys.get(i).equals("count"))
                    continue;
                typeMapping = "";
                amountKey = "bill_amount";
            } else if (typeCase.contains("Pin")) {
                amountKey = "unit_amount";
                typeMapping = "pin_product_kind";
                nameMapping = "pin_product_name";
            } else if (typeCase.contains("TopUp")) {
                if (keys.get(i).equals("name") || keys.get(i).equals("count"))
                    continue;
                typeMapping = "operator";
            } else {
                if (typeCase.contains("IN") && keys.get(i).equals("count"))
                    continue;
                typeMapping = "package_id";
            }

            // keyName and valueName are parallel, so the response key at index j goes to the
            // column at index j. For example, in the TopUp case "type" (index 5) maps to
            // "operator".
            String keyName[] = {"refId", "name", "price", "cellphone", "date", "type", "count", "pin", "serial", "billType", "billId", "paymentId"};
            String valueName[] = {"tran_id", nameMapping, amountKey, "cell_phone", "date", typeMapping, "count", "pin", "serial", "bill_type", "bill_id", "payment_id"};

            // Only the first matching name is used before the inner loop breaks; response keys
            // missing from keyName are dropped.
            for (int j = 0; j < keyName.length; j++) {
                if (keys.get(i).equals(keyName[j])) {
                    String key = Arrays.asList(valueName).get(j);
                    switch (key) {
                        case "package_id":
                            // Stores the package id resolved by getOperatorCode, not the raw name.
                            contentValues.put(key, getOperatorCode(values.get(i)));
                            break;
                        case "operator":
                            // Keeps the part after the first '-': a value such as "X-MCI" stores
                            // "MCI". A value without '-' throws ArrayIndexOutOfBoundsException.
                            contentValues.put(key, values.get(i).toString().split("[-]")[1]);
                            break;
                        case "pin_product_name":
                            // Removes underscores and one fixed Persian phrase from the product
                            // name.
                            contentValues.put(key, values.get(i).toString().replace("_", "").replace("گیفت کارت", ""));
                            break;
                        case "tran_id":
                            // Bill rows store the reference under both tran_id and ref_id.
                            if (typeCase.contains("Bill")) {
                                contentValues.put(key, values.get(i).toString());
                                contentValues.put("ref_id", values.get(i).toString());
                            } else
                                contentValues.put(key, values.get(i).toString());
                            break;
                        // An empty column name only comes from "type" in the Bill case, so that
                        // value is not stored.
                        case "":
                            break;
                        default:
                            contentValues.put(key, values.get(i).toString());
                            break;
                    }
                    break;
                }
            }

            // Runs once per key, but the containsKey check and put keep a single status and
            // isOffline value. A typeCase containing "Online" writes "0", anything else "1".
            if (!contentValues.containsKey("status"))
                contentValues.put("status", "Success");
            if (typeCase.contains("Online"))
                contentValues.put("isOffline", "0");
            else
                contentValues.put("isOffline", "1");
        }
    }

    /**
     * Routes a purchase to the Room save method for its type. type is compared in lower case, so
     * "TopUp" and "topup" both reach saveToTopupDB; any unlisted type saves nothing.
     */
    private void saveToDatabase(String type, String typeCase) {
        // Only completed purchases are kept: a failed one has nothing but its status to list.
        if (!"Success".equals(response.optString("status")))
            return;
        // A new database is built on every save, with queries allowed on the main thread.
        ChrDatabase db = Room.databaseBuilder(G.topActivity, ChrDatabase.class, "databases").allowMainThreadQueries().build();
        switch (type.toLowerCase()) {
            case "pin":
                saveToPinDB(db, typeCase);
                break;
            case "topup":
                saveToTopupDB(db, typeCase);
                break;
            case "bill":
                saveToBillDB(db, typeCase);
                break;
            case "antivirus":
                saveToAntivirusDB(db, typeCase);
                break;
            case "giftcard":
                saveToGiftCardDB(db, typeCase);
                break;
            case "internet_package":
                saveToInternetPackageDB(db, typeCase);
                break;
        }
    }

    /**
     * The order of this list sets the row order in the purchase dialog, because
     * buildPurchaseDetails walks it in its outer loop. Keys not listed, such as count, are never
     * shown.
     */
    private ArrayList<String> getKnownKeys() {
        String knownKeys[] = {"billType", "bill_type", "billId", "bill_id", "paymentId", "payment_id", "pinProductKind", "pin_product_kind", "type", "operator",
                "name", "package_name", "cellphone", "cell_phone", "pin", "downloadUrl", "serial", "price", "amount", "unit_amount", "bill_amount", "refId", "tran_id",
                "purchaseKind", "isOffline", "date"};

        return new ArrayList<>(Arrays.asList(knownKeys));
    }

    /**
     * Returns the display label for a response key. Several spellings share one label, so when two
     * of them occur their values land under the same resultJson entry. Unknown keys are returned
     * unchanged.
     */
    private String translateKey(String key) {
        String label;
        switch (key) {
            case "price":
            case "amount":
            case "unit_amount":
            case "bill_amount":
                label = G.resources.getString(R.string.amount);
                break;
            case "tran_id":
            case "refId":
            case "ref_id":
                label = G.resources.getString(R.string.ref_id);
                break;
            case "date":
                label = G.resources.getString(R.string.date);
                break;
            case "operator":
            case "pinProductKind":
            case "name":
            case "type":
                label = G.resources.getString(R.string.operator);
                break;
            case "cellphone":
            case "cell_phone":
                label = G.resources.getString(R.string.phone_number);
                break;
            case "package_name":
                label = G.resources.getString(R.string.kind);
                break;
            case "count":
                label = G.resources.getString(R.string.count);
                break;
            case "pin":
                label = G.resources.getString(R.string.pin);
                break;
            case "serial":
                label = G.resources.getString(R.string.serial);
                break;
            case "billType":
            case "bill_type":
                label = G.resources.getString(R.string.bill_type);
                break;
            case "billId":
            case "bill_id":
                label = G.resources.getString(R.string.bill_id);
                break;
            case "paymentId":
            case "payment_id":
                label = G.resources.getString(R.string.payment_id);
                break;
            case "purchaseKind":
                label = G.resources.getString(R.string.type);
                break;
            case "downloadUrl":
                label = G.resources.getString(R.string.download_url);
                break;
            default:
                label = key;
                break;
        }

        return label;
    }

    /**
     * Resets the stored SMS report list to an empty JSON array; the offline pin, top-up,
     * internet-package and bill saves call it after inserting.
     */
    private void clearReportList() {
        SharedPreferences.Editor prefsEditor = G.topActivity.getSharedPreferences("sms", MODE_PRIVATE).edit();
        prefsEditor.putString("report_list", "[]");
        prefsEditor.apply();
    }

    /**
     * Builds a Pin row from response. Pin and serial come from the first details entry, price is
     * formatted with a fixed currency suffix, and the operator name comes from the part of type
     * after '-'. Offline purchases then clear the SMS report list. A missing field throws
     * JSONException, which is logged, and nothing is inserted.
     */
    private void saveToPinDB(ChrDatabase db, String typeCase) {
        Pin pin;
        try {
            PinDao pinDao = db.pinDao();

            pin = new Pin();
            pin.status = response.getString("status");

            if (pin.status.equals("Success")) {
                JSONObject products = response.getJSONObject("products");
                JSONArray details = products.getJSONArray("details");

                pin.dateTime = response.getString("date");
                pin.refId = response.getString("refId");
                pin.pinCode = details.getJSONObject(0).getString("pin");
                pin.serial = details.getJSONObject(0).getString("serial");
                pin.amount = G.formatNumber(products.getString("price")) + " تومان";
                pin.count = products.getString("count");
                // split("-")[1] throws ArrayIndexOutOfBoundsException when type has no '-'.
                pin.operator = G.getOperatorName(products.getString("type").split("-")[1]);
                if (typeCase.contains("Offline"))
                    pin.purchaseType = "بدون اینترنت";
                else
                    pin.purchaseType = "با اینترنت";
            }

            pinDao.insert(pin);
            if (typeCase.contains("Offline"))
                clearReportList();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "save pin exception: ", e, G.debugLogging);
        }
    }

    /**
     * Same shape as saveToPinDB, except that details is a single object holding the cellphone, and
     * the operator text is chosen from the trimmed code after '-' in type.
     */
    private void saveToTopupDB(ChrDatabase db, String typeCase) {
        TopUp topup;
        try {
            TopUpDao topupDao = db.topUpDao();

            topup = new TopUp();
            topup.status = response.getString("status");

            if (topup.status.equals("Success")) {
                JSONObject products = response.getJSONObject("products");
                JSONObject details = products.getJSONObject("details");

                topup.dateTime = response.getString("date");
                topup.refId = response.getString("refId");
                topup.cellphone = details.getString("cellphone");
                topup.amount = G.formatNumber(products.getString("price")) + " تومان";

                // Five codes have their own case. For example, a type ending "-MTN#" selects the
                // MTN# case, while a plain "-MTN" falls to the default.
                switch (products.getString("type").split("-")[1].trim()) {
                    case "MCI":
                        topup.operator = "همراه اول";
                        break;
                    case "MTN!":
                        topup.operator = "ایرانسل شگفت انگیز";
                        break;
                    case "MTN#":
                        topup.operator = "ایرانسل دائمی";
                        break;
                    case "RTL":
                        topup.operator = "رایتل";
                        break;
                    case "RTL!":
                        topup.operator = "رایتل شور انگیز";
                        break;
                    default:
                        topup.operator = "ایرانسل";
                        break;
                }
                if (typeCase.contains("Offline"))
                    topup.purchaseType = "بدون اینترنت";
                else
                    topup.purchaseType = "با اینترنت";
            }

            topupDao.insert(topup);
            if (typeCase.contains("Offline"))
                clearReportList();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "save top up exception: ", e, G.debugLogging);
        }
    }

    /**
     * Like saveToPinDB, but it keeps the raw type and name and does not clear the report list.
     */
    private void saveToAntivirusDB(ChrDatabase db, String typeCase) {
        Antivirus antivirus;
        try {
            AntivirusDao antivirusDao = db.antivirusDao();

            antivirus = new Antivirus();
            antivirus.status = response.getString("status");

            if (antivirus.status.equals("Success")) {
                JSONObject products = response.getJSONObject("products");
                JSONArray details = products.getJSONArray("details");

                antivirus.dateTime = response.getString("date");
                antivirus.refId = response.getString("refId");
                antivirus.pinCode = details.getJSONObject(0).getString("pin");
                antivirus.serial = details.getJSONObject(0).getString("serial");
                antivirus.amount = G.formatNumber(products.getString("price")) + " تومان";
                antivirus.count = products.getString("count");
                antivirus.type = products.getString("type");
                antivirus.name = products.getString("name");
                if (typeCase.contains("Offline"))
                    antivirus.purchaseType = "بدون اینترنت";
                else
                    antivirus.purchaseType = "با اینترنت";
            }

            antivirusDao.insert(antivirus);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "save antivirus exception: ", e, G.debugLogging);
        }
    }

    /**
     * Mirrors saveToAntivirusDB field for field, writing a GiftCard row through giftCardDao.
     */
    private void saveToGiftCardDB(ChrDatabase db, String typeCase) {
        GiftCard giftcard;
        try {
            GiftCardDao giftcardDao = db.giftCardDao();

            giftcard = new GiftCard();
            giftcard.status = response.getString("status");

            if (giftcard.status.equals("Success")) {
                JSONObject products = response.getJSONObject("products");
                JSONArray details = products.getJSONArray("details");

                giftcard.dateTime = response.getString("date");
                giftcard.refId = response.getString("refId");
                giftcard.pinCode = details.getJSONObject(0).getString("pin");
                giftcard.serial = details.getJSONObject(0).getString("serial");
                giftcard.amount = G.formatNumber(products.getString("price")) + " تومان";
                giftcard.type = products.getString("type");
                giftcard.count = products.getString("count");
                giftcard.name = products.getString("name");
                if (typeCase.contains("Offline"))
                    giftcard.purchaseType = "بدون اینترنت";
                else
                    giftcard.purchaseType = "با اینترنت";
            }

            giftcardDao.insert(giftcard);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "save gift card exception: ", e, G.debugLogging);
        }
    }

    /**
     * Here details is an object. packageType is the trimmed text after the first '-' in name, and
     * packageId comes from getOperatorCode on the whole name.
     */
    private void saveToInternetPackageDB(ChrDatabase db, String typeCase) {
        InternetPackage internetPackage;
        try {
            InternetPackageDao internetPackageDao = db.internetPackageDao();

            internetPackage = new InternetPackage();
            internetPackage.status = response.getString("status");

            if (internetPackage.status.equals("Success")) {
                JSONObject products = response.getJSONObject("products");
                JSONObject details = products.getJSONObject("details");

                internetPackage.dateTime = response.getString("date");
                internetPackage.refId = response.getString("refId");
                internetPackage.cellphone = details.getString("cellphone");
                internetPackage.packageType = products.getString("name").split("-")[1].trim();
                internetPackage.packageId = getOperatorCode(products.getString("name"));
                internetPackage.amount = G.formatNumber(products.getString("price")) + " تومان";
                if (typeCase.contains("Offline"))
                    internetPackage.purchaseType = "بدون اینترنت";
                else
                    internetPackage.purchaseType = "با اینترنت";
            }

            internetPackageDao.insert(internetPackage);
            if (typeCase.contains("Offline"))
                clearReportList();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "save internet package exception: ", e, G.debugLogging);
        }
    }

    /**
     * Reads billId, billType and paymentId from the details object; offline bills clear the report
     * list, as pins and top-ups do.
     */
    private void saveToBillDB(ChrDatabase db, String typeCase) {
        Bill bill;
        try {
            BillDao billDao = db.billDao();

            bill = new Bill();
            bill.status = response.getString("status");

            if (bill.status.equals("Success")) {
                JSONObject products = response.getJSONObject("products");
                JSONObject details = products.getJSONObject("details");

                bill.dateTime = response.getString("date");
                bill.refId = response.getString("refId");
                bill.billId = details.getString("billId");
                bill.type = details.getString("billType");
                bill.paymentId = details.getString("paymentId");
                bill.amount = G.formatNumber(products.getString("price")) + " تومان";
                if (typeCase.contains("Offline"))
                    bill.purchaseType = "بدون اینترنت";
                else
                    bill.purchaseType = "با اینترنت";
            }

            billDao.insert(bill);
            if (typeCase.contains("Offline"))
                clearReportList();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "save bill exception: ", e, G.debugLogging);
        }
    }

    /**
     * Posts the toast to G.mHandler instead of showing it directly, so it appears when that
     * handler runs the task.
     */
    public static void showToast(String msg) {
        G.mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(G.appContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel: 45 dp at density 1.5 gives
     * 67.5 + 0.5 = 68.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = G.resources.getDisplayMetrics();
        return (int) ((dp * displayMetrics.density) + 0.5f);
    }

    public void copyToClipboard(String pin) {
        // add pin number to clipboard
        try {
            // Any failure is logged, not thrown, so callers go on even when the clip was not set.
            ClipboardManager clipboard = (ClipboardManager) G.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(G.appName, pin);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logException("", "clipboard exception: ", e, G.debugLogging);
        }
    }


    /**
     * The message depends on whether the top activity's class is named UserInfoActivity. The
     * dialog shows only a title and this text, with no action button.
     */
    public void showSimChooserDialog() {
        String msg;
        if (G.topActivity.getClass().getSimpleName().equals("UserInfoActivity"))
            msg = G.resources.getString(R.string.choose_sim_operator);
        else
            msg = G.resources.getString(R.string.choose_sim_card);

        DialogBuilder dialogBuilder = new DialogBuilder(PurchaseActivity.this, getApplicationContext())
                .setDialogType("simpleDialog")
                .setBackgroundColorRes(R.color.orange)
                .setTitle(getString(R.string.attention));
        dialogBuilder.setShowShareButton(false);
        dialogBuilder.setSimpleContent("", msg);
        dialogBuilder.show();
    }

    /**
     * Shows msg with a full-width red close button, 45 dp high with 15 dp side and 10 dp vertical
     * margins. Tapping it dismisses the dialog and starts DashboardActivity with CLEAR_TOP and an
     * "Exit" extra set to true.
     */
    public void showExitDialog(String msg) {
        DialogBuilder dialogBuilder = new DialogBuilder(PurchaseActivity.this, getApplicationContext())
                .setDialogType("simpleDialog")
                .setBackgroundColorRes(R.color.red)
                .setTitle(getString(R.string.attention));
        dialogBuilder.setShowShareButton(false);
        dialogBuilder.setSimpleContent("", msg);
        final Button exit_button = new ChrButton(this);

        exit_button.setText(getString(R.string.closeApp));
        exit_button.setTextColor(getResources().getColor(R.color.white));
        exit_button.setBackgroundColor(Color.RED);
        exit_button.setTextSize(18);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(45));
        lp.setMargins(dpToPx(15), dpToPx(10), dpToPx(15), dpToPx(10));
        exit_button.setLayoutParams(lp);
        dialogBuilder.setExtraView(exit_button);
        // The button's listener is set after show() so it can capture the shown dialog and dismiss
        // it.
        final Dialog mDialog = dialogBuilder.show();
        exit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent intent = new Intent(G.topActivity, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Exit", true);
                startActivity(intent);
            }
        });
    }

    /**
     * Finishes only the activity stored in G.previousActivity, if there is one; this activity
     * stays open.
     */
    public void closeApp() {
        if (G.previousActivity != null)
            G.previousActivity.finish();
    }

    /**
     * Labels from the latest buildPurchaseDetails call, in display order; null before the first
     * call.
     */
    public ArrayList<String> getLabels() {
        return labels;
    }

    public void pickContact(Activity activity) {
        try {
            // Without the contacts permission, an
            // explanation dialog is shown and the permission is requested with code 100 only when
            // the user taps the button.
            if (!(androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
                DialogBuilder dialogBuilder = new DialogBuilder(activity, getApplicationContext())
                        .setDialogType("simpleDialog")
                        .setTitle(getString(R.string.attention));
                dialogBuilder.setShowShareButton(false);
                dialogBuilder.setSimpleContent("", getString(R.string.contact_permission_description));

                LayoutInflater inflater = G.layoutInflater;

                LinearLayout mView = (LinearLayout) inflater.inflate(R.layout.view_understand, null);
                Button btn_understand = mView.findViewById(R.id.btnUnderstand);
                dialogBuilder.setExtraView(mView);
                final Dialog mDialog = dialogBuilder.show();
                btn_understand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        ActivityCompat.requestPermissions(G.topActivity,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                100);
                    }
                });

            } else {
                // Each pick gets a new request code from this counter, and the counter is never
                // reset.
                contactRequestCode += 1;

                final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, contactRequestCode);
            }
        } catch (Exception e) {
            // Any exception shows a generic toast, is sent to ACRA as a silent handled report, and
            // is logged.
            e.printStackTrace();

            showToast(getString(R.string.unknown_error));
            ACRA.getErrorReporter().putCustomData("Handled", "Handled Error in client side ");
            ACRA.getErrorReporter().handleSilentException(e);
            AppLog.logException("", "load from contact exception: ", e, G.debugLogging);
        }
    }

    /**
     * Below Android 10 it first inserts into the legacy table named by type, with antivirus and
     * gift-card purchases folded into "pin". It then always calls saveToDatabase. The folded type
     * is passed on, so on those devices antivirus and gift cards go to the Pin entity; on newer
     * ones they keep their own entities.
     */
    public void saveRecord(String type, String typeCase) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (type.equals("antivirus") || type.equals("giftcard"))
                type = "pin";

            fillContentValues(typeCase);
            try {
                // An insert failure is logged, and the Room save below still runs.
                G.database.insert(type, null, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.logException("HELPER", "saving " + type + " to database exception: ", e, G.debugLogging);
            }
        }
        saveToDatabase(type, typeCase);
    }

    public void loadImage(ImageView imageView, String url) {
        // Loads through the application context, so the request is bound to the application's
        // lifecycle rather than this activity's.
        Glide.with(G.appContext).load(url).into(imageView);
    }

    /**
     * Walks a JSON tree depth-first and appends each leaf as a key/value pair, dropping the path,
     * so nested names can repeat. Array elements must be objects: a primitive element throws
     * JSONException, which is logged and skips the rest of that array. For example,
     * {"status":"Success","products":{"price":5,"details":[{"pin":"1"}]}} yields the keys status,
     * price and pin.
     */
    private void flattenJson(JSONObject json) {
        // The lists are reset only at depth 0. depth is never decremented during the walk, so the
        // caller must set it back to 0 afterwards.
        if (depth == 0) {
            keys = new ArrayList<>();
            values = new ArrayList<>();
        }
        depth++;

        for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
            String key = iterator.next();

            try {
                Object object = json.get(key);

                // if the key is a json object, recursively call the method
                if (object instanceof JSONObject) {
                    flattenJson((JSONObject) object);
                } else if (object instanceof JSONArray) {
                    JSONArray json_array = (JSONArray) object;
                    for (int i = 0; i != json_array.length(); ++i)
                        flattenJson(json_array.getJSONObject(i));
                } else {
                    // Empty strings are skipped, so those keys are missing from the lists rather
                    // than empty.
                    if (object instanceof String && object.equals(""))
                        continue;

                    keys.add(key);
                    values.add(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.logException("HELPER", "set json exception: ", e, G.debugLogging);
            }
        }
    }

    /**
     * Turns a purchase result into an object mapping display labels to values, and fills labels in
     * the same order. With a non-empty typeCase, a purchaseKind entry (online or offline) is
     * added. Rows follow the order of getKnownKeys, and a key that appears twice in the flattened
     * lists is handled each time.
     */
    public JSONObject buildPurchaseDetails(JSONObject results, String typeCase) {
        flattenJson(results);
        // Resetting depth makes the next flattenJson call start new lists.
        depth = 0;

        labels = new ArrayList<>();
        if (!typeCase.equals("")) {
            keys.add("purchaseKind");
            if (typeCase.contains("Online"))
                values.add(G.resources.getString(R.string.online));
            else
                values.add(G.resources.getString(R.string.offline));
        }

        ArrayList<String> knownKeys = getKnownKeys();
        // The outer loop over known keys fixes the output order; the inner loop finds every
        // flattened key that matches.
        for (int i = 0; i < knownKeys.size(); i++) {
            for (int j = 0; j < keys.size(); j++) {
                if (knownKeys.get(i).equals(keys.get(j))) {
                    try {
                        switch (keys.get(j)) {
                            case "pin":
                                String pin = values.get(j).toString(), operator;
                                int pinIndex;
                                // A stored record (empty typeCase) takes its operator from
                                // pin_product_kind, a live purchase takes it from type. If that
                                // key is missing, indexOf returns -1 and values.get throws
                                // IndexOutOfBoundsException.
                                if (typeCase.equals(""))
                                    pinIndex = keys.indexOf("pin_product_kind");
                                else
                                    pinIndex = keys.indexOf("type");
                                operator = values.get(pinIndex).toString();

                                AppLog.logMessage("", "pin code 1 length: " + pin.length(), G.debugLogging);
                                AppLog.logMessage("", "pin kind: " + operator, G.debugLogging);
                                AppLog.logMessage("", "pin code index: " + pinIndex, G.debugLogging);
                                // wrap the pin in the operator's USSD charge code
                                if (operator.contains("MCI"))
                                    pin = "*140*#" + pin + "#";
                                if (operator.contains("MTN"))
                                    pin = "*141*" + pin + "#";
                                if (operator.contains("RTL"))
                                    pin = "*141*" + pin + "#";
                                AppLog.logMessage("", "pin code 2 length: " + pin.length(), G.debugLogging);

                                // The wrapped code is copied to the clipboard and also stored as
                                // the shown pin, which the pin row's CallClickListener reads when
                                // tapped. For example, pin 1234 with an MCI kind becomes
                                // *140*#1234#.
                                copyToClipboard(pin);
                                Toast.makeText(G.appContext,
                                        G.resources.getString(R.string.charge_copied), Toast.LENGTH_LONG).show();
                                resultJson.put(translateKey(keys.get(j)), pin);
                                labels.add(translateKey(keys.get(j)));
                                break;
                            case "price":
                            case "amount":
                            case "unit_amount":
                            case "bill_amount":
                                // All four amount spellings share one label and are shown through
                                // G.formatNumber.
                                resultJson.put(translateKey(keys.get(j)), G.formatNumber(values.get(j).toString()));
                                labels.add(translateKey(keys.get(j)));
                                break;
                            case "isOffline":
                                String offlineKey;
                                // "0" means online and anything else offline, matching the
                                // isOffline values written by fillContentValues.
                                if (values.get(j).toString().equals("0"))
                                    offlineKey = G.resources.getString(R.string.online);
                                else
                                    offlineKey = G.resources.getString(R.string.offline);
                                resultJson.put(G.resources.getString(R.string.type), offlineKey);
                                labels.add(G.resources.getString(R.string.type));
                                break;
                            case "operator":
                                // The value is lowercased here, and getLocalizedString lowercases
                                // it again before mapping the '!' and '#' markers.
                                resultJson.put(translateKey(keys.get(j)), getLocalizedString(values.get(j).toString().toLowerCase()));
                                labels.add(translateKey(keys.get(j)));
                                break;
                            case "type":
                                // type is shown only for top-ups or for values containing "CC",
                                // using the code after the first '-'; other types are left out.
                                if (typeCase.contains("TopUp") || values.get(j).toString().contains("CC")) {
                                    String typeCode = values.get(j).toString().split("[-]")[1];
                                    resultJson.put(translateKey(keys.get(j)), getLocalizedString(typeCode));
                                    labels.add(translateKey(keys.get(j)));
                                }
                                break;
                            case "pin_product_kind":
                                // An operator kind shows the localized operator name. Any other
                                // kind shows pin_product_name under the kind label and also stores
                                // the raw pin_product_kind entry without adding it to labels.
                                if (values.get(j).toString().contains("MCI") || values.get(j).toString().contains("MTN") || values.get(j).toString().contains("RTL")) {
                                    String operatorCode = values.get(j).toString().split("[-]")[1];
                                    int stringId = G.resources.getIdentifier(operatorCode.toLowerCase(), "string", G.appContext.getPackageName());
                                    String localizedString = G.resources.getString(stringId);
                                    resultJson.put(translateKey("operator"), localizedString);
                                    labels.add(translateKey("operator"));
                                } else {
                                    int index = keys.indexOf("pin_product_name");
                                    resultJson.put(G.resources.getString(R.string.kind), values.get(index));
                                    labels.add(G.resources.getString(R.string.kind));
                                    resultJson.put(keys.get(j), values.get(j));
                                }
                                break;
                            case "billType":
                            case "bill_type":
                                // Stores a drawable id for "bill" plus the type value, not text;
                                // getIdentifier returns 0 when no such drawable exists.
                                int id = G.resources.getIdentifier("bill" + values.get(j).toString(), "drawable", G.appContext.getPackageName());
                                resultJson.put(translateKey(keys.get(j)), id);
                                labels.add(translateKey(keys.get(j)));
                                break;
                            case "name":
                                // name is shown as the kind for IN or Pin purchases unless it
                                // contains one fixed Persian word, and as the film name for Film
                                // purchases; otherwise it is left out.
                                if ((typeCase.contains("IN")
                                        || typeCase.contains("Pin"))
                                        && !values.get(j).toString().contains("شارژ")) {
                                    resultJson.put(G.resources.getString(R.string.kind), values.get(j));
                                    labels.add(G.resources.getString(R.string.kind));
                                } else if (typeCase.contains("Film")) {
                                    resultJson.put(G.resources.getString(R.string.film_name), values.get(j));
                                    labels.add(G.resources.getString(R.string.film_name));
                                }
                                break;
                            case "downloadUrl":
                                // The value joins the download label and the URL with a comma.
                                resultJson.put(translateKey(keys.get(j)),
                                        G.resources.getString(R.string.download_film) + "," + values.get(j));
                                labels.add(translateKey(keys.get(j)));
                                break;
                            default:
                                resultJson.put(translateKey(keys.get(j)), values.get(j));
                                labels.add(translateKey(keys.get(j)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppLog.logException("HELPER", "sort jason exception: ", e, G.debugLogging);
                    }
                }
            }
        }

        return resultJson;

    }

    /**
     * Handles a finished purchase. It keeps results for the save methods, builds the details with
     * record as the type case, saves when addButtons is set, and shows a purchaseDialog. Bills and
     * films get their own row settings; other types get a buy-again layout when addPlusPackage is
     * set.
     */
    public Dialog showPurchaseDialog(Activity activity, JSONObject results, String typeCase, String record, boolean addButtons, boolean addPlusPackage, boolean isRequestFailed) {
        // response must be set before saveRecord, because the Room save methods read it.
        response = results;
        DialogBuilder dialogBuilder = new DialogBuilder(activity, G.appContext);
        JSONObject details = buildPurchaseDetails(results, record);

        // Argument order matters: typeCase is passed as the product type and record as
        // saveRecord's typeCase.
        if (addButtons)
            saveRecord(typeCase, record);

        // This folding happens after saving, so it only affects the dialog layout and the
        // buy-again button.
        if (typeCase.equals("antivirus") || typeCase.equals("giftcard"))
            typeCase = "pin";

        dialogBuilder.setKeys(getLabels());
        dialogBuilder.setDetails(details);

        if (typeCase.equals("bill"))
            dialogBuilder.setBillKey("نوع قبض");
        else if (typeCase.equals("film"))
            dialogBuilder.setHighlightKey("لینک دانلود");
        else if (addPlusPackage) {
            PaymentHelperLayout mPaymentHelperLayout = new PaymentHelperLayout(activity);
            mPaymentHelperLayout.addBuyAgainButton(activity, typeCase, details);
            mPaymentHelperLayout.setDialogHelper(dialogBuilder);
            dialogBuilder.setExtraView(mPaymentHelperLayout);
        }
        // Rows are addressed by their label text, so these keys only select rows when they equal a
        // label in details.
        dialogBuilder.setScrollKey("رمز");
        dialogBuilder.setDialogType("purchaseDialog");
        Dialog mDialog = dialogBuilder.show();

        dialogBuilder.addBadgeImage(R.drawable.toman, "مبلغ");
        // The phone badge is added only when details has no entry under the key checked here; the
        // pin row listener below uses the same condition.
        if (!details.has("نوع"))
            dialogBuilder.addBadgeImage(R.drawable.ic_phone, "رمز");

        View pinRowView = dialogBuilder.getRowView("رمز");
        // Both row lookups are checked for null, so only dialogs that have the row get a listener.
        View downloadRowView = dialogBuilder.getRowView("لینک دانلود");

        if (downloadRowView != null) {
            // The click target is the first child of the row's parent, and
            // FilmDownloadClickListener reads the URL from that view's tag.
            View valueLayout = ((LinearLayout) downloadRowView.getParent()).getChildAt(0);
            valueLayout.setOnClickListener(new FilmDownloadClickListener(this, activity));
        }

        if (pinRowView != null && !details.has("نوع")) {
            // Tapping the pin row dials the shown code through CallClickListener, which finds the
            // code text from the row's parent layout.
            pinRowView.setOnClickListener(new CallClickListener(this, activity));
        }

        return mDialog;
    }

}
