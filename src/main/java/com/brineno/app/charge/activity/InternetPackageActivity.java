/*
 * Activity for buying a mobile internet package: it reads a products JSON, picks an operator, and
 * shows that operator's packages grouped by package kind and then by category. The products JSON
 * comes from the "data" preference or from a bundled asset. The operator comes from the phone
 * number's prefix, or from the operator spinner when the tarabord box is checked. onCreate wires
 * the views and calls refreshPackages. That runs loadProducts (operator entry and kind list), then
 * setupPackageSpinner, then addCategoryView once per non-empty category; the selected tab's
 * packages are loaded by loadCategoryPackages into parallel lists and the details panel. Typing a
 * prefix, toggling tarabord or picking an operator all go through applyOperator, which clears the
 * tabs and refreshes again. The shared requestValues, handed to the purchase button, gets the
 * current phone, operator and package on each change.
 */
package com.brineno.app.charge.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.PackageAdapter;
import app.base.PurchaseActivity;
import app.data.AppHelper;
import app.dortaro.AppLog;
import app.models.PackageItem;
import widget.PaymentHelperLayout;

import com.brineno.app.charge.G;
import com.brineno.app.charge.customview.ChrSpinner;
import com.brineno.app.charge.customview.ChrTextView;

import ir.farasan.app.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on PurchaseActivity for the toolbar views (logoText, drawerIcon, backIcon, logoLayout)
 * and for setupActionBar, closeApp and pickContact.
 */
public class InternetPackageActivity extends PurchaseActivity {

    private EditText phoneEdit;
    private TextView priceView;
    private TextView otherView;
    private TextView durationView;
    private TextView dayVolumeView;
    private TextView nightVolumeView;
    private ChrSpinner packageSpinner;
    private ChrSpinner operatorSpinner;
    private LinearLayout otherLayout;
    private LinearLayout categoryLayout;
    private LinearLayout categoryTextLayout;
    private LinearLayout choosePackageLayout;
    private LinearLayout packageDetailsLayout;
    private LinearLayout categoryRowOneLayout;
    private LinearLayout categoryRowTwoLayout;
    private LinearLayout categoryRowThreeLayout;
    private LinearLayout categoryRowFourLayout;
    private LinearLayout choosePackageTextLayout;
    private TextView noCategoryView;
    private Dialog packageDialog;
    /**
     * Lower-case operator code "mci", "mtn" or "rtl". It names the operator's entry in the
     * products JSON and the drawable for its logo, and it chooses the panel and accent colors.
     */
    private String operator;
    /**
     * The price, packageId and packageTypeChar fields hold the package currently shown. They are
     * copied into requestValues and are set to "0" when the selected category is empty.
     */
    private String price;
    private String packageId;
    private String packageTypeChar;
    private String phoneNumber;
    private String otherText;
    private String duration;
    private String dayVolumeText;
    private String nightVolumeText;
    /**
     * Operator saved under "tarabord_operator". When it is non-empty the activity starts in
     * tarabord mode, and applyOperator falls back to it for changes that do not come from the
     * operator spinner.
     */
    private String tarabordOperator;
    /**
     * Background for every category tab except the selected one, which gets gray_brown. It tracks
     * the operator (orange, dark_blue or dark_purple).
     */
    private int accentColor;
    /**
     * The lists from here through nightVolumes are parallel: index i in each describes the i-th
     * package of the category last passed to loadCategoryPackages.
     */
    private List<String> packageNames;
    private ArrayList<String> prices;
    private ArrayList<String> otherValues;
    private ArrayList<String> durations;
    private ArrayList<String> ussdCodes;
    private ArrayList<String> dayVolumes;
    private ArrayList<String> packageIds;
    private ArrayList<String> nightVolumes;
    /**
     * Distinct package kinds, taken from the second word of the operator's category names. They
     * feed the kind spinner, and packageKind is one of them.
     */
    private ArrayList<String> packageKinds;
    /**
     * Resource entry names (such as "txtCategory3") of the tabs shown by the last refresh. They
     * are used to hide and recolor those tabs later.
     */
    private ArrayList<String> categoryViewIds;
    private ArrayList<Integer> categoryViewResIds;
    /**
     * Every category key of the current kind, including keys whose package array is empty and so
     * get no tab.
     */
    private ArrayList<String> categoryKeys;
    private CheckBox tarabordCheckBox;
    private ImageView operatorImage;
    /**
     * The "products" array of the app data. loadProducts searches it for the "internetPackages"
     * entry.
     */
    private JSONArray products;
    /**
     * The operator's object under twoStepCategorizedFormat. Its keys have the form "<line kind>
     * <package kind>", and each value maps category names to package arrays.
     */
    private JSONObject operatorPackages;
    /**
     * Object under selectedPackageKey inside operatorPackages, mapping each category name to its
     * array of packages.
     */
    private JSONObject categoryPackages;
    private JSONArray categoryNames;
    /**
     * Key of the highlighted tab. Before each refresh it is copied into activeCategory, so the
     * same category stays selected when the new kind or operator still has it.
     */
    private String lastSelectedCategory = "";
    private String activeCategory = "";
    /**
     * Number of the next tab slot (txtCategory1 to txtCategory12) that addCategoryView fills. It
     * must be reset to 1 before each refresh.
     */
    private int categoryIndex = 1;
    /**
     * Reset to true by refreshPackages. While it stays true, the next tab added becomes the
     * selected one.
     */
    private boolean autoSelectCategory = true;
    /**
     * Title picked in the kind spinner. An empty value means no choice yet, and loadProducts then
     * sets it to the first kind.
     */
    private String selectedKind = "";
    /**
     * Key into operatorPackages, built as getPackageKind() + " " + packageKind.
     */
    private String selectedPackageKey;
    private String packageKind;
    private boolean hasSelectedPackage;
    private int selectedCategoryId;
    /**
     * Request code for the contact picker, raised by one on each permission grant.
     */
    private int contactRequestCode = 0;
    /**
     * Parameters for the purchase button. Each selection step puts the latest values here under
     * fixed keys such as "price", "packageId" and "cellphone".
     */
    private ContentValues requestValues = new ContentValues();
    /**
     * Either "true" (tarabord checked) or "", sent as "isTarabord".
     */
    private String tarabordValue = "";
    private boolean shouldCheckValidation;//This is whether a number should be checked for prefix or not, if not user can choose any operator for it it used together with tarabord because a tarabord number can be 090* or 093*
    /**
     * True after a delete key went down. While it is set, the text watcher skips prefix detection,
     * so shortening the number does not switch operator.
     */
    private boolean deleting = false;
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {

        // Any RESULT_OK result is treated as a picked contact without checking reqCode.
        // onRequestPermissionsResult uses a new code for each pick.
        super.onActivityResult(reqCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            G.importContactPhone(this, data, phoneEdit);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Clears the shared session flag before finishing, as the logo click does.
        G.sessionActive = false;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_package);
        setupActionBar();
        closeApp();
        AppHelper.showNewsDialog(G.appContext, this, getIntent());
        ImageView loadFromContacts = (ImageView) findViewById(R.id.loadFromContacts);
        priceView = (TextView) findViewById(R.id.txtPrice);
        otherView = (TextView) findViewById(R.id.txtOther);
        durationView = (TextView) findViewById(R.id.txtDuration);
        dayVolumeView = (TextView) findViewById(R.id.txtDayVolume);
        nightVolumeView = (TextView) findViewById(R.id.txtNightVolume);
        TextView txtTarabord = (TextView) findViewById(R.id.txtTarabord);
        noCategoryView = (TextView) findViewById(R.id.txtNoCategoryValue);
        otherLayout = (LinearLayout) findViewById(R.id.layoutOther);
        categoryLayout = (LinearLayout) findViewById(R.id.layoutCategory);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layoutMain);
        categoryTextLayout = (LinearLayout) findViewById(R.id.layoutCategoryText);
        choosePackageLayout = (LinearLayout) findViewById(R.id.layoutChoosePackage);
        packageDetailsLayout = (LinearLayout) findViewById(R.id.layoutPackageDetails);
        categoryRowOneLayout = (LinearLayout) findViewById(R.id.layoutCategoryRowOne);
        categoryRowTwoLayout = (LinearLayout) findViewById(R.id.layoutCategoryRowTwo);
        categoryRowFourLayout = (LinearLayout) findViewById(R.id.layoutCategoryRowFour);
        categoryRowThreeLayout = (LinearLayout) findViewById(R.id.layoutCategoryRowThree);
        choosePackageTextLayout = (LinearLayout) findViewById(R.id.layoutChoosePackageText);
        operatorImage = (ImageView) findViewById(R.id.imgOperator);
        packageSpinner = (ChrSpinner) findViewById(R.id.chrSpinner);
        operatorSpinner = (ChrSpinner) findViewById(R.id.chrOperatorSpinner);
        tarabordCheckBox = (CheckBox) findViewById(R.id.chkTarabord);

