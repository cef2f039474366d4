/*
 * Collects the user's email, cellphone and an optional roaming operator, checks them, and writes
 * them to G.userInfoPrefs with a synchronous commit. A separate "select_operator" preference file
 * receives operator hints through apply. The field selectedOperator is shared state between three
 * places: onCreate seeds it from the saved "tarabord_operator", spinner taps and the
 * checkbox/label handler overwrite it, and the save click reads it only while the checkbox is
 * checked. isFirstRun is fixed once in onCreate and decides whether the email field is hidden,
 * whether storage permission is asked for, whether leaving kills the process and whether saving
 * opens the dashboard. Clicks on the logo, the information icon and the save layout all go through
 * onClick.
 */
package com.brineno.app.charge.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.brineno.app.charge.G;
import com.brineno.app.charge.customview.ChrSpinner;
import com.brineno.app.charge.customview.ChrTextView;

import java.util.ArrayList;

import app.base.PurchaseActivity;

import app.data.AppHelper;

import ir.farasan.app.R;

import app.dortaro.AppLog;
import app.dortaro.DialogBuilder;

/**
 * Profile form that stores email, cellphone and the roaming operator in G.userInfoPrefs. When no
 * profile is saved yet (isFirstRun), it acts as first-run setup: back or the logo exits
 * the process, and a successful save opens the dashboard.
 */
public class UserInfoActivity extends PurchaseActivity implements View.OnClickListener {
    private EditText emailInput;
    private EditText phoneInput;
    /**
     * infoEditor is created fresh from G.userInfoPrefs on each save click, while operatorEditor is
     * opened once in onCreate on the "select_operator" file and reused for every later click.
     */
    private SharedPreferences.Editor infoEditor;
    private SharedPreferences.Editor operatorEditor;
    private CheckBox tarabordCheckBox;
    private ChrSpinner operatorSpinner;
    /**
     * Holds a spinner value, or an empty string meaning no roaming operator.
     */
    private String selectedOperator;
    private boolean isFirstRun = false;
    /**
     * Returns false after showing a toast for the first field that fails, checking email before
     * phone. An email made only of spaces counts as empty: the field is cleared and accepted, so
     * the saved email becomes an empty string.
     */
    private boolean validateInputs() {
        String emailString = emailInput.getText().toString();
        String cellphoneString;
        if (emailString.replaceAll(" +", "").length() != 0) {
            // A non-blank email must match Patterns.EMAIL_ADDRESS exactly as typed, so leading or
            // trailing spaces make it fail.
            if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches()) {
                Toast.makeText(G.appContext, getResources().getString(R.string.check_email_address), Toast.LENGTH_LONG).show();
                return false;
            }
        } else
            emailInput.setText("");

