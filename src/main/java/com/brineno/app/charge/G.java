/*
 * Application subclass that sets up process-wide state at start and then serves every screen as a
 * static toolbox. onCreate starts crash reporting and Firebase and resolves a storage path,
 * creating SQLite tables below Android Q when write permission is granted. It then loads fonts and
 * strings and requests the product catalogue and the driving-bill update date. The catalogue is
 * cached as "data" in "share_preferences", with a bundled asset as fallback, and feeds the package
 * and USSD lookups. Activity tracking goes from ensureGuestToken to updateUserActivity, which
 * splits entries into batches that sendActivityQueue and ActivityQueueCallback send one at a time.
 */
package com.brineno.app.charge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.brineno.app.charge.activity.SupportOnlineActivity;
import com.brineno.app.charge.customview.ChrTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import ir.farasan.app.R;

import com.google.firebase.FirebaseApp;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.RequestCallback;
import network.HttpRequestBuilder;

import app.dortaro.AppLog;
import app.dortaro.PersianCalendar;

/**
 * ACRA reads this annotation when ACRA.init runs in onCreate, and crash reports are posted to
 * formUri.
 */
@ReportsCrashes(formKey = "", formUri = "http://crash-reports.example/crashes/report")
public class G extends Application {

    /**
     * Base directory ending in "/", set in onCreate only below Android Q; otherwise it stays null.
     */
    public static String storagePath;
    public static String paymentId;
    /**
     * Set from the catalogue's "updateData" block when initializeProducts succeeds, and 0 until
     * then; latestVersion is filled the same way.
     */
    public static int minVersion;
    /**
     * Download link taken from the catalogue, with "https" replaced by getUrlScheme(); that method
     * returns "https", so the text comes out the same.
     */
    public static String updateDownloadUrl="";
    public static int latestVersion;
    public static String appUrl;
    /**
     * Built in onCreate from the R.string.schemaPrefix value followed by "://purchase/".
     */
    public static String purchaseUriPrefix="";
    public static String aboutUs;
    /**
     * Name of the subdirectory under storagePath that holds database.db; set only below Android Q.
     */
    public static String databaseDirName;
    /**
     * The helpers below use topActivity as the context for dialogs, toasts and intents, so a
     * screen must have set it before they run.
     */
    public static  Activity topActivity,previousActivity;
    public static String appName;
    public static boolean activeFlag = true;
    /**
     * Last-update text from fetchDrivingBillUpdate, already converted to Persian digits; empty
     * until that request succeeds.
     */
    public static String drivingBillLastUpdate ="";
    /**
     * Open only after createTables has run; null on Android Q and later or when storage permission
     * is missing.
     */
    public static SQLiteDatabase database;
    public static Context appContext;
    public static Resources resources;
    /**
     * Each catalogue lookup reassigns this to the "share_preferences" file.
     */
    public static SharedPreferences sharePrefs;
    public static Typeface mitraFont;
    public static Typeface boldFont;
    /**
     * The "userInfo" preferences file, set in onCreate; saveUserInfoFlag checks it for null before
     * use.
     */
    public static SharedPreferences userInfoPrefs;
    public static LayoutInflater layoutInflater;
    public static Drawable action_color_drawable;
    /**
     * Created when the class loads; the no-argument Handler binds to the looper of that thread,
     * and ActivityQueueCallback posts its delayed exit tasks here.
     */
    public static Handler mHandler = new Handler();
    public static Intent pendingIntent=null;
    public static int fineIndex;
    public static boolean debugLogging=false;
    /**
     * When true, a handled "exit" report keeps the process alive and starts a new guest round
     * instead of calling System.exit.
     */
    public static boolean keepAppAlive=true;
    public static boolean sessionActive=false;
    public static boolean loginRequired=false;
    public static boolean enterEnabled=true;
    public static boolean pausedFlag = false;
    public static boolean refreshFlag = false;
    public static boolean pendingFlag = false;
    /**
     * Set by the exit step in ActivityQueueCallback once an "exit" report has been handled.
     */
    public static boolean exitRequested=false;
    public static boolean activityStopped=false;
    public static boolean loginCompleted=false;
    public static boolean onlinePaymentEnabled=true;
    public static String defaultFcmToken="";
    public static JSONArray products;
    public static String billId;
    /**
     * Batches of the current activity report that are still waiting for confirmation; each
     * updateUserActivity call reassigns it, and ActivityQueueCallback shrinks it as batches
     * succeed.
     */
    static ArrayList<JSONArray> activitiesQueueArray;

    /**
     * The steps run in order, because later ones read appContext and resources set earlier.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first, so any exception thrown later in onCreate happens after crash reporting is
        // set up.
        ACRA.init(this);
        // FirebaseInitProvider does this before onCreate on a device; a JVM run creates no providers.
        FirebaseApp.initializeApp(this);

        appContext = getApplicationContext();

        getBaseContext();

        resources = getResources();

        // Below Android Q, storage goes under external storage when it is mounted and into
        // internal files otherwise; on Q and later, storagePath, databaseDirName and database all
        // stay null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                storagePath = Environment.getExternalStorageDirectory() + "/Android/data/" + appContext.getPackageName() + "/";
            else
                storagePath = appContext.getFilesDir().toString() + "/";
            File file = new File(storagePath);
            // Creates only the parent of storagePath; initStorage later makes storagePath itself
            // together with the databases folder.
            file.getParentFile().mkdirs();
            databaseDirName = "databases";
            AppLog.logMessage("","database path: "+storagePath,debugLogging);

            // Tables are created only when write permission for external storage is already
            // granted at start; otherwise database stays null for the whole process.
            if (appContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                initStorage(appContext);
                createTables();
            }
        }

        // A missing font file makes createFromAsset throw, which ends onCreate at this point.
        mitraFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/mitra.ttf");
        boldFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/IRANSansMobileBold.ttf");
        Typeface.createFromAsset(appContext.getAssets(), "fonts/IRANSansMobileLight.ttf");

        userInfoPrefs = appContext.getSharedPreferences("userInfo", MODE_PRIVATE);

        layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

        purchaseUriPrefix=getString(R.string.schemaPrefix) + "://purchase/";

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        // Clears "activeSection" in "user_identifier_variable" on every process start.
        SharedPreferences identifierPrefs = appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
        SharedPreferences.Editor identifier_editor = identifierPrefs.edit();
        identifier_editor.putString("activeSection","");
        identifier_editor.apply();

        // initializeProducts and fetchDrivingBillUpdate send network requests whose replies arrive
        // later, through callbacks.
        loadAppStrings();
        initializeProducts();
        getVersionName();
        fetchDrivingBillUpdate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // database is null when createTables never ran (Q and later, or no storage permission).
        if (database != null)
            database.close();
    }

    /**
     * Copies display strings from resources into static fields and builds the action-colour
     * drawable; resources must be set first.
     */
    private void loadAppStrings() {

        String numericId = getString(R.string.NumericId);
        int numericIdLength = numericId.length();
        padLeftZeros(numericId, 6 - numericIdLength);
        getString(R.string.WebserviceID);
        appName = getString(R.string.Name);
        aboutUs = getString(R.string.AboutUs);
        appUrl = getString(R.string.Url);
        action_color_drawable  = new ColorDrawable(resources.getColor(R.color.ActionColor));
    }