        phoneEdit = (EditText) findViewById(R.id.edtPhoneNumber);
        // Saved user phone, "" if none. It decides the starting operator below and fills the phone
        // field.
        phoneNumber = G.userInfoPrefs.getString("phone", "");
        tarabordOperator = G.userInfoPrefs.getString("tarabord_operator", "");
        // Operator passed by the caller under "operatorName", otherwise "mci". The prefix checks
        // below override it.
        operator = getIntent().hasExtra("operatorName") ? getIntent().getStringExtra("operatorName") : "mci";
        // Full-string match: "09" followed by 3, 0 or 4, then exactly eight digits. For example,
        // "09351234567" matches, but a shorter "0935" does not.
        if (phoneNumber.matches("([0]{1}[9]{1}([3]{1}|[0]{1}|[4]{1}))([0-9]{8})")) {
            operator = "mtn";
            accentColor = getResources().getColor(R.color.orange);
        }
        // These prefix checks test only the start, with no length check, and a later match
        // overrides an earlier one.
        if (phoneNumber.startsWith("091") || phoneNumber.startsWith("099")) {
            operator = "mci";
            accentColor = getResources().getColor(R.color.dark_blue);
        }
        if (phoneNumber.startsWith("092")) {
            operator = "rtl";
            accentColor = getResources().getColor(R.color.dark_purple);
        }
        // Titles and values are added in the same order, so index i of the spinner maps title i to
        // code i.
        ArrayList<String> operators = new ArrayList<>();
        operators.add(getResources().getString(R.string.mci));
        operators.add(getResources().getString(R.string.mtn));
        operators.add(getResources().getString(R.string.rtl));
        ArrayList<String> operatorValues = new ArrayList<>();
        operatorValues.add("mci");
        operatorValues.add("mtn");
        operatorValues.add("rtl");
        operatorSpinner.setChrData(operators);
        operatorSpinner.setChrValue(operatorValues);