        cellphoneString = phoneInput.getText().toString();
        // The phone must be exactly 11 digits: 0, then 9, then one of 0, 1, 2, 3, 4 or 9, then
        // eight more digits. For example 09121234567 passes, 09512345678 fails on its third digit,
        // and 9121234567 fails on length.
        if (TextUtils.isEmpty(cellphoneString) || !cellphoneString.matches("([0]{1}[9]{1}[012349]{1})([0-9]{8})")) {
            Toast.makeText(G.appContext, getResources().getString(R.string.incorrect_cellphone), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    /**
     * The dialog explains the storage request. The system permission prompt appears only after the
     * user taps the understand button, which first dismisses this dialog.
     */
    private void showPermissionDialog() {
        final Dialog permissionDialog;
        LinearLayout understandLayout;
        Button btnUnderstand;
        DialogBuilder builder = new DialogBuilder(this, getApplicationContext()).setDialogType("simpleDialog").setTitle(getString(R.string.attention));
        builder.setShowShareButton(false);
        builder.setSimpleContent("", getString(R.string.permission_text));
        understandLayout = (LinearLayout) G.layoutInflater.inflate(R.layout.view_understand, null);
        btnUnderstand = (Button) understandLayout.findViewById(R.id.btnUnderstand);
        builder.setExtraView(understandLayout);
        permissionDialog = builder.show();
        btnUnderstand.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                requestStoragePermission();
            }
        });
    }
    private void requestStoragePermission() {
        // The user's answer arrives in onRequestPermissionsResult below.
        ActivityCompat.requestPermissions(this, new String[]
                { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is built because the rest of onCreate branches on it. It is not
        // recomputed later, so a save during this visit still runs the first-run paths in onClick.
        isFirstRun = !G.isUserInfoSaved();
        setContentView(R.layout.activity_user_info);
        closeApp();
        AppHelper.showNewsDialog(G.appContext, this, getIntent());
        setupActionBar();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        operatorEditor = getSharedPreferences("select_operator", Context.MODE_PRIVATE).edit();
        emailInput = (EditText) findViewById(R.id.editEmail);
        phoneInput = (EditText) findViewById(R.id.editPhone);
        TextView textTarabord = (TextView) findViewById(R.id.txtTarabord);
        TextView textDescription = (TextView) findViewById(R.id.txtDescription);
        TextView textActivatedSimCard = (TextView) findViewById(R.id.txtActivatedSimCard);
        LinearLayout saveInfoLayout = (LinearLayout) findViewById(R.id.layoutSave);
        ImageView informationImage = (ImageView) findViewById(R.id.imgInformation);
        tarabordCheckBox = (CheckBox) findViewById(R.id.chkTarabord);
        final String email = G.userInfoPrefs.getString("email", null);
        final String cellPhone = G.userInfoPrefs.getString("phone", null);
        // An empty default means no roaming operator was saved, which leaves the checkbox
        // unchecked and the spinner hidden below.
        final String selectedOperatorVal = G.userInfoPrefs.getString("tarabord_operator", "");
        selectedOperator = selectedOperatorVal;
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.mci));
        titles.add(getResources().getString(R.string.mtn));
        titles.add(getResources().getString(R.string.rtl));
        // Values line up by index with the titles above; the spinner shows the title, but the
        // value is what gets stored.
        ArrayList<String> values = new ArrayList<>();
        values.add("MCI");
        values.add("MTN");
        values.add("RTL");
        operatorSpinner = (ChrSpinner) findViewById(R.id.chrOperatorSpinner);
        operatorSpinner.setChrData(titles);
        operatorSpinner.setChrValue(values);
        if (selectedOperatorVal != null && !selectedOperatorVal.equals("")) {
            tarabordCheckBox.setChecked(true);
            // The saved code is mapped back to its position in values to preselect the spinner;
            // for example the second code selects index 1.
            operatorSpinner.setSelection(values.indexOf(selectedOperatorVal));
        }
        operatorSpinner.buildLayout();
        operatorSpinner.setOnChrItemClickListener(new ChrSpinner.OnChrItemClickListener() {
            @Override
            public void onItemClick(String title, String value, int dialogOption, int extraId) {
                selectedOperator = value;
            }
        });
        // INVISIBLE rather than GONE keeps the spinner's space in the layout, so toggling the
        // checkbox does not shift the views around it.
        if (tarabordCheckBox.isChecked()) {
            operatorSpinner.setVisibility(View.VISIBLE);
        } else {
            operatorSpinner.setVisibility(View.INVISIBLE);
        }
        // Shared by the checkbox and its label; tapping the label toggles the checkbox
        View.OnClickListener tarabordChecked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exact class comparison, so only a view whose runtime class is ChrTextView enters
                // this branch. A CheckBox flips its own state before its click listener runs, so
                // toggling it here as well would undo the tap.
                if (view.getClass() == ChrTextView.class) {
                    tarabordCheckBox.setChecked(!tarabordCheckBox.isChecked());
                }
                String tarabordOperator;
                if (tarabordCheckBox.isChecked()) {
                    operatorSpinner.setVisibility(View.VISIBLE);
                    // Rechecking takes whatever the spinner currently shows, not the value saved
                    // earlier; unchecking clears the choice.
                    tarabordOperator = operatorSpinner.getSelectedItemValue();
                } else {
                    operatorSpinner.setVisibility(View.INVISIBLE);
                    tarabordOperator = "";
                }
                selectedOperator = tarabordOperator;
            }
        };
        tarabordCheckBox.setOnClickListener(tarabordChecked);
        textTarabord.setOnClickListener(tarabordChecked);
        // On first run only the phone field is shown. Below Android 10 (API 29), storage
        // permission is requested when it has not already been granted.
        if (isFirstRun) {
            emailInput.setVisibility(View.GONE);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                if (G.appContext.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog();
                }
            }
        } else
            logoText.setText(G.resources.getString(R.string.settings));

        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        logoLayout.setOnClickListener(this);
        informationImage.setOnClickListener(this);
        // Both values must be stored for either to be prefilled; the cursor is then moved to the
        // end of the phone number.
        if (email != null && cellPhone != null) {
            emailInput.setText(email);
            phoneInput.setText(cellPhone);
            phoneInput.setSelection(cellPhone.length());
        }
        saveInfoLayout.setOnClickListener(this);
    }
    @Override
    public void onBackPressed() {
        // On first run, leaving ends the whole process with System.exit instead of returning to a
        // previous screen.
        super.onBackPressed();
        if (isFirstRun)
            System.exit(0);
        G.sessionActive = false;
        finish();
    }
    @Override
    public void onClick(View v) {
        // Every click first vibrates for 30 ms.
        Vibrator vibe = (Vibrator) G.appContext.getSystemService(VIBRATOR_SERVICE);
        vibe.vibrate(30);
        String tarabordOperator;
        switch (v.getId()) {
            // The logo behaves like the back button: first run exits the process, otherwise the
            // screen just closes.
            case R.id.actionbarLogo:
                if (isFirstRun)
                    System.exit(0);
                G.sessionActive = false;
                finish();
                break;
            case R.id.imgInformation:
                showSimChooserDialog();
                break;
            case R.id.layoutSave:
                // Nothing is written unless both fields pass validation.
                if (validateInputs()) {
                    infoEditor = G.userInfoPrefs.edit();
                    infoEditor.putString("email", emailInput.getText().toString() + "");
                    infoEditor.putString("phone", phoneInput.getText().toString());
                    // selectedOperator starts as the saved operator and follows spinner taps and
                    // the checkbox handler.
                    if (tarabordCheckBox.isChecked()) {
                        tarabordOperator = selectedOperator;
                    } else {
                        tarabordOperator = "";
                    }
                    AppLog.logMessage("", "val val: " + tarabordOperator, G.debugLogging);
                    infoEditor.putString("tarabord_operator", tarabordOperator);
                    // commit writes synchronously and returns whether it succeeded. On failure the
                    // screen stays open with no message, and save can be tapped again.
                    if (infoEditor.commit()) {
                        G.saveUserInfoFlag(true);
                        Toast.makeText(G.appContext, getResources().getString(R.string.information_saved), Toast.LENGTH_LONG).show();
                        G.sessionActive = false;
                        // Only the first-run flow continues to the dashboard; from settings the
                        // screen simply closes.
                        if (isFirstRun) {
                            Intent dashboardIntent = new Intent(this, DashboardActivity.class);
                            startActivity(dashboardIntent);
                        }
                        finish();
                    }
                }
                // This block runs after the validation branch whether or not the input passed or
                // was saved.
                if (!isFirstRun) {
                    // Outside first run only the is_rightel flag is reset; any stored operator
                    // name is left as it is.
                    operatorEditor.putBoolean("is_rightel", false);
                    operatorEditor.apply();
                } else {
                    // Guess the operator from the SIM name, falling back to the number prefix
                    TelephonyManager telephonyManager = (TelephonyManager) G.appContext.getSystemService(TELEPHONY_SERVICE);
                    // The SIM operator name is matched against the three codes in order, and the
                    // typed number's prefix decides only when none of them appears. For example, a
                    // SIM name with no code and the number 09351234567 takes the 093 branch.
                    String simCarrierName = telephonyManager.getSimOperatorName();
                    String operator = "رایتل";
                    if (simCarrierName != null) {
                        if (simCarrierName.contains("MCI"))
                            operator = "همراه اول";
                        else if (simCarrierName.contains("MTN"))
                            operator = "ایرانسل";
                        else if (simCarrierName.contains("RTL"))
                            operator = "رایتل";
                        else {
                            String phoneNumber = phoneInput.getText().toString();
                            if (phoneNumber.startsWith("092"))
                                operator = "رایتل";
                            else if (phoneNumber.startsWith("093") || phoneNumber.startsWith("094") || phoneNumber.startsWith("090"))
                                operator = "ایرانسل";
                            else
                                operator = "همراه اول";
                        }
                        // Written only when the SIM name is non-null. apply writes in the
                        // background, unlike the commit used for the profile.
                        operatorEditor.putString("operator", operator);
                        operatorEditor.putBoolean("is_rightel", false);
                        operatorEditor.apply();
                    }
                }
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is examined. An empty array, as when the request is interrupted,
        // is reported as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(this,
                    G.resources.getString(R.string.access_allowed),
                    Toast.LENGTH_SHORT).show();

            G.initStorage(G.appContext);
            G.createTables();
        } else {
            Toast.makeText(this,
                    G.resources.getString(R.string.access_denied),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }
}