    /**
     * Prepends length zeros, and a zero or negative length returns the input unchanged; for
     * example ("123", 3) gives "000123".
     */
    public static String padLeftZeros(String inputString, int length) {
        for (int i = 0; i < length; i++) {
            inputString = "0" + inputString;
        }
        return inputString;
    }

    /**
     * Runs a length check and then an operator-specific pattern; each failing check overwrites
     * errorMessage, so the message of the last failing check is the one shown. For example,
     * ("09123456789", "MCI", true) passes both checks and returns true with no toast.
     */
    public static boolean isValidCellphone(String cellphone, String operator, boolean showError){
        boolean res=false;
        String errorMessage;
        boolean isValid;

        // At least 11 characters; matches() tests the whole string, so the patterns below then
        // demand the exact length.
        if (cellphone != null && !TextUtils.isEmpty(cellphone) && cellphone.length() >= 11) {
            errorMessage="";
            isValid=true;
        }
        else {
            errorMessage=resources.getString(R.string.incorrect_cellphone);
            isValid=false;
        }

        // MCI accepts 091 followed by eight digits, or 0990 followed by seven, eleven digits in
        // all.
        if (operator.equals("MCI") && !cellphone.matches("(([0]{1}[9]{1}[1]{1})([0-9]{8}))|(([0]{1}[9]{2}[0]{1})([0-9]{7}))")) {
            errorMessage=resources.getString(R.string.incorrect_mci_cellphone);
            isValid=false;
        }

        // MTN accepts 093, 090 or 094 followed by eight digits.
        if (operator.equals("MTN") && !cellphone.matches("([0]{1}[9]{1}([3]{1}|[0]{1}|[4]{1}))([0-9]{8})")) {
            errorMessage=resources.getString(R.string.incorrect_mtn_cellphone);
            isValid=false;
        }

        // RTL and WiMax check only the prefix, so only the first test limits the length.
        if (operator.equals("RTL") && !cellphone.startsWith("092")) {
            errorMessage=resources.getString(R.string.incorrect_rtl_cellphone);
            isValid=false;
        }

        if (operator.equals("WiMax") && !cellphone.startsWith("094")) {
            errorMessage=resources.getString(R.string.incorrect_wimax_cellphone);
            isValid=false;
        }

        // without an operator any known mobile prefix is accepted
        if (operator.equals("") && !cellphone.matches("([0]{1}[9]{1}[012349]{1})([0-9]{8})"))
            errorMessage=resources.getString(R.string.incorrect_cellphone);
        else
            res=isValid;

        // The toast uses appContext, so it needs no activity in front.
        if (showError && !res)
            Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();

        return res;
    }