        // A saved tarabord operator wins over the phone prefix. It also checks the box and
        // preselects that operator in the spinner.
        if (tarabordOperator != null && !tarabordOperator.equals("")) {
            operator = tarabordOperator.toLowerCase();
            tarabordCheckBox.setChecked(true);
            operatorSpinner.setSelection(operatorValues.indexOf(tarabordOperator.toLowerCase()));
        }
        operatorSpinner.buildLayout();
        operatorSpinner.setOnChrItemClickListener(new ChrSpinner.OnChrItemClickListener() {
            @Override
            public void onItemClick(String title, String value, int position, int count) {
                // Picking an operator resets the kind to the first of the current list and clears
                // selectedKind. The source name "chrOperatorSpinner" makes applyOperator use the
                // picked value even in tarabord mode.
                packageKind = packageKinds.get(0);
                selectedKind = "";
                applyOperator(value, phoneEdit.getText().toString(), phoneEdit.length(), "chrOperatorSpinner");
            }
        });
        // Starting state mirrors the checkbox: tarabord shows the operator spinner and turns off
        // prefix detection.
        if (tarabordCheckBox.isChecked()) {
            operatorSpinner.setVisibility(View.VISIBLE);
            shouldCheckValidation = false;
            tarabordValue = "true";
        } else {
            operatorSpinner.setVisibility(View.INVISIBLE);
            shouldCheckValidation = true;
            tarabordValue = "";
        }
        // One listener for both the checkbox and its label, so either one toggles tarabord mode.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedKind = "";
                packageKind = packageKinds.get(0);
                // A click on the label does not toggle the box by itself, so the box is flipped
                // here. A click on the box itself has already toggled it.
                if (view.getClass() == ChrTextView.class) {
                    tarabordCheckBox.setChecked(!tarabordCheckBox.isChecked());
                }
                String currentPhoneNumber = phoneEdit.getText().toString();
                String detectedOperator ;
                // Checked means the operator comes from the spinner. Unchecked means it is
                // inferred from the typed prefix by detectOperator.
                if (tarabordCheckBox.isChecked()) {
                    operatorSpinner.setVisibility(View.VISIBLE);
                    shouldCheckValidation = false;
                    tarabordValue = "true";
                    detectedOperator = operatorSpinner.getSelectedItemValue();
                } else {
                    operatorSpinner.setVisibility(View.INVISIBLE);
                    shouldCheckValidation = true;
                    tarabordValue = "";
                    detectedOperator = detectOperator(currentPhoneNumber);
                }
                // The number's length is passed as the cursor index, which puts the cursor at the
                // end. "chrOperatorSpinner" makes applyOperator take detectedOperator instead of
                // the saved tarabord operator.
                applyOperator(detectedOperator,currentPhoneNumber,currentPhoneNumber.length(),"chrOperatorSpinner");
                requestValues.put("shouldCheckValidation",shouldCheckValidation);
                requestValues.put("isTarabord",tarabordValue);
            }
        };
        tarabordCheckBox.setOnClickListener(clickListener);
        txtTarabord.setOnClickListener(clickListener);
        // The color is looked up by name, for example "charge_mtn_default" for mtn. The logo
        // drawable is named after the operator code.
        packageDetailsLayout.setBackgroundColor(getResources().getColor(getResources().getIdentifier("charge_" + operator.toLowerCase() + "_default", "color", getPackageName())));
        operatorImage.setImageResource(getResources().getIdentifier(operator.toLowerCase(), "drawable", getPackageName()));
        // Accent color is recomputed here because the caller's extra or the tarabord operator may
        // have replaced the operator chosen by prefix.
        if (operator.equals("mtn")) {
            accentColor = getResources().getColor(R.color.orange);
        }
        if (operator.equals("mci")) {
            accentColor = getResources().getColor(R.color.dark_blue);
        }
        if (operator.equals("rtl")) {
            accentColor = getResources().getColor(R.color.dark_purple);
        }
        logoText.setText(getResources().getString(R.string.internet_package));
        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Vibrator vibrator = (Vibrator) G.appContext.getSystemService(Context.VIBRATOR_SERVICE);
                // Short 30 ms vibration as feedback before leaving.
                vibrator.vibrate(30);
                G.sessionActive = false;
                finish();
            }
        });
        // The text watcher is attached later in onCreate, so setting the saved number here
        // triggers no operator detection.
        phoneEdit.setText(phoneNumber);
        phoneEdit.setSelection(phoneEdit.length());
        packageKinds = new ArrayList<>();//temporary struct to hold package kinds

        try {
            // App data is the JSON saved under "data" in the "share_preferences" preferences. When
            // that is empty, the bundled initial-data asset is used instead.
            SharedPreferences sp = getSharedPreferences("share_preferences", Context.MODE_PRIVATE);
            String dataString = sp.getString("data", "");
            String defaultDataValues = G.readAssetText("assumptions/applicationInitializeDataNew.json");
            JSONObject appData;
            if (dataString.equals("")) {
                appData = new JSONObject(defaultDataValues);
            } else {
                appData = new JSONObject(dataString);
            }
            products = appData.getJSONArray("products");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "internet package sim kind array exception: ", e, G.debugLogging);
        }
        // packageKinds was just created, so it is empty here. Two fixed kind strings are added so
        // that packageKind and selectedPackageKey have values before refreshPackages rebuilds the
        // list from the JSON.
        if (packageKinds.isEmpty()) {
            packageKinds.add(0, "\u0627\u0639\u062a\u0628\u0627\u0631\u06cc");
            packageKinds.add(1, "\u062f\u0627\u06cc\u0645\u06cc");
        }
        packageKind = packageKinds.get(0);
        selectedPackageKey = getPackageKind() + " " + packageKind;
        categoryIndex = 1;
        selectedCategoryId = 0;
        // Hides the category rows and any tabs recorded by an earlier refresh, so the rebuild
        // starts from empty rows.
        if (categoryViewIds != null) {
            categoryRowOneLayout.setVisibility(View.GONE);
            categoryRowTwoLayout.setVisibility(View.GONE);
            categoryRowFourLayout.setVisibility(View.GONE);
            categoryRowThreeLayout.setVisibility(View.GONE);
            if (categoryViewIds.size() > 0) {
                for (int i = 0; i < categoryViewIds.size(); i++) {
                    findViewById(getResources().getIdentifier(categoryViewIds.get(i), "id", getPackageName())).setVisibility(View.GONE);
                }
            }
        }
        // lastSelectedCategory is "" at first, so addCategoryView makes the first non-empty
        // category the active one.
        activeCategory = lastSelectedCategory;
        refreshPackages();
        loadFromContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the session flag before the contact pick leaves the screen.
                G.sessionActive = false;
                pickContact(InternetPackageActivity.this);
            }
        });
        phoneEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events count. A down of any other key clears the flag. Returning
                // false lets the field still handle the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    deleting = keyCode == KeyEvent.KEYCODE_DEL;

                }
                return false;
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The change inserted more characters than it replaced, so it is not a deletion
                // whatever key came last.
                if (count > before) {
                    deleting = false;
                }
                if (!deleting) {
                    // Prefix detection runs only outside tarabord mode. applyOperator calls
                    // setText, so the watcher is detached first to avoid reacting to its own
                    // change. The cursor position is passed so typing continues where it was.
                    if (shouldCheckValidation) {
                        phoneEdit.removeTextChangedListener(this);
                        // The checks are independent, but the prefixes exclude one another, so at
                        // most one applies. Once a known prefix is present, every further
                        // non-deleting keystroke runs applyOperator again; for example, typing
                        // "0921" after "092" rebuilds the rtl packages.
                        if (s.toString().startsWith("091") || s.toString().startsWith("099")) {
                            applyOperator("mci",s.toString(),phoneEdit.getSelectionStart(),"edtPhoneNumber");
                        }
                        if (s.toString().startsWith("093") || s.toString().startsWith("090") || s.toString().startsWith("094")) {
                            applyOperator("mtn",s.toString(),phoneEdit.getSelectionStart(),"edtPhoneNumber");
                        }
                        if (s.toString().startsWith("092")) {
                            applyOperator("rtl",s.toString(),phoneEdit.getSelectionStart(),"edtPhoneNumber");
                        }
                        phoneEdit.addTextChangedListener(this);
                    }
                }
                // The phone number in the request is updated on every change, deletions included.
                requestValues.put("cellphone", phoneEdit.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        choosePackageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPackageDialog();
            }
        });
        // price, packageId and packageTypeChar were filled by loadCategoryPackages during
        // refreshPackages; they stay null if no category was loaded.
        requestValues.put("price", price);
        requestValues.put("packageId", packageId);
        requestValues.put("packageTypeChar", packageTypeChar);
        requestValues.put("operatingCellphone", phoneNumber);
        requestValues.put("cellphone", phoneEdit.getText().toString());
        requestValues.put("email", G.userInfoPrefs.getString("email", ""));
        requestValues.put("operator", operator.toLowerCase());
        requestValues.put("shouldCheckValidation", shouldCheckValidation);
        requestValues.put("isTarabord", tarabordValue);
        PaymentHelperLayout paymentHelperLayout = new PaymentHelperLayout(this);
        // requestValues is handed to the purchase button under the product type
        // "internet_package".
        paymentHelperLayout.addPurchaseButton(this, getString(R.string.buy_internet_package), "internet_package", requestValues);
        mainLayout.addView(paymentHelperLayout);
        packageDetailsLayout.addView(paymentHelperLayout.createBuyProductHelper("pin"));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission result is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(G.topActivity, G.resources.getString(R.string.access_allowed), Toast.LENGTH_SHORT).show();
            Intent intent;
            try {
                // Each grant uses a new request code, starting at 1, and onActivityResult does not
                // check it.
                contactRequestCode++;
                intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, contactRequestCode);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                //what a terrible failure, report!
                ACRA.getErrorReporter().putCustomData("Handled", "Handled Error in client side ");
                ACRA.getErrorReporter().handleSilentException(ex);
            }
        } else {
            Toast.makeText(G.topActivity, G.resources.getString(R.string.access_denied), Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * getPackageKind()  : returns the line kind used as the first part of a category key (fixed for 094 numbers on mtn, ordinary otherwise)
     */
    private String getPackageKind() {

        // Reads the phone field rather than phoneNumber, so the field must already hold the
        // current number when this runs.
        String kind = "\u0645\u0639\u0645\u0648\u0644\u06cc";
        if (operator.equals("mtn")) {
            if (phoneEdit.getText().toString().startsWith("094")) {
                kind = "\u062b\u0627\u0628\u062a";
            }
        }
        return kind;
    }

    /*
        * refreshPackages() : this will load data from json to variables and rebuild the category tabs
        */
    private void refreshPackages() {
        // loadProducts must run first. It rebuilds packageKinds and resets operatorPackages and
        // categoryNames, which the spinner and the category loop then read.
        loadProducts();
        setupPackageSpinner();
        try {
            // operatorPackages is null when the operator has no entry or the products contain no
            // "internetPackages" item. The package chooser is then replaced by the no-category
            // text.
            if (operatorPackages == null) {
                categoryTextLayout.setVisibility(View.GONE);
                choosePackageLayout.setVisibility(View.GONE);
                choosePackageTextLayout.setVisibility(View.GONE);
                noCategoryView.setVisibility(View.VISIBLE);
            } else {
                // Checks whether the operator has a category group for the current line kind and
                // package kind. If not, the chooser is hidden.
                for (int j = 0; j < categoryNames.length(); j++) {
                    if (categoryNames.get(j).toString().equals(selectedPackageKey)) {
                        hasSelectedPackage = true;
                        break;
                    } else {
                        hasSelectedPackage = false;
                    }
                }
                if (hasSelectedPackage) {
                    noCategoryView.setVisibility(View.GONE);
                    categoryTextLayout.setVisibility(View.VISIBLE);
                    choosePackageLayout.setVisibility(View.VISIBLE);
                    choosePackageTextLayout.setVisibility(View.VISIBLE);
                } else {
                    categoryTextLayout.setVisibility(View.GONE);
                    choosePackageLayout.setVisibility(View.GONE);
                    choosePackageTextLayout.setVisibility(View.GONE);
                    noCategoryView.setVisibility(View.VISIBLE);
                }
                // If selectedPackageKey is missing, this throws and the catch logs it. No tabs are
                // rebuilt, and the tab lists keep their previous contents.
                categoryPackages = operatorPackages.getJSONObject(selectedPackageKey);//reading package types from categorized internet package json
                Iterator<String> keys = categoryPackages.keys();
                categoryViewIds = new ArrayList<>();//temporary struct to hold category id's
                categoryViewResIds = new ArrayList<>();//temporary struct to hold category res id's
                categoryKeys = new ArrayList<>();//temporary struct to hold all category keys
                autoSelectCategory = true;
                // Gathers every key, empty categories included, so addCategoryView can tell
                // whether activeCategory exists in this kind.
                for (int i = 0; i < categoryPackages.names().length(); i++) {
                    String key = categoryPackages.names().getString(i);
                    categoryKeys.add(key);
                }
                //category loop
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (categoryPackages.getJSONArray(key).length() > 0) {
                        addCategoryView("txtCategory" + categoryIndex, key);
                        categoryIndex = categoryIndex + 1;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "initialize internet package exception: ", e, G.debugLogging);
        }
    }
    /**
     * setupPackageSpinner() : responsible for Creating the package kind spinner layout
     */
    private void setupPackageSpinner() {

        // Data is set before the empty check, so an operator without kinds leaves the spinner with
        // an empty list.
        packageSpinner.setChrData(packageKinds);
        // An operator without packages has no kinds, and refreshPackages shows the "no category" text.
        if (packageKinds.isEmpty())
            return;
        // selectedKind is the user's last pick, or the first kind set by loadProducts.
        packageSpinner.setSelection(packageKinds.indexOf(selectedKind));
        packageSpinner.buildLayout();
        packageSpinner.setOnChrItemClickListener(new ChrSpinner.OnChrItemClickListener() {
            @Override
            public void onItemClick(String title, String value, int position, int count) {
                // A new kind rebuilds the key and resets the tab numbering and rows.
                // activeCategory keeps the last category so the same category is selected again if
                // the new kind has it.
                packageKind = title;
                selectedPackageKey = getPackageKind() + " " + packageKind;
                selectedKind = title;
                selectedCategoryId = 0;
                categoryIndex = 1;
                if (categoryViewIds != null) {
                    categoryRowOneLayout.setVisibility(View.GONE);
                    categoryRowTwoLayout.setVisibility(View.GONE);
                    categoryRowFourLayout.setVisibility(View.GONE);
                    categoryRowThreeLayout.setVisibility(View.GONE);
                    if (categoryViewIds.size() > 0) {
                        for (int j = 0; j < categoryViewIds.size(); j++) {
                            findViewById(getResources().getIdentifier(categoryViewIds.get(j), "id", getPackageName())).setVisibility(View.GONE);
                        }
                    }
                }
                activeCategory = lastSelectedCategory;
                refreshPackages();
            }
        });
    }
    /*
        * loadProducts() : this will load product json
        */
    private void loadProducts() {

        // A new list on every load, so kinds from a previous operator do not carry over.
        packageKinds = new ArrayList<>();
        // An operator with no entry leaves both null, so the previous operator's packages are not shown.
        operatorPackages = null;
        categoryNames = null;
        try {
            // Scans every product for key "internetPackages" and reads values, then
            // twoStepCategorizedFormat, then the operator code.
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                String key = product.getString("key");
                if (key.equals("internetPackages")) {
                    JSONObject values = product.getJSONObject("values");
                    JSONObject categorized = values.getJSONObject("twoStepCategorizedFormat");
                    // getJSONObject throws when the operator has no entry. The catch then leaves
                    // operatorPackages and categoryNames null.
                    operatorPackages = categorized.getJSONObject(operator.toLowerCase());//reading categorized internet package json
                    categoryNames = operatorPackages.names();
                }
            }
            // No operator entry means there are no kinds. packageKinds stays empty and
            // selectedKind is left alone.
            if (categoryNames == null) {
                return;
            }
            for (int j = 0; j < categoryNames.length(); j++) {
                //category names are like  "معمولی اعتباری"
                String[] nameParts = categoryNames.getString(j).trim().split(" ");
                String kind;
                if (nameParts.length > 1) {
                    kind = nameParts[1];
                } else {
                    // A one-word name has the two fixed line-kind strings removed, and whatever
                    // remains is used as the kind.
                    kind = categoryNames.getString(j).trim().replace("\u0645\u0639\u0645\u0648\u0644\u06cc", "").replace("\u062b\u0627\u0628\u062a", "");
                }
                // Each kind is kept once, in the order first seen. For example, names "A B", "C B"
                // and "A D" give [B, D].
                if (!packageKinds.contains(kind)) {
                    packageKinds.add(kind);
                }
            }
            // An empty selectedKind means no user pick yet, so the first kind becomes the default.
            if (selectedKind.equals("")) {
                selectedKind = packageKinds.get(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "internet package content exception: ", e, G.debugLogging);
        }
    }

    /*
     * showPackageDialog()  : responsible for Creating the Package Dialog (same as ListView)
     */
    private void showPackageDialog() {

        // A new dialog is built on each open, listing the category loaded by the last
        // loadCategoryPackages call.
        packageDialog = new Dialog(InternetPackageActivity.this);
        packageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        packageDialog.setCancelable(true);
        packageDialog.setCanceledOnTouchOutside(true);
        packageDialog.setContentView(R.layout.dialog_package);
        packageDialog.show();
        ListView lstContent = (ListView) packageDialog.findViewById(R.id.lstContent);
        final ArrayList<PackageItem> packageItems = new ArrayList<>();
        final PackageAdapter packageAdapter = new PackageAdapter(packageItems);
        lstContent.setAdapter(packageAdapter);
        packageAdapter.clear();
        // One item per index of the parallel lists, so all of them must have the same length as
        // packageNames.
        for (int i = 0; i < packageNames.size(); i++) {
            PackageItem packageItem = new PackageItem();
            packageItem.duration = durations.get(i);
            packageItem.price = prices.get(i);
            packageItem.dayVolume = dayVolumes.get(i);
            packageItem.nightVolume = nightVolumes.get(i);
            packageItem.ussdCode = ussdCodes.get(i);
            packageItem.packageId = packageIds.get(i);
            packageItem.other = otherValues.get(i);
            packageItem.otherVisibility = View.GONE;
            // The extra row is shown only for a non-empty "other" value.
            if (!otherValues.get(i).equals("")) {
                packageItem.otherVisibility = View.VISIBLE;
            }
            packageAdapter.add(packageItem);
        }
        packageAdapter.notifyDataSetChanged();
        packageAdapter.setListener(new PackageAdapter.OnPackageClickListener() {
            @Override
            public void onItemClick(View v, int pos, LinkedHashMap content) {

                // The content map from the adapter uses snake_case keys such as "ussd_code" and
                // "package_id".
                String price = (String) content.get("price");
                String other = (String) content.get("other");
                String duration = (String) content.get("duration");
                String ussdCode = (String) content.get("ussd_code");
                String packageId = (String) content.get("package_id");
                String dayVolume = (String) content.get("day_volume");
                String nightVolume = (String) content.get("night_volume");
                durationView.setText(duration);
                priceView.setText(G.formatNumber(price));
                dayVolumeView.setText(dayVolume);
                nightVolumeView.setText(nightVolume);
                // The locals shadow the fields, so the fields are set through
                // InternetPackageActivity.this.
                InternetPackageActivity.this.packageId = packageId;
                packageTypeChar = ussdCode;
                InternetPackageActivity.this.price = price;
                // The picked package replaces the request's price, packageId and packageTypeChar.
                // The ussd code is sent as packageTypeChar.
                requestValues.put("price", InternetPackageActivity.this.price);
                requestValues.put("packageId", InternetPackageActivity.this.packageId);
                requestValues.put("packageTypeChar", packageTypeChar);
                if (!other.equals("")) {
                    otherLayout.setVisibility(View.VISIBLE);
                    otherView.setText(other);
                } else {
                    otherLayout.setVisibility(View.GONE);
                }
                packageDialog.dismiss();
            }
        });
    }

    /*
     * showPackageDetails()  : responsible for Creating the Package Details
     */
    private void showPackageDetails() {

        durationView.setText(duration);
        dayVolumeView.setText(dayVolumeText);
        nightVolumeView.setText(nightVolumeText);
        priceView.setText(G.formatNumber(price));
        // "0" is also hidden because loadCategoryPackages uses "0" as otherText for an empty
        // category.
        if (!otherText.equals("") && !otherText.equals("0")) {
            otherLayout.setVisibility(View.VISIBLE);
            otherView.setText(otherText);
        } else {
            otherLayout.setVisibility(View.GONE);
        }
    }

    /*
     * addCategoryView()  : responsible for Creating the category tabs
     */
    private void addCategoryView(String id, final String key) {

        // resId stays 0 and view null for an id outside txtCategory1 to txtCategory12, so a
        // thirteenth category gets no tab.
        int resId = 0;
        final TextView view;
        // Tabs sit three to a row: slots 1, 4, 7 and 10 reveal rows one to four. Slot 1 also
        // reveals the whole category area.
        switch (id) {
            case "txtCategory1":
                view = (TextView) findViewById(R.id.txtCategory1);
                categoryLayout.setVisibility(View.VISIBLE);
                categoryRowOneLayout.setVisibility(View.VISIBLE);
                // With no remembered category, the first tab's key becomes the active one.
                if (activeCategory.equals("")) {
                    activeCategory = key;
                }
                resId = R.id.txtCategory1;
                break;
            case "txtCategory2":
                resId = R.id.txtCategory2;
                view = (TextView) findViewById(R.id.txtCategory2);
                break;
            case "txtCategory3":
                resId = R.id.txtCategory3;
                view = (TextView) findViewById(R.id.txtCategory3);
                break;
            case "txtCategory4":
                resId = R.id.txtCategory4;
                view = (TextView) findViewById(R.id.txtCategory4);
                categoryRowTwoLayout.setVisibility(View.VISIBLE);
                break;
            case "txtCategory5":
                resId = R.id.txtCategory5;
                view = (TextView) findViewById(R.id.txtCategory5);
                break;
            case "txtCategory6":
                resId = R.id.txtCategory6;
                view = (TextView) findViewById(R.id.txtCategory6);
                break;
            case "txtCategory7":
                resId = R.id.txtCategory7;
                view = (TextView) findViewById(R.id.txtCategory7);
                categoryRowThreeLayout.setVisibility(View.VISIBLE);
                break;
            case "txtCategory8":
                resId = R.id.txtCategory8;
                view = (TextView) findViewById(R.id.txtCategory8);
                break;
            case "txtCategory9":
                resId = R.id.txtCategory9;
                view = (TextView) findViewById(R.id.txtCategory9);
                break;
            case "txtCategory10":
                resId = R.id.txtCategory10;
                view = (TextView) findViewById(R.id.txtCategory10);
                categoryRowFourLayout.setVisibility(View.VISIBLE);
                break;
            case "txtCategory11":
                resId = R.id.txtCategory11;
                view = (TextView) findViewById(R.id.txtCategory11);
                break;
            case "txtCategory12":
                resId = R.id.txtCategory12;
                view = (TextView) findViewById(R.id.txtCategory12);
                break;
            default:
                view = null;
                break;
        }
        // The tab label has two fixed phrases removed. The tag keeps the full key, which is what
        // loadCategoryPackages needs.
        String keyValue = key.replace("\u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0627\u06cc\u0631\u0627\u0646\u0633\u0644", "")
                .replace("\u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062b\u0627\u0628\u062a", "");
        if (resId != 0) {
            //remember the tab so it can be hidden or recolored later
            categoryViewIds.add(getResources().getResourceEntryName(resId));
            categoryViewResIds.add(resId);
        }
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setTag(key);
            view.setText(keyValue);
            // autoSelectCategory becomes false as soon as activeCategory is one of this kind's
            // keys. If it is not, the first tab added (slot 1) is selected instead. For example, a
            // category remembered from another kind falls back to the first tab.
            boolean selectRequired = activeCategory.equals(key);
            for (String category:categoryKeys) {
                if (category.equals(activeCategory)) {
                    autoSelectCategory = false;
                    break;
                }
            }
            if (selectRequired) {
                // The id looked up by name equals resId, which keeps the following color check
                // consistent.
                selectedCategoryId = getResources().getIdentifier(id, "id", getPackageName());
                loadCategoryPackages(key);
                view.setBackgroundColor(getResources().getColor(R.color.gray_brown));
                lastSelectedCategory = key;
                autoSelectCategory = false;
            }
            if (autoSelectCategory) {
                // The auto-selected tab is the first one of the refresh, since categoryIndex
                // starts at 1, so its id is txtCategory1.
                selectedCategoryId = R.id.txtCategory1;
                loadCategoryPackages(key);
                view.setBackgroundColor(getResources().getColor(R.color.gray_brown));
                lastSelectedCategory = key;
                autoSelectCategory = false;
            }

            // Every tab other than the selected one gets the operator's accent color.
            if (resId != selectedCategoryId) {
                view.setBackgroundColor(accentColor);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A click remembers the category for later refreshes. It highlights the
                    // clicked tab, resets the other recorded tabs to the accent color, and loads
                    // its packages.
                    lastSelectedCategory = view.getTag().toString();
                    activeCategory = view.getTag().toString();
                    for (int i = 0; i < categoryViewIds.size(); i++) {
                        if (categoryViewIds.get(i).equals(getResources().getResourceEntryName(v.getId()))) {
                            findViewById(v.getId()).setBackgroundColor(getResources().getColor(R.color.gray_brown));
                        } else {
                            findViewById(getResources().getIdentifier(categoryViewIds.get(i), "id", getPackageName())).setBackgroundColor(accentColor);
                        }
                    }
                    loadCategoryPackages(view.getTag().toString());
                }
            });
        }
    }

    /*
     * loadCategoryPackages()  : responsible for setting data in package details
     * @param key : the selected category key
     */
    private void loadCategoryPackages(String key) {

        // New lists on every call, so the dialog and details show only this category's packages.
        packageNames = new ArrayList<>();
        prices = new ArrayList<>();
        otherValues = new ArrayList<>();
        durations = new ArrayList<>();
        ussdCodes = new ArrayList<>();
        dayVolumes = new ArrayList<>();
        packageIds = new ArrayList<>();
        nightVolumes = new ArrayList<>();
        try {
            // All eleven fields are read with getString, which throws if one is missing. The catch
            // then stops the loop, leaving the lists holding only the packages read so far.
            JSONArray jsonArray = categoryPackages.getJSONArray(key);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                String packageId = json.getString("id");
                String packageName = json.getString("name");
                String packagePrice = json.getString("price");
                String packageOther = json.getString("other");
                String packageUssdCode = json.getString("ussdCode");
                String packageDuration = json.getString("duration");
                String packageDayVolume = json.getString("dayVolume");
                String packageVolumeUnit = json.getString("volumeUnit");
                String packageNightVolume = json.getString("nightVolume");
                String packageDayUsageRange = json.getString("dayUsageRange");
                String packageNightUsageRange = json.getString("nightUsageRange");
                packageNames.add(packageName);
                prices.add(packagePrice);
                otherValues.add(packageOther);
                packageIds.add(packageId);
                ussdCodes.add(packageUssdCode);
                durations.add(packageDuration);
                // Volume text joins value, unit and usage range with spaces. For example, "5",
                // "GB" and "R" give "5 GB R". An empty volume gets a fixed placeholder string
                // instead.
                if (!packageDayVolume.equals("")) {
                    dayVolumes.add(packageDayVolume + " " + packageVolumeUnit + " " + packageDayUsageRange);
                } else {
                    dayVolumes.add("\u0646\u062f\u0627\u0631\u062f");
                }
                if (!packageNightVolume.equals("")) {
                    nightVolumes.add(packageNightVolume + " " + packageVolumeUnit + " " + packageNightUsageRange);
                } else {
                    nightVolumes.add("\u0646\u062f\u0627\u0631\u062f");
                }
            }
            // The first package is preselected, so the details and the request are filled before
            // the user opens the chooser.
            if (packageNames.size() > 0) {
                packageTypeChar = ussdCodes.get(0);
                otherText = otherValues.get(0);
                packageId = packageIds.get(0);
                duration = durations.get(0);
                price = prices.get(0);
                dayVolumeText = dayVolumes.get(0);
                nightVolumeText = nightVolumes.get(0);
            } else {
                // An empty category puts "0" everywhere. showPackageDetails treats an otherText of
                // "0" as absent.
                packageId = "0";
                packageTypeChar = "0";
                price = "0";
                otherText = "0";
                duration = "0";
                dayVolumeText = "0";
                nightVolumeText = "0";
            }
            requestValues.put("packageId", packageId);
            requestValues.put("packageTypeChar", packageTypeChar);
            requestValues.put("price", price);
            showPackageDetails();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * detectOperator(currentPhoneNumber) : responsible for detecting operator based on current phone number prefix
     */
    private String detectOperator(String currentPhoneNumber) {

        // For example, "09" has only two characters, so the operator spinner's value is returned.
        if (currentPhoneNumber.length() < 3) {//if currentPhoneNumber length is less than 3 then current phone number has not any operator prefix at the start so we choose selected operator spinner
            return operatorSpinner.getSelectedItemValue();
        }
        //if currentPhoneNumber start with some prefixes then apply the defined operator
        if (currentPhoneNumber.startsWith("093") || currentPhoneNumber.startsWith("090") || currentPhoneNumber.startsWith("094")) {
                return "mtn";
        } else if (currentPhoneNumber.startsWith("092")) {
                return "rtl";
        }else {
            // Any other prefix of three or more characters, including ones no operator uses, maps
            // to mci.
            return "mci";
        }

    }

    /**
     * applyOperator(detectedOperator, currentPhoneNumber, scrollEnd, textChangeSource) : responsible for applying operator changes to view components
     * @param detectedOperator : changed detectedOperator to apply to package list
     * @param currentPhoneNumber : current phone number text (the field itself is read again)
     * @param scrollEnd : sets cursor of the current phone number to index
     * @param textChangeSource : the view that started the change; unless it is the operator spinner, a tarabord number keeps its saved operator
     */
    private void applyOperator(String detectedOperator, String currentPhoneNumber, int scrollEnd, String textChangeSource) {
        // phoneNumber is refreshed from the field, not from currentPhoneNumber.
        phoneNumber = phoneEdit.getText().toString();
        // In tarabord mode, a change that does not come from the operator spinner keeps the saved
        // tarabord operator.
        if (!shouldCheckValidation && !textChangeSource.equals("chrOperatorSpinner")) {
            operator = tarabordOperator.toLowerCase();
        } else {
            operator = detectedOperator;
        }
        int color = 0;
        switch (operator) {
            case "mtn":
                color = R.color.charge_mtn_default;
                accentColor = getResources().getColor(R.color.orange);
                break;
            case "mci":
                color = R.color.charge_mci_default;
                accentColor = getResources().getColor(R.color.dark_blue);
                break;
            case "rtl":
                color = R.color.charge_rtl_default;
                accentColor = getResources().getColor(R.color.dark_purple);
                break;
        }

        // Setting the text resets the cursor, so it is put back at scrollEnd. Callers pass either
        // the cursor position or the text length.
        phoneEdit.setText(phoneNumber);
        phoneEdit.setSelection(scrollEnd);
        packageDetailsLayout.setBackgroundColor(getResources().getColor(color));
        operatorImage.setImageResource(getResources().getIdentifier(operator, "drawable", getPackageName()));
        // The key is rebuilt after the field is reset because getPackageKind reads the field. For
        // example, "094…" on mtn selects the other line kind.
        selectedPackageKey = getPackageKind() + " " + packageKind;
        // Clears the numbering, rows and previously recorded tabs so refreshPackages lays out the
        // new operator's categories from slot 1.
        categoryIndex = 1;
        categoryRowOneLayout.setVisibility(View.GONE);
        categoryRowTwoLayout.setVisibility(View.GONE);
        categoryRowFourLayout.setVisibility(View.GONE);
        categoryRowThreeLayout.setVisibility(View.GONE);
        if (categoryViewIds.size() > 0) {
            for (int i = 0; i < categoryViewIds.size(); i++) {
                findViewById(getResources().getIdentifier(categoryViewIds.get(i), "id", getPackageName())).setVisibility(View.GONE);
            }
        }
        refreshPackages();
        // The request gets the refreshed number, operator and tarabord flags after the packages
        // are reloaded.
        requestValues.put("cellphone", phoneNumber);
        requestValues.put("operator", operator.toLowerCase());
        requestValues.put("shouldCheckValidation", shouldCheckValidation);
        requestValues.put("isTarabord", tarabordValue);
    }
}