    /**
     * Returns the price of an internet package for an operator, read from the cached catalogue or
     * from the bundled asset when nothing is cached. The text before the first "-", trimmed,
     * selects the category under categorizedFormat/<operator>, so "A - B" uses the key "A". The
     * full name must then match an entry's "name". Returns "" when nothing matches or when JSON
     * reading fails, such as for a missing operator object.
     */
    public static String getPackagePrice(String packageName, String operator){
        String price="";
        String[] nameParts = packageName.split("-");

        try {
            sharePrefs=appContext.getSharedPreferences("share_preferences", MODE_PRIVATE);
            String data=sharePrefs.getString("data","");
            String assumptionString = readAssetText("assumptions/applicationInitializeDataNew.json");
            JSONObject contentJson;
            if (data.equals(""))
                contentJson = new JSONObject(assumptionString);
            else
                contentJson = new JSONObject(data);

            JSONArray productsArray = contentJson.getJSONArray("products");
            JSONArray packagesArray = null;

            // A later "internetPackages" product overwrites packagesArray, so the last one wins.
            for (int i=0; i<productsArray.length(); i++) {
                JSONObject productJson = productsArray.getJSONObject(i);
                if (productJson.getString("key").equals("internetPackages")) {
                    JSONObject operatorPackages = productJson.getJSONObject("values").getJSONObject("categorizedFormat")
                            .getJSONObject(operator);
                    if (operatorPackages.has(nameParts[0].trim()))
                        packagesArray = operatorPackages.getJSONArray(nameParts[0].trim());
                }
            }

            if (packagesArray != null) {
                for (int i=0; i<packagesArray.length(); i++) {
                    String name = packagesArray.getJSONObject(i).getString("name");
                    // Every entry is scanned, so a duplicate name yields the price of the last
                    // match, and each entry with an empty name shows an "unavailable" toast on
                    // topActivity.
                    if (name.equals(packageName))
                        price = packagesArray.getJSONObject(i).getString("price");
                    else if (name.equals(""))
                        Toast.makeText(topActivity, resources.getString(R.string.unavailable_now), Toast.LENGTH_LONG).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

            AppLog.logException("","read package amount from sms exception: ",e,debugLogging);
        }

        return price;
    }

    /**
     * Same lookup as getPackagePrice. Returns "id;ussdCode" for a match, for example "17;17",
     * and "" when nothing matches, because the separator is set only on a match.
     */
    public static String getPackageIdAndUssd(String packageName, String operator){
        String ussdCode="";
        String[] nameParts = packageName.split("-");
        String packageId="";
        String separator="";

        try {
            sharePrefs=appContext.getSharedPreferences("share_preferences", MODE_PRIVATE);
            String data=sharePrefs.getString("data","");
            String assumptionString = readAssetText("assumptions/applicationInitializeDataNew.json");
            JSONObject contentJson;
            if (data.equals(""))
                contentJson = new JSONObject(assumptionString);
            else
                contentJson = new JSONObject(data);

            JSONArray productsArray = contentJson.getJSONArray("products");
            JSONArray packagesArray = null;

            for (int i=0; i<productsArray.length(); i++) {
                JSONObject productJson = productsArray.getJSONObject(i);
                if (productJson.getString("key").equals("internetPackages")) {
                    JSONObject operatorPackages = productJson.getJSONObject("values").getJSONObject("categorizedFormat")
                            .getJSONObject(operator);
                    if (operatorPackages.has(nameParts[0].trim()))
                        packagesArray = operatorPackages.getJSONArray(nameParts[0].trim());
                }
            }

            if (packagesArray != null) {
                for (int i=0; i<packagesArray.length(); i++) {
                    String name = packagesArray.getJSONObject(i).getString("name");
                    // The id, the USSD code and the separator are set together, so the result is
                    // either "" or id;ussdCode.
                    if (name.equals(packageName)) {
                        ussdCode = packagesArray.getJSONObject(i).getString("ussdCode");
                        packageId = packagesArray.getJSONObject(i).getString("id");
                        separator = ";";
                    }
                    else if (name.equals(""))
                        Toast.makeText(topActivity, resources.getString(R.string.unavailable_now), Toast.LENGTH_LONG).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

            AppLog.logException("","read package id from sms exception: ",e,debugLogging);
        }

        return packageId + separator + ussdCode;
    }

    /**
     * Picks an operator logo from the number's prefix: 091 and 099, 093 and 090, or 092; any other
     * prefix hides the view with INVISIBLE, which keeps its space in the row.
     */
    private static void setOperatorIcon(String phone,ImageView imageView){

        if (phone.startsWith("091") || phone.startsWith("099")) {
            imageView.setImageResource(R.drawable.mci_contact);
        }
        else if (phone.startsWith("093") || phone.startsWith("090")){
            imageView.setImageResource(R.drawable.operator_mtn);
        }
        else if (phone.startsWith("092")){
            imageView.setImageResource(R.drawable.rtl_contact);
        }
        else {
            imageView.setImageResource(R.drawable.operator_rtl);
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing when onCreate has not yet set userInfoPrefs.
     */
    public static void saveUserInfoFlag(boolean flag){
        if (userInfoPrefs != null)
            userInfoPrefs.edit().putBoolean("isUserInfoSaved",flag).apply();
    }

    /**
     * Shares the receipt.jpg that saveScreenshot writes to the cache "images" folder;
     * getUriForFile throws unless a FileProvider with the authority <package>.fileprovider covers
     * that path.
     */
    public static void shareReceiptImage() {

        File imagePath = new File(topActivity.getCacheDir(), "images");
        File newFile = new File(imagePath, "receipt.jpg");
        Uri contentUri = FileProvider.getUriForFile(topActivity, appContext.getPackageName() + ".fileprovider", newFile);

        if (contentUri != null) {
            final Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The read grant lets the chosen app open the content URI without storage permission
            // of its own.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(contentUri, topActivity.getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            topActivity.startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        }
    }


    /**
     * The match ignores case; any value other than MCI or RTL, an empty one included, maps to the
     * MTN label.
     */
    public static String getOperatorName(String operator){
        String res="";

        switch (operator.toUpperCase()){
            case "MCI": {
                res=appContext.getResources().getString(R.string.mci);
                break;
            }
            case "RTL": {
                res=appContext.getResources().getString(R.string.rtl);
                break;
            }
            default: {
                res=appContext.getResources().getString(R.string.mtn);
                break;
            }
        }

        return res;
    }

    /**
     * Needs topActivity to be set; the chooser title comes from R.string.shareApp.
     */
    public static void shareText(String subject, String text) {
        Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);

        txtIntent.setType("text/plain");
        txtIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        topActivity.startActivity(Intent.createChooser(txtIntent ,resources.getString(R.string.shareApp)));
    }

    /**
     * Captures the dialog's window through the drawing cache, may trim its bottom, writes
     * receipt.jpg to the cache "images" folder and opens the share chooser. Throwable is caught,
     * so any error, even running out of memory, is only logged.
     */
    public static void saveScreenshot(Dialog dialog,int orientation,int pagecount){

        try {
            Environment.getExternalStorageDirectory().toString();
            View rootView = dialog.getWindow().getDecorView().getRootView();
            rootView.setDrawingCacheEnabled(true);
            // A copy is made before the cache is switched off, because switching it off destroys
            // the cached bitmap.
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);

            Bitmap croppedBitmap =null;

            // The bottom cut is 36% of the height when pagecount is 0 and a fifth of it otherwise;
            // a 1000px capture keeps 640px or 800px.
            int cutHeight=0;
            if (pagecount==0)
                cutHeight = (int) (bitmap.getHeight() * 0.36);
            else
                cutHeight = bitmap.getHeight() / 5;
            croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() - cutHeight);

            File imagesFolder = new File(topActivity.getCacheDir(), "images");
            imagesFolder.mkdirs();

            FileOutputStream fos = new FileOutputStream(imagesFolder + "/receipt.jpg");
            // Only orientation 0 saves the cropped image; any other value saves the full capture.
            if (orientation==0)
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            else
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);


            fos.flush();
            fos.close();

            shareReceiptImage();


        } catch (Throwable e) {
            e.printStackTrace();

            AppLog.logException("","take screen shot exception: ",e,debugLogging);
        }
    }

    /**
     * Removes every non-digit and parses the rest. \d matches only ASCII digits here, so Persian
     * digits are dropped unless toEnglishDigits converted them first. Returns 0 when no digits
     * remain, the value overflows a long or text is null. For example, "1,250 Rials" gives 1250.
     */
    public static Long toLongDigits(String text){
        Long result=0L;

        try{
            String finalString = text.replaceAll("[^\\d]", "");
            result = Long.parseLong(finalString);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns hour:minute without zero padding, so five past nine comes out as "9:5". Persian
     * months after 6 use GMT+3:30, and months 1 to 6 use GMT+4:30.
     */
    public static String getCurrentTime()
    {
        String res="";

        //get time
        PersianCalendar persianCalendar = new PersianCalendar();
        final int currentMonth = Integer.parseInt(persianCalendar.getCurrentPersianMonth());
        Calendar calendar;
        if (currentMonth > 6)
            calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+3:30"));
        else
            calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+4:30"));

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        res=hour+":"+minute;

        return  res;
    }

    /**
     * Gregorian year/month/day in the device time zone, without padding; Calendar counts months
     * from 0, hence the +1, so month index 2 prints as 3.
     */
    public static String getCurrentDate()
    {
        String res="";

        //get date
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        res=year+"/"+month+"/"+day;

        return  res;
    }

    /**
     * Appends a timestamped activity to the list stored in "user_identifier_variable", splits the
     * whole list into batches of ten, records them in activitiesQueueArray and starts sending at
     * batch 0. It uses the login token, or the guest token when no login token is stored.
     */
    public static void updateUserActivity(final String status, final String message){

        try{

            SharedPreferences identifierPrefs = appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
            SharedPreferences.Editor identifierEditor = identifierPrefs.edit();

            String token = identifierPrefs.getString("token", "");
            String activities = identifierPrefs.getString("activities", "");

            // Also sets user_activity_mode to true and wait_time to 120000 in the same commit.
            identifierEditor.putBoolean("user_activity_mode",true);
            identifierEditor.putInt("wait_time",120000);

            JSONArray activitiesJsonArray;
            // Activities not yet sent are kept here, so each call resends that backlog together
            // with the new entry.
            if (activities.equals(""))
                activitiesJsonArray = new JSONArray();
            else
                activitiesJsonArray = new JSONArray(activities);

            if (token.equals(""))
                token=identifierPrefs.getString("guest_token","");

            Date date = Calendar.getInstance().getTime();
            // SimpleDateFormat uses the default locale, which may print non-ASCII digits;
            // sendActivityQueue turns them back into ASCII with toEnglishDigits.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeStr = formatter.format(date);

            JSONObject activityJson = new JSONObject();
            activityJson.put("time",timeStr);
            activityJson.put("status",status);
            activitiesJsonArray.put(activityJson);
            identifierEditor.putString("activities",String.valueOf(activitiesJsonArray));
            identifierEditor.apply();

            //send to server, split into batches of ten

            int jsonSize = activitiesJsonArray.length();
            ArrayList<JSONArray> jsonArrayList = new ArrayList<>();

            // A single pass over the indexes. A full batch is cut when k reaches the tenth item of
            // the current group, and a shorter tail is cut at the last index. With 23 items,
            // batches 0-9 and 10-19 are cut at k=9 and k=19, and 20-22 at k=22. With exactly 20
            // items there is no tail, since jsonSize is not greater than m*10. The list always
            // holds at least the new entry, so at least one batch exists.
            for (int k=0,m=0;k<jsonSize;k++) {

                if (k + 1 == (m * 10) + 10) {
                    JSONArray jsonArray = new JSONArray();
                    for (int l = m * 10; l < (m * 10) + 10; l++)
                        jsonArray.put(activitiesJsonArray.get(l));

                    jsonArrayList.add(jsonArray);
                    m++;
                }

                if (jsonSize < (m * 10) + 10 && jsonSize > m * 10 && k == jsonSize - 1){
                    JSONArray jsonArray = new JSONArray();
                    for (int l = m * 10; l < jsonSize; l++)
                        jsonArray.put(activitiesJsonArray.get(l));

                    jsonArrayList.add(jsonArray);
                    m++;
                }

            }

            // The copy shares the same JSONArray objects; callbacks remove from this copy while
            // indexing into jsonArrayList, whose positions stay fixed.
            activitiesQueueArray = new ArrayList<>(jsonArrayList);

            sendActivityQueue(status,message,0,token,jsonArrayList);

        }
        catch (JSONException e){
            e.printStackTrace();
            AppLog.logException("","update user activity json exception: ",e,debugLogging);

            // After a JSON error, an "exit" report still ends the process, whatever keepAppAlive
            // says.
            if (status.equals("exit"))
                System.exit(0);
        }

    }

    /**
     * Posts batch i with the bearer token, and the callback sends batch i+1 after a Success reply;
     * i must be a valid index into jsonArrayList.
     */
    static void sendActivityQueue(final String status, final String message, final int i,
                                  final String token, final ArrayList<JSONArray> jsonArrayList){

        SharedPreferences identifierPrefs = appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);

        HashMap<String, String> params = new HashMap<>();
        // Persian digits in the batch text are turned into ASCII digits before sending.
        params.put("activities", toEnglishDigits(String.valueOf(jsonArrayList.get(i))));

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        headers.put("Accept", "application/json");

        SharedPreferences.Editor identifierEditor = identifierPrefs.edit();
        // The stored list is emptied before the request; ActivityQueueCallback writes the
        // unconfirmed batches back through this same editor.
        identifierEditor.putString("activities", "");
        identifierEditor.apply();

        new HttpRequestBuilder().setContext(appContext)
                .setUrl(getUrlScheme() + "://app-api.example/api/updateUserActivity")
                .setMethod(Request.Method.POST)
                .setPriority((byte) 1)
                .setHeaders(headers)
                .setParams(params)
                .send(new ActivityQueueCallback(i, jsonArrayList, status, message, token, identifierEditor));
    }

    /**
     * Reports at once only when no login token is stored and a guest token is. In every other
     * case, a logged-in user included, it first asks for a new guest token and reports once the
     * reply arrives, whatever that reply is.
     */
    public static void ensureGuestToken(final String status, final String message){

        SharedPreferences preferences = appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        String token = preferences.getString("token","");
        preferences.getString("fcm_token", "");

        if (token.equals("") && !preferences.getString("guest_token", "").equals("")){
            updateUserActivity(status,message);

            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // Falls back to defaultFcmToken when no "fcm_token" is stored.
        params.put("fcmToken", preferences.getString("fcm_token", G.defaultFcmToken));
        params.put("webserviceId", resources.getString(R.string.WebserviceID));
        // The device's ANDROID_ID is sent as deviceId.
        params.put("deviceId", Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("osType", "Android");
        params.put("deviceManufacturer", Build.MANUFACTURER);
        params.put("deviceModel", Build.MODEL);
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("appVersion", getVersionName());

        new HttpRequestBuilder().setContext(appContext)
                .setUrl(getUrlScheme() + "://app-api.example/api/verifyAsGuest")
                .setMethod(Request.Method.POST)
                .setPriority((byte) 1)
                .setTimeout(40)
                .setParams(params)
                .send(new RequestCallback() {
                    // A failed request clears the guest token, so the report that follows uses the
                    // login token if there is one, or else an empty bearer value.
                    @Override
                    public void onFailure(int code, String error) {

                        editor.putString("guest_token","");
                        editor.apply();
                        updateUserActivity(status,message);

                        AppLog.logMessage("", "guest data error: "+error, debugLogging);
                    }

                    @Override
                    public void onSuccess(JSONObject json, String res) {
                        if (!res.equals("")) {
                            try {
                                JSONObject contentJson = new JSONObject(res);
                                // This local status shadows the status parameter; the
                                // updateUserActivity call below lies outside this block and
                                // receives the parameter.
                                String status = "";
                                if (contentJson.has("status"))
                                    status = contentJson.getString("status");

                                if (status.equals("Success")) { //status success

                                    String guestToken = contentJson.getString("token");

                                    // apply() below updates the in-memory preferences at once, so
                                    // updateUserActivity already reads the new guest token.
                                    editor.putString("guest_token",guestToken);

                                    AppLog.logMessage("","guestToken received",debugLogging);
                                }
                                else { //status error

                                    String errorMessage = contentJson.getString("errorMessage");

                                    editor.putString("guest_token","");

                                    AppLog.logMessage("","guest entry error: "+errorMessage,debugLogging);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                editor.putString("guest_token","");

                                AppLog.logException("","guest entry exception: ",e,debugLogging);
                            }

                            // An empty body skips every write, and the old guest token stays in
                            // place.
                            editor.apply();
                        }
                        updateUserActivity(status,message);

                    }

                    @Override
                    public void onFinish() {

                    }
                });

    }

    /**
     * Reads paymentGateways.ussdPrefix from the cached catalogue or from the bundled asset; any
     * JSON error, a missing key included, returns a fixed built-in prefix.
     */
    public static String getUssdPrefix(){
        String res="";

        try {
            sharePrefs=appContext.getSharedPreferences("share_preferences", MODE_PRIVATE);
            String data=sharePrefs.getString("data","");
            String assumptionString = G.readAssetText("assumptions/applicationInitializeDataNew.json");
            JSONObject contentJson;
            if (data.equals(""))
                contentJson = new JSONObject(assumptionString);
            else
                contentJson = new JSONObject(data);

            JSONObject paymentGatewaysObject = contentJson.getJSONObject("paymentGateways");
            res=paymentGatewaysObject.getString("ussdPrefix");

        } catch (JSONException e) {
            e.printStackTrace();

            res="*733*4*97*";

            AppLog.logException("","ussd pref exception: ",e,debugLogging);
        }

        return res;
    }

    /**
     * Creates the databases directory when it is missing; createTables opens the database file
     * inside that directory.
     */
    public static void initStorage(Context context) {

        // Also replaces appContext with the given context.
        appContext = context;
        // mkdirs creates storagePath and every missing parent together with the databases folder.
        try {
            File file = new File(storagePath+databaseDirName);

            if (!file.exists()) {
                file.mkdirs();

                AppLog.logMessage("","file not exist",debugLogging);
            }
        }
        catch (SQLiteException e) {
            e.printStackTrace();
            System.out.println("Database doesn't exist");

            AppLog.logException("","Database doesn't exist exception: ",e,debugLogging);
        }

    }

    /**
     * From Android P on it reads getLongVersionCode, cast to int, and before that the versionCode
     * field; it returns 1000 when the package lookup fails.
     */
    public static int getVersionCode(){
        int res=1000;

        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                res = (int) pInfo.getLongVersionCode();
            else
                res = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            AppLog.logException("","app version code exception: ",e,debugLogging);
        }

        return res;
    }

    /**
     * On failure it returns a fixed error text instead of an empty string, and ensureGuestToken
     * sends whatever comes back as appVersion.
     */
    public static String getVersionName(){
        String res="";

        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            res = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            res = "app version name not found exception";

            e.printStackTrace();

            AppLog.logException("","app version name exception: ",e,debugLogging);
        }

        return res;
    }

    /**
     * Posts the webservice id, version code and market flag. On success it caches the whole reply
     * as "data" in "share_preferences", which the package and USSD lookups then prefer over the
     * bundled asset. The same reply fills the support phone, products, update fields, disable flag
     * and privacy text, each in its own preference file or field.
     */
    public static void initializeProducts() {

        sharePrefs=appContext.getSharedPreferences("share_preferences", MODE_PRIVATE);

        HashMap<String, String> params = new HashMap<>();
        params.put("webserviceId", resources.getString(R.string.WebserviceID));
        params.put("appVersion", String.valueOf(getVersionCode()));
        params.put("isMarketVersion",resources.getString(R.string.IsMarketVersion));

        new HttpRequestBuilder().setContext(appContext)
                .setUrl(getUrlScheme() + "://main-api.example/services/v3/EasyCharge/applicationInitializeDataNew")
                .setMethod(Request.Method.POST)
                .setTimeout(30)
                .setPriority((byte) 1)
                .setParams(params)
                .send(new RequestCallback() {
                    @Override
                    public void onFailure(int code, String error) {
                        AppLog.logMessage("","initialize product  failure: "+error,debugLogging);
                    }

                    @Override
                    public void onSuccess(JSONObject json, String res) {
                        try {
                            AppLog.logMessage("","initialize content response: "+res,debugLogging);

                            SharedPreferences disablePrefs = appContext.getSharedPreferences("disable_preferences", 0);
                            SharedPreferences.Editor disableEditor = disablePrefs.edit();

                            JSONObject contentJson = new JSONObject(res);

                            // The cache is written before any other key is read, so a reply that
                            // lacks a later key is still cached, although the steps after it stop
                            // at the JSONException.
                            SharedPreferences.Editor editor = sharePrefs.edit();
                            editor.putString("data", contentJson.toString());
                            editor.apply();

                            SharedPreferences shPreferences = appContext.getSharedPreferences("support", MODE_PRIVATE);
                            SharedPreferences.Editor shEditor = shPreferences.edit();
                            shEditor.putString("phone", contentJson.getJSONObject("support").getString("phone")).apply();

                            products = contentJson.getJSONArray("products");

                            //update data
                            JSONObject jsonObject = new JSONObject(res);
                            JSONObject updateDataObject = jsonObject.getJSONObject("updateData");
                            minVersion = updateDataObject.getInt("minVersion");
                            latestVersion = updateDataObject.getInt("version");
                            // Because getUrlScheme returns "https", this replace leaves the URL as
                            // it is.
                            updateDownloadUrl=updateDataObject.getString("downloadURL").replace("https",getUrlScheme());

                            //disable data
                            JSONObject disableDataJson = new JSONObject(res);
                            JSONObject disableJson = disableDataJson.getJSONObject("activation");
                            boolean disableMode = disableJson.getBoolean("status");
                            String errorMessage = disableJson.getString("message");

                            // Stored inverted: activation.status true means enabled, so "disable"
                            // becomes false.
                            disableEditor.putBoolean("disable",!disableMode);
                            disableEditor.putString("error_message",errorMessage);
                            disableEditor.apply();

                            //public charity
                            JSONObject pubCharityDataJson = new JSONObject(res);
                            // Only checks that "charities" is an array; when it is missing, the
                            // exception skips the rules text below.
                            pubCharityDataJson.getJSONArray("charities");

                            SharedPreferences rulesPreferences = appContext.getSharedPreferences("rules_preferences", MODE_PRIVATE);
                            SharedPreferences.Editor rulesPrefsEditor = rulesPreferences.edit();
                            rulesPrefsEditor.putString("rules_text",contentJson.getString("privacyPolicyContent"));
                            rulesPrefsEditor.apply();

                        } catch (JSONException e) {
                            e.printStackTrace();

                            AppLog.logException("","initialize product exception: ",e,debugLogging);
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Compares the package of the top task's top activity with this app's package; returns false
     * when no task is reported.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            return !taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName());
        }

        return false;
    }

    /**
     * The one place that sets the scheme for every request URL here.
     */
    public static String getUrlScheme() {
        return "https";
    }

    /**
     * A network that is still connecting counts as available.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }

    /**
     * Groups digits with the default locale's separator, so "1250000" becomes "1,250,000" in an
     * English locale; text without digits yields "0".
     */
    public static String formatNumber(String number) {
        String res = "";
        try {
            res = String.format("%,d", toLongDigits(number));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Scans the original positions one by one; when it finds an ASCII digit, it replaces every
     * copy of that digit in the whole string at once. Each digit is one char in both forms, so the
     * length stays the same and later positions still line up. For example, "1250" is converted in
     * four steps, for 1, 2, 5 and 0.
     */
    public static String toPersianDigits(String text){
        String value = text;
        String[] engNumbers   = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
        String[] persianNumbers = new String[] {  "۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹" };

        for (int i=0 ; i <text.length() ; i++) {
            List<String> list = Arrays.asList(engNumbers);

            String chars = value.substring(i, i + 1);
            // check whether we got specified number at current index
            int valueIndex = list.indexOf(chars);

            if (valueIndex >= 0) {
                value = value.replace(engNumbers[valueIndex], persianNumbers[valueIndex]);
            }

        }
        return value;
    }

    /**
     * Works like toPersianDigits but maps each digit in the persianNumbers array back to ASCII;
     * characters not in that array are left as they are.
     */
    public static String toEnglishDigits(String text){
        String value = text;
        String[] engNumbers   = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
        String[] persianNumbers = new String[] {  "۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹" };

        for (int i=0 ; i <text.length() ; i++) {

            List<String> list = Arrays.asList(persianNumbers);

            String chars = value.substring(i, i + 1);
            // check whether we got specified number at current index
            int valueIndex = list.indexOf(chars);

            if (valueIndex >= 0) {
                value = value.replace(persianNumbers[valueIndex], engNumbers[valueIndex]);
            }

        }
        return value;
    }

    /**
     * Converts a size given in "SP", "PX" or, for any other unit string, dp into whole pixels,
     * dropping the fraction; 350 dp at a density of 2.0 gives 700.
     */
    public static int toPixels(String unit,float size){

        int res=0;

        switch (unit){
            case "SP":
                res = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, resources.getDisplayMetrics()));
                break;
            case "PX":
                res = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, resources.getDisplayMetrics()));
                break;

            default:
                res = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, resources.getDisplayMetrics()));
                break;
        }

        return res;
    }

    /**
     * Opens or creates database.db under storagePath/databaseDirName and adds five tables when
     * they are missing; initStorage must have made the folder first. Any failure is only logged,
     * and if the open itself fails, database stays null.
     */
    public static void createTables(){

        try {
            database = SQLiteDatabase.openOrCreateDatabase(storagePath + databaseDirName + "/database.db", null);

            database.execSQL("CREATE  TABLE  IF NOT EXISTS topup (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , status TEXT, tran_id TEXT,"
                    + "operator TEXT, amount TEXT, cell_phone TEXT, date TEXT,isOffline BOOLEAN)");

            database.execSQL("CREATE  TABLE  IF NOT EXISTS internet_package (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , status TEXT, tran_id TEXT,"
                    + "package_id TEXT,package_name TEXT, amount TEXT, cell_phone TEXT, date TEXT,isOffline BOOLEAN)");

            database.execSQL("CREATE  TABLE  IF NOT EXISTS pin (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , status TEXT, tran_id TEXT,"
                    + "pin_product_kind TEXT, pin_product_name TEXT, unit_amount TEXT, count TEXT, pin TEXT, serial TEXT, date TEXT,isOffline BOOLEAN)");

            database.execSQL("CREATE  TABLE  IF NOT EXISTS bill (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , status TEXT,ref_id TEXT, tran_id TEXT,"
                    + "bill_type TEXT, bill_amount TEXT, bill_id TEXT, payment_id TEXT, date TEXT,isOffline BOOLEAN)");

            database.execSQL("CREATE  TABLE  IF NOT EXISTS news (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , title TEXT, content TEXT, is_read TEXT, date TEXT)");

        }  catch (Exception e) {
            e.printStackTrace();

            AppLog.logException("","create database exception: ",e,debugLogging);
        }
    }

    public static void setDialogWidth(Dialog dialog){

        int screenLayout = resources.getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        int orientation = resources.getConfiguration().orientation;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Large or xlarge screens in landscape get a fixed width of 400px, all others fill the
        // width.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && screenLayout > Configuration.SCREENLAYOUT_SIZE_NORMAL)
            lp.width=400;
        else
            lp.width=WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Handles a contact picked through the intent data. For each row with a phone number it opens
     * a dialog and collects unique mobile numbers after normalising +98 and 98 prefixes. It then
     * fills editText at once when one number qualifies, or lists several for the user to tap.
     */
    public static void importContactPhone(final Activity context,final Intent data,final EditText editText) {

        // Shared by every row of the cursor, so a number already collected for one contact counts
        // as a duplicate for the next.
        final ArrayList<JSONObject> phoneNumbers = new ArrayList<>();

        Cursor cursor = context.managedQuery(data.getData(), null, null, null, null);
        ContentResolver cr = context.getContentResolver();
        //if the data was successfully obtained
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // HAS_PHONE_NUMBER is read as text and parsed; a contact without phones gets a
                // toast instead of a dialog.
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{contactId}, null);

                    // The dialog is shown before the numbers are read, and it is dismissed again
                    // when no number or only one number qualifies.
                    final Dialog phoneDialog = new Dialog(topActivity, R.style.BrineNoTranslucent);
                    phoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    phoneDialog.setCancelable(true);
                    phoneDialog.setCanceledOnTouchOutside(true);
                    phoneDialog.setContentView(R.layout.dialog_phone_number);

                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(phoneDialog.getWindow().getAttributes());
                    lp.width=toPixels("DIP",350f);
                    phoneDialog.getWindow().setAttributes(lp);

                    TextView title=(TextView) phoneDialog.findViewById(R.id.txtContactName);
                    LinearLayout contentContainer=(LinearLayout) phoneDialog.findViewById(R.id.layoutContent);

                    title.setText(name);
                    phoneDialog.show();

                    while (phoneCursor.moveToNext()) {
                        int phoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ","");

                        // For example, "+989121234567" becomes "9121234567" and then
                        // "09121234567".
                        if (phoneNumber.startsWith("+98") || phoneNumber.startsWith("98")) {
                            // Removes only the country prefix; the matches check below then drops
                            // invalid results.
                            phoneNumber=phoneNumber.replaceFirst("^\\+?98","").trim();
                            if (!phoneNumber.startsWith("0"))
                                phoneNumber="0"+phoneNumber;
                        }

                        boolean isExist=false;

                        // Compares trimmed stored numbers with the normalised one, so the same
                        // number saved with and without +98 appears once.
                        for (JSONObject jsonObject:phoneNumbers){
                            try {
                                if (jsonObject.getString("cellphone").trim().equals(phoneNumber)){
                                    isExist=true;
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                AppLog.logException("","contact json exception: ",e,debugLogging);
                            }
                        }

                        // Only 11-digit numbers starting with 090, 091, 092, 093, 094 or 099 are
                        // kept.
                        if (!isExist && phoneNumber.matches("([0]{1}[9]{1}[012349]{1})([0-9]{8})")) {

                            JSONObject cellphoneJson = new JSONObject();
                            try {
                                cellphoneJson.put("cellphone",phoneNumber);
                                cellphoneJson.put("type",phoneType);
                                phoneNumbers.add(cellphoneJson);
                            } catch (JSONException e) {
                                e.printStackTrace();

                                AppLog.logException("","duplicate contact json exception: ",e,debugLogging);
                            }
                        }
                    }

                    phoneCursor.close();

                    // With no qualifying number, the dialog closes and a toast is shown, and the
                    // listing loop below does nothing.
                    if (phoneNumbers.size()==0) {

                        phoneDialog.dismiss();

                        Toast.makeText(topActivity, resources.getString(R.string.no_contact_phone_number), Toast.LENGTH_LONG).show();
                    }

                    //list phone numbers

                    for (int i=0;i<phoneNumbers.size();i++){
                        try {
                            JSONObject jsonObject = phoneNumbers.get(i);

                            int phoneType = jsonObject.getInt("type");
                            int imgId=0;
                            final String cellphone=jsonObject.getString("cellphone");

                            switch (phoneType){
                                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                    imgId=R.drawable.ic_home;
                                    break;

                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                    imgId=R.drawable.ic_mobile_contact;
                                    break;

                                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                    imgId=R.drawable.ic_work_number;
                                    break;

                                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                                    imgId=R.drawable.ic_work_number;
                                    break;

                                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                    imgId=R.drawable.ic_fax;
                                    break;

                                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                                    imgId=R.drawable.ic_fax;
                                    break;

                                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                                    imgId=R.drawable.ic_fax;
                                    break;

                                default:
                                    imgId=R.drawable.ic_other;
                                    break;
                            }

                            LinearLayout layout;
                            final ChrTextView label ;
                            ImageView typeIcon;

                            // Several numbers become tappable rows; a single number goes straight
                            // into the field, and the dialog closes.
                            if (phoneNumbers.size()>1){

                                layout = new LinearLayout(topActivity);
                                layout.setPadding((10), (10), (10), (10));
                                layout.setOrientation(LinearLayout.HORIZONTAL);
                                layout.setGravity(Gravity.CENTER);
                                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                                typeIcon = new ImageView(topActivity);
                                typeIcon.setImageResource(imgId);
                                LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                image_params.setMargins(0,0,toPixels("DIP", 15f),0);
                                typeIcon.setLayoutParams(image_params);

                                label = new ChrTextView(topActivity);
                                label.setText(cellphone);
                                label.setTextSize(18);
                                label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                label.setTextColor(resources.getColor(R.color.black));
                                label.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,0.6f));

                                ImageView operatorImageView = new ImageView(topActivity);
                                setOperatorIcon(cellphone,operatorImageView);
                                LinearLayout.LayoutParams operatorImageParams = new LinearLayout.LayoutParams(toPixels("DIP", 30f), toPixels("DIP", 30f));
                                operatorImageView.setLayoutParams(operatorImageParams);

                                layout.addView(typeIcon);
                                layout.addView(label);
                                layout.addView(operatorImageView);

                                LinearLayout divider_layout = new LinearLayout(topActivity);
                                divider_layout.setBackgroundColor(resources.getColor(R.color.divider));
                                divider_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (2)));

                                contentContainer.addView(layout);
                                contentContainer.addView(divider_layout);

                                layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (cellphone.length() > 11) {
                                            Toast.makeText(topActivity, resources.getString(R.string.more_than_11_character), Toast.LENGTH_LONG).show();
                                        }
                                        else {
                                            setPhoneText(label.getText().toString(),editText);
                                            phoneDialog.dismiss();
                                        }
                                    }
                                });

                            }
                            else {
                                setPhoneText(cellphone,editText);
                                phoneDialog.dismiss();

                                break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                            AppLog.logException("","contact list json exception: ",e,debugLogging);
                        }
                    }


                }else {

                    Toast.makeText(topActivity, resources.getString(R.string.no_contact_phone_number), Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Removes all whitespace, turns +98 into 0 and moves the cursor to the end; "+98 912 123 4567"
     * gives "09121234567".
     */
    private static void setPhoneText(String phone,EditText phoneEditText){

        String finalPhone=phone.replaceAll("\\s","");
        if (finalPhone.startsWith("+98"))
            finalPhone=finalPhone.replace("+98","0");

        phoneEditText.setText(finalPhone);
        phoneEditText.setSelection(finalPhone.length());
    }

    /**
     * Returns the real display height minus the usable height, the space taken by system bars such
     * as the navigation bar. For CreateTicketActivity, the navigation bar height is also taken
     * off. With a real height of 2340, a usable 2214 and a bar of 126, other screens get 126 and
     * CreateTicketActivity gets 0. Below Android 4.2, or when the heights match, it returns 0.
     */
    @SuppressLint("NewApi")
    public static int getBottomInsetHeight(Activity activity){

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

            int navbarHeight = 0;

            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0 && activity.getClass().getSimpleName().equals("CreateTicketActivity")) {
                navbarHeight = resources.getDimensionPixelSize(resourceId);
            }

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            int screenOffset = dm.heightPixels;

            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            int totalHeight = dm.heightPixels;

            if (totalHeight > screenOffset) {
                return totalHeight - screenOffset - navbarHeight;
            }
        }

        return 0;
    }

    /**
     * A null userInfoPrefs throws inside the try, and the result is false.
     */
    public static boolean isUserInfoSaved(){

        boolean res=false;

        try {
            res =userInfoPrefs.getBoolean("isUserInfoSaved",false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return  res;
    }

    /**
     * The call needs a view for its window token, so a new, unattached View stands in when nothing
     * has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = activity.getCurrentFocus();
        if (v == null)
            v = new View(activity);

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    /**
     * Reads the whole asset as UTF-8 into a buffer sized by available(), with a single read call;
     * returns null on an I/O error, such as a missing file.
     */
    public static String readAssetText(String filename)
    {
        String txt = "";
        try
        {
            InputStream is = resources.getAssets().open(filename);

            int size = is.available();

            byte []buffer = new byte[size];
            is.read(buffer);
            is.close();

            txt = new String(buffer, "UTF-8");
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            txt = null;

            AppLog.logException("","load json from assets io exception: ",ex,debugLogging);
        }

        return txt;
    }

    /**
     * Clears the login fields in "user_identifier_variable" and opens SupportOnlineActivity with
     * should_finish unless that screen is already topActivity. It then shows a notice and finishes
     * the given activity; loginRequired is set only when the new screen is started.
     */
    public static void logout(Activity activity){

        SharedPreferences identifierPrefs = appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
        SharedPreferences.Editor editor = identifierPrefs.edit();
        editor.putString("token","");
        editor.putString("uid","");
        editor.putBoolean("is_login",false);
        editor.putString("cellphone","");
        editor.putStringSet("values", new HashSet<String>());

        editor.putInt("ticket_count",0);
        editor.apply();

        // Compares simple class names, so topActivity must be set before logout is called.
        String className = G.topActivity.getClass().getSimpleName();
        if (!className.equals(SupportOnlineActivity.class.getSimpleName())) {
            Intent intent = new Intent(activity, SupportOnlineActivity.class);
            intent.putExtra("should_finish",true);
            G.loginRequired = true;
            activity.startActivity(intent);
        }
        Toast.makeText(activity, resources.getString(R.string.can_not_access), Toast.LENGTH_LONG).show();
        sessionActive = false;
        activity.finish();

    }

    /**
     * Runs only when a network is available. A Success reply stores lastUpdate, with Persian
     * digits, in drivingBillLastUpdate; every other outcome is only logged.
     */
    public void fetchDrivingBillUpdate(){

        if (isNetworkAvailable()) {
            String url = getUrlScheme() + "://main-api.example/services/v3/EasyCharge/drivingBillLastUpdate";

            HashMap<String, String> params = new HashMap<>();
            params.put("webserviceId", resources.getString(R.string.WebserviceID));

            new HttpRequestBuilder().setContext(appContext)
                    .setUrl(url)
                    .setMethod(Request.Method.POST)
                    .setPriority((byte) 1)
                    .setParams(params)
                    .setTimeout(20)
                    .send(new RequestCallback() {
                        @Override
                        public void onFailure(int code, String error) {
                            AppLog.logMessage("","car fine last update G on failure: "+error,debugLogging);
                        }

                        @Override
                        public void onSuccess(JSONObject json, String res) {
                            AppLog.logMessage("","car fine last update in G response: "+res,debugLogging);

                            try {
                                JSONObject contentJson = new JSONObject(res);
                                String status = "";
                                if (contentJson.has("status"))
                                    status = contentJson.getString("status");

                                if (status.equals("Success")) { //status success
                                    drivingBillLastUpdate = G.toPersianDigits(contentJson.getString("lastUpdate"));
                                }
                                else { //status error

                                    final String errorMessage = contentJson.getString("errorMessage");

                                    AppLog.logMessage("","car fine G last update error: "+errorMessage,debugLogging);
                                }
                            } catch (Exception e) {

                                e.printStackTrace();

                                AppLog.logException("","car fine G exception, last update: ",e,debugLogging);
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
        }
    }
}
