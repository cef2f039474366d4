/*
 * Runs the mobile top-up screen. It loads a list of amounts for each operator from saved
 * initialisation data, or from a bundled asset if the saved data is unusable. It then picks the
 * starting operator from the user's own number, a saved tarabord choice or the WiMax flow.
 * applyOperator and applyOperatorAt redraw the form for one operator, and the spinner, the
 * tarabord toggle and the phone-prefix watcher all go through them. Every listener writes its
 * change into chargeParams, the map passed to the purchase button at the end of onCreate. onCreate
 * must fill the amount arrays before its first applyOperator call, because that call indexes them.
 */
package com.brineno.app.charge.activity;

import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.base.PurchaseActivity;
import app.dortaro.AppLog;
import app.data.AppHelper;
import widget.PaymentHelperLayout;

import com.brineno.app.charge.G;
import com.brineno.app.charge.customview.ChrSeekBar;
import com.brineno.app.charge.customview.ChrSpinner;
import com.brineno.app.charge.customview.ChrTextView;

import ir.farasan.app.R;

import java.util.ArrayList;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the action-bar logo and the SIM information icon itself. The other views get
 * their own listeners in onCreate.
 */
public class TopUpActivity extends PurchaseActivity implements View.OnClickListener {
    private TextView             seekBarToolTip, amazingChargeText;
    private ChrSeekBar           amountSeekBar;
    private CheckBox             amazingChargeCheck, tarabordCheck;
    private EditText             phoneEdit, amountEdit;
    private LinearLayout         amazingChargeLayout, chargeDetailsLayout;
    private ImageView            operatorImage;
    private ChrSpinner           operatorSpinner;
    /**
     * Request fields for the purchase, keyed by name: operator, cellphone, price, activityName,
     * operatingCellphone, email, isTarabord and shouldCheckValidation. It is created in the
     * constructor, so it exists before any listener writes to it.
     */
    private ContentValues        chargeParams;
    /**
     * operator is the operator whose amount list is shown. chargeOperator is the value sent, and
     * it can differ: "WiMax" in the WiMax flow, or operator plus "!" when amazing charge is
     * ticked.
     */
    private String               operator, phoneNumber, email, activityName = "", chargeOperator = "MCI", tarabordValue = "";
    /**
     * The three amount indices keep the seek-bar position for each operator, so switching back to
     * an operator restores its last chosen amount. contactRequestCode goes up by one with each
     * contact-pick request.
     */
    private int                  buttonResId, contactRequestCode = 0, mciAmountIndex = 0, mtnAmountIndex = 0, rtlAmountIndex = 0;
    private Bundle               launchExtras;
    /**
     * deleteKeyPressed pauses operator detection while the user deletes. validationEnabled is
     * false while tarabord is on, which also stops prefix detection. The HasRange flags decide
     * whether amountEdit accepts typing.
     */
    private boolean              deleteKeyPressed = false, mciHasRange = false, mtnHasRange = false, rtlHasRange = false, validationEnabled = true;
    /**
     * Amount strings for each operator, filled in onCreate from the amountList arrays. The
     * seek-bar progress is used as an index into them.
     */
    private String[]             mciAmounts, mtnAmounts, rtlAmounts;

    public TopUpActivity() {
        chargeParams = new ContentValues();
    }

    /**
     * Redraws the form for one operator and writes cellphone, operator and price into
     * chargeParams. An empty phone field falls back to the stored phoneNumber. Amazing charge is
     * unticked first, so chargeOperator starts without the "!" suffix. Example: choosing MTN with
     * mtnAmountIndex 2 sets progress to 2, max to mtnAmounts.length - 1, and the amount field to
     * mtnAmounts[2].
     */
    private void applyOperator(String operator) {
        String chargeAmount = "null";
        int maxSeekBarValue = 0;
        amazingChargeCheck.setChecked(false);
        String cellphone = phoneEdit.getText().toString();
        if (cellphone.equals("")) {
            cellphone = phoneNumber;
        }
        this.operator = operator;
        chargeOperator = operator;
        buttonResId = 0;
        int amazingChargeVisibility = View.VISIBLE;
        int currentIndex = 0;
        if (email == null)
            email = "";
        switch (operator) {
            case "MCI":
                buttonResId = R.drawable.button_mci;
                maxSeekBarValue = mciAmounts.length - 1;
                currentIndex = mciAmountIndex;
                chargeAmount = mciAmounts[currentIndex];
                amountEdit.setEnabled(mciHasRange);
                // MCI has no amazing-charge option, so that row is hidden; for RTL, and for MTN
                // outside WiMax, amazingChargeVisibility stays View.VISIBLE.
                amazingChargeVisibility = View.GONE;
                break;
            case "MTN":
                // In the WiMax flow, a number starting with 090, 091, 092 or 093 is replaced by
                // the bare text "094". The sent operator becomes "WiMax", while the amount list
                // stays MTN's.
                if (launchExtras != null && activityName.equals("WiMax")) {
                    if (cellphone.startsWith("093") || cellphone.startsWith("090") || cellphone.startsWith("091") || cellphone.startsWith("092"))
                        cellphone = "094";
                    chargeOperator = "WiMax";
                }
                buttonResId = R.drawable.button_mtn;
                maxSeekBarValue = mtnAmounts.length - 1;
                currentIndex = mtnAmountIndex;
                amazingChargeText.setText(R.string.irancell_amazing_charge);
                chargeAmount = mtnAmounts[mtnAmountIndex];
                if (launchExtras != null && activityName.contains("WiMax"))
                    amazingChargeVisibility = View.GONE;
                amountEdit.setEnabled(mtnHasRange);
                break;
            case "RTL":
                buttonResId = R.drawable.button_rtl;
                maxSeekBarValue = rtlAmounts.length - 1;
                currentIndex = rtlAmountIndex;
                amazingChargeText.setText(R.string.rightel_amazing_charge);
                chargeAmount = rtlAmounts[currentIndex];
                amountEdit.setEnabled(rtlHasRange);
                break;
        }
        phoneEdit.setText(cellphone);
        // The cursor goes to the end of the number, unlike applyOperatorAt, which restores the
        // caller's cursor position.
        phoneEdit.setSelection(cellphone.length());
        amountSeekBar.setProgress(currentIndex);
        amountSeekBar.setMax(maxSeekBarValue);
        // Setting this text also fires the amountEdit watcher, which writes price from the field's
        // text. The put at the end then sets price again from the raw list value.
        amountEdit.setText(chargeAmount);
        seekBarToolTip.setText(G.formatNumber(chargeAmount));
        amazingChargeLayout.setVisibility(amazingChargeVisibility);
        chargeDetailsLayout.setBackgroundResource(buttonResId);
        // The drawable is looked up by the lowercased operator name, so each case value needs a
        // drawable named mci, mtn or rtl.
        int id = getResources().getIdentifier(operator.toLowerCase(), "drawable", getPackageName());
        operatorImage.setImageResource(id);
        chargeParams.put("cellphone", cellphone);
        chargeParams.put("operator", chargeOperator);
        chargeParams.put("price", G.toLongDigits(chargeAmount));
    }

    /**
     * Used by the phone-number watcher. It keeps the typed number (saving it into phoneNumber) and
     * puts the cursor back at cursorSelectionIndex, so the rewrite does not move the caret. It has
     * no WiMax rewrite and no empty-field fallback, and it leaves operatorImage for the caller to
     * set.
     */
    private void applyOperatorAt(String operator, int cursorSelectionIndex) {
        String chargeAmount = "null";
        int maxSeekBarValue = 0;
        amazingChargeCheck.setChecked(false);
        phoneNumber = phoneEdit.getText().toString();
        this.operator = operator;
        chargeOperator = operator;
        buttonResId = 0;
        int amazingChargeVisibility = View.VISIBLE;
        int currentIndex = 0;
        switch (operator) {
            case "MCI":
                buttonResId = R.drawable.button_mci;
                maxSeekBarValue = mciAmounts.length - 1;
                currentIndex = mciAmountIndex;
                chargeAmount = mciAmounts[currentIndex];
                amountEdit.setEnabled(mciHasRange);
                amazingChargeVisibility = View.GONE;
                break;
            case "MTN":
                buttonResId = R.drawable.button_mtn;
                maxSeekBarValue = mtnAmounts.length - 1;
                currentIndex = mtnAmountIndex;
                amazingChargeText.setText(R.string.irancell_amazing_charge);
                chargeAmount = mtnAmounts[mtnAmountIndex];
                if (launchExtras != null && activityName.contains("WiMax"))
                    amazingChargeVisibility = View.GONE;
                amountEdit.setEnabled(mtnHasRange);
                break;
            case "RTL":
                buttonResId = R.drawable.button_rtl;
                maxSeekBarValue = rtlAmounts.length - 1;
                currentIndex = rtlAmountIndex;
                amazingChargeText.setText(R.string.rightel_amazing_charge);
                chargeAmount = rtlAmounts[currentIndex];
                amountEdit.setEnabled(rtlHasRange);
                break;
        }
        // This setText would re-enter the phone watcher, which is why the caller detaches the
        // watcher before calling.
        phoneEdit.setText(phoneNumber);
        phoneEdit.setSelection(cursorSelectionIndex);
        amountSeekBar.setProgress(currentIndex);
        amountSeekBar.setMax(maxSeekBarValue);
        amountEdit.setText(chargeAmount);
        // The tooltip gets the raw amount here, while applyOperator and the seek bar pass it
        // through G.formatNumber first.
        seekBarToolTip.setText(chargeAmount);
        amazingChargeLayout.setVisibility(amazingChargeVisibility);
        chargeDetailsLayout.setBackgroundResource(buttonResId);
        chargeParams.put("price", G.toLongDigits(chargeAmount));
        chargeParams.put("cellphone", phoneNumber);
        chargeParams.put("operator", this.operator);
    }

    /**
     * Maps a number prefix to an operator: 090, 093 and 094 give MTN, 092 gives RTL, and any other
     * prefix of three or more characters gives MCI. A shorter input keeps the current operator;
     * for example, "09" returns whatever operator already holds.
     */
    private String detectOperator(String phoneNumber) {
        if (phoneNumber.length() < 3)
            return operator;
        if (phoneNumber.startsWith("093") || phoneNumber.startsWith("090") || phoneNumber.startsWith("094"))
            return "MTN";
        else if (phoneNumber.startsWith("092"))
            return "RTL";
        else
            return "MCI";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            try {
                G.importContactPhone(this, data, phoneEdit);
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.logException("", "get contact list exception top up activity: ", e, G.debugLogging);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up);
        setupActionBar();
        closeApp();
        // When the disable flag is saved, an exit dialog with the saved message is shown, but
        // setup below still runs.
        SharedPreferences disablePrefs = G.appContext.getSharedPreferences("disable_preferences", 0);
        if (disablePrefs.getBoolean("disable", false))
            showExitDialog(disablePrefs.getString("error_message", ""));

        String applicationInitializeData = "";
        SharedPreferences sp = G.appContext.getSharedPreferences("share_preferences", Context.MODE_PRIVATE);
        applicationInitializeData = sp.getString("data", "");
        // The bundled asset is read every time but used only when no usable initialisation data
        // has been saved.
        String applicationInitializeDataStatic = G.readAssetText("assumptions/applicationInitializeDataNew.json");
        // Saved data that does not parse or lacks an operator's amount list is not used either.
        try {
            // Only checks the structure. The parsed objects are thrown away, and the chosen string
            // is parsed again below.
            JSONObject cachedTopUp = new JSONObject(applicationInitializeData).getJSONObject("operatorsChargeRange").getJSONObject("topUp");
            cachedTopUp.getJSONObject("MCI").getJSONArray("amountList");
            cachedTopUp.getJSONObject("MTN").getJSONArray("amountList");
            cachedTopUp.getJSONObject("RTL").getJSONArray("amountList");
        } catch (JSONException e) {
            applicationInitializeData = "";
        }
        try {
            JSONObject jsonObj;
            if (applicationInitializeData.equals(""))
                jsonObj = new JSONObject(applicationInitializeDataStatic);
            else
                jsonObj = new JSONObject(applicationInitializeData);
            JSONArray amounts;
            // Every operator has an "amountList" (checked above). An empty list leaves the array
            // null, which applyOperator then indexes.
            JSONObject topUpRangeObj = jsonObj.getJSONObject("operatorsChargeRange").getJSONObject("topUp");
            JSONObject operatorRangeObj = topUpRangeObj.getJSONObject("MCI");
            amounts = operatorRangeObj.getJSONArray("amountList");
            // Any amountRange key, whatever its value, lets the user type an amount instead of
            // only picking one from the list.
            if (operatorRangeObj.has("amountRange"))
                mciHasRange = true;
            if (amounts.length() > 0)
                mciAmounts = AppHelper.toStringArray(amounts);
            operatorRangeObj = topUpRangeObj.getJSONObject("MTN");
            amounts = operatorRangeObj.getJSONArray("amountList");
            if (operatorRangeObj.has("amountRange"))
                mtnHasRange = true;
            if (amounts.length() > 0)
                mtnAmounts = AppHelper.toStringArray(amounts);
            operatorRangeObj = topUpRangeObj.getJSONObject("RTL");
            amounts = operatorRangeObj.getJSONArray("amountList");
            if (operatorRangeObj.has("amountRange"))
                rtlHasRange = true;
            if (amounts.length() > 0)
                rtlAmounts = AppHelper.toStringArray(amounts);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "operators charge range exception: ", e, G.debugLogging);
        }
        logoText.setText(G.resources.getString(R.string.charge_topup));
        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        logoLayout.setOnClickListener(this);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        TextView tarabordText = (TextView) findViewById(R.id.txtTarabord);
        seekBarToolTip = (TextView) findViewById(R.id.SeekBarToolTip);
        amazingChargeText = (TextView) findViewById(R.id.txtAmazingCharge);
        amountSeekBar = (ChrSeekBar) findViewById(R.id.SeekBar);
        tarabordCheck = (CheckBox) findViewById(R.id.chkTarabord);
        amazingChargeCheck = (CheckBox) findViewById(R.id.AmazingCharge);
        phoneEdit = (EditText) findViewById(R.id.editPhone);
        amountEdit = (EditText) findViewById(R.id.editAmount);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layoutMain);
        amazingChargeLayout = (LinearLayout) findViewById(R.id.layoutAmazingCharge);
        chargeDetailsLayout = (LinearLayout) findViewById(R.id.layoutChargeDetails);
        ImageView simIcon = (ImageView) findViewById(R.id.imgInformation);
        operatorImage = (ImageView) findViewById(R.id.imgOperator);
        operatorSpinner = (ChrSpinner) findViewById(R.id.chrOperatorSpinner);
        scrollView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
        simIcon.setOnClickListener(this);
        // A saved phone is required: the prefix checks below call startsWith on it directly.
        phoneNumber = G.userInfoPrefs.getString("phone", null);
        email = G.userInfoPrefs.getString("email", null);
        operator = "MCI";
        operatorImage.setImageResource(R.drawable.mci);
        // Sets the starting operator from the user's own number, using the same prefixes as
        // detectOperator. A saved tarabord operator or the WiMax flow can override it further
        // down.
        if (phoneNumber.startsWith("093") || phoneNumber.startsWith("090") || phoneNumber.startsWith("094")) {
            operator = "MTN";
            operatorImage.setImageResource(R.drawable.mtn);
        }
        if (phoneNumber.startsWith("092")) {
            operator = "RTL";
            operatorImage.setImageResource(R.drawable.rtl);
        }

        // launchExtras and activityName select the WiMax flow. That flow hides the operator
        // choice, the tarabord row and the amazing-charge row, and forces MTN.
        launchExtras = getIntent().getExtras();
        boolean showInfoDialog = false;
        if (launchExtras != null) {
            // Any non-null shouldSaving extra, whatever its text, opens the news dialog.
            if (launchExtras.getString("shouldSaving") != null) {
                showInfoDialog = true;
            }
            activityName = launchExtras.getString("activityName", "");
            if (activityName.equals("WiMax")) {
                operatorSpinner.setVisibility(View.GONE);
                tarabordCheck.setVisibility(View.GONE);
                tarabordText.setVisibility(View.GONE);
                amazingChargeLayout.setVisibility(View.GONE);
                logoText.setText("خرید شارژ وایمکس");
                operator = "MTN";
            }
        }

        if (showInfoDialog)
            AppHelper.showNewsDialog(G.appContext, this, getIntent());
        SharedPreferences userInfoPrefs = G.userInfoPrefs;
        // A saved tarabord_operator ticks the tarabord box and preselects it in the spinner.
        // Outside WiMax it also becomes the operator.
        String operatorValue = userInfoPrefs.getString("tarabord_operator", "");
        // Display names and values share positions: index i of one list matches index i of the
        // other. The indexOf lookup below depends on this.
        ArrayList<String> operatorNames = new ArrayList<String>();
        operatorNames.add(this.getResources().getString(R.string.mci));
        operatorNames.add(this.getResources().getString(R.string.mtn));
        operatorNames.add(this.getResources().getString(R.string.rtl));
        ArrayList<String> operatorValues = new ArrayList<String>();
        operatorValues.add("MCI");
        operatorValues.add("MTN");
        operatorValues.add("RTL");
        operatorSpinner.setChrData(operatorNames);
        operatorSpinner.setChrValue(operatorValues);
        if (operatorValue != null && !operatorValue.equals("")) {
            if (!activityName.equals("WiMax"))
                operator = operatorValue;
            tarabordCheck.setChecked(true);
            // A saved value that is not among the three gives indexOf -1, and that is passed to
            // the spinner as is.
            operatorSpinner.setSelection(operatorValues.indexOf(operatorValue));
        }
        operatorSpinner.buildLayout();
        // runs if user reselect operator while tarabord is active
        operatorSpinner.setOnChrItemClickListener(new ChrSpinner.OnChrItemClickListener() {
            @Override
            public void onItemClick(String itemName, String itemValue, int chrViewId, int itemIndex) {
                applyOperator(itemValue);
            }
        });
        // With tarabord on, the number is not checked against the chosen operator:
        // shouldCheckValidation is false and isTarabord is "true".
        if (tarabordCheck.isChecked()) {
            operatorSpinner.setVisibility(View.VISIBLE);
            validationEnabled = false;
            tarabordValue = "true";
        } else {
            operatorSpinner.setVisibility(View.INVISIBLE);
            validationEnabled = true;
            tarabordValue = "";
        }
        // In WiMax the spinner is hidden completely, even if a saved tarabord operator made it
        // visible above.
        if (activityName.equals("WiMax")) {
            operatorSpinner.setVisibility(View.GONE);
        }
        // Shared by the checkbox and its label. A CheckBox toggles itself, but a tap on a
        // ChrTextView label must flip the box by hand before its state is read.
        View.OnClickListener onTarabordClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getClass() == ChrTextView.class)
                    tarabordCheck.setChecked(!tarabordCheck.isChecked());
                String operator;
                if (tarabordCheck.isChecked()) {
                    // switches to tarabord layout
                    operatorSpinner.setVisibility(View.VISIBLE);
                    validationEnabled = false;
                    tarabordValue = "true";
                    // Turning tarabord on uses the spinner's operator. Turning it off goes back to
                    // the operator implied by the typed number.
                    operator = operatorSpinner.getSelectedItemValue();
                } else {
                    operatorSpinner.setVisibility(View.INVISIBLE);
                    validationEnabled = true;
                    tarabordValue = "";
                    operator = detectOperator(phoneEdit.getText().toString());
                }
                applyOperator(operator);
                // These two keys are written after applyOperator, because applyOperator does not
                // touch them.
                chargeParams.put("shouldCheckValidation", validationEnabled);
                chargeParams.put("isTarabord", tarabordValue);
            }
        };
        tarabordCheck.setOnClickListener(onTarabordClick);
        tarabordText.setOnClickListener(onTarabordClick);
        // Also shared by the checkbox and its label, with the same manual toggle when the label is
        // tapped.
        View.OnClickListener onAmazingClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getClass() == ChrTextView.class)
                    amazingChargeCheck.setChecked(!amazingChargeCheck.isChecked());
                // A trailing "!" on the operator marks the amazing-charge variant. When unchecked
                // in the WiMax flow, the operator value is not reset, so the "WiMax" value is kept.
                if (amazingChargeCheck.isChecked())
                    chargeOperator = operator + "!";
                else if (!activityName.equals("WiMax"))
                    chargeOperator = operator;
                // Overwrites the operator that applyOperator wrote, so the "!" suffix, or its
                // removal, reaches the purchase request.
                chargeParams.put("operator", chargeOperator);
            }
        };
        amazingChargeCheck.setOnClickListener(onAmazingClick);
        amazingChargeText.setOnClickListener(onAmazingClick);
        // Saves the new position as the current operator's index, so each operator keeps its own
        // choice. It then moves the tooltip to the thumb's left edge and copies the amount into
        // the field and into price.
        amountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String chargeAmount = "null";
                switch (operator) {
                    case "MCI":
                        mciAmountIndex = progress;
                        chargeAmount = mciAmounts[mciAmountIndex];
                        break;
                    case "MTN":
                        mtnAmountIndex = progress;
                        chargeAmount = mtnAmounts[mtnAmountIndex];
                        break;
                    case "RTL":
                        rtlAmountIndex = progress;
                        chargeAmount = rtlAmounts[rtlAmountIndex];
                        break;
                }
                int xSeekBar = amountSeekBar.getSeekBarThumb().getBounds().left;
                seekBarToolTip.setX(xSeekBar);
                seekBarToolTip.setText(G.formatNumber(chargeAmount));
                // This setText fires the amountEdit watcher, which writes price from the field
                // text. The put below then overwrites it with the raw list value.
                amountEdit.setText(chargeAmount);
                chargeParams.put("price", G.toLongDigits(chargeAmount));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Reformats typed amounts. The watcher detaches itself before setText so its own edits do
        // not re-enter it, and reattaches at the end. The cursor is set again because replacing
        // the text moves it.
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int now = amountEdit.getSelectionStart();
                amountEdit.removeTextChangedListener(this);
                String formatted = G.formatNumber(s.toString());
                // At exactly four characters, a leading comma or zero is dropped, and the caret
                // moves back one when it was at 2, 3 or 4. Text containing a comma is replaced by
                // the formatted value with the caret one back. Four plain characters are replaced
                // with the caret one forward, unless it was at 1. Example: "1000" with the caret
                // at 4 becomes G.formatNumber("1000") with the caret at 5.
                if (s.toString().length() == 4) {
                    if (s.toString().startsWith(",") || s.toString().startsWith("0")) {
                        amountEdit.setText(s.toString().substring(1));
                        if (now == 2 || now == 3 || now == 4)
                            amountEdit.setSelection(now - 1);
                        else
                            amountEdit.setSelection(now);
                    } else if (s.toString().contains(",")) {
                        amountEdit.setText(formatted);
                        amountEdit.setSelection(now - 1);
                    } else {
                        if (now == 1) {
                            amountEdit.setText(formatted);
                            amountEdit.setSelection(now);
                        } else {
                            amountEdit.setText(formatted);
                            amountEdit.setSelection(now + 1);
                        }
                    }
                } else if (s.toString().length() > 4) {
                    amountEdit.setText(formatted);
                    amountEdit.setSelection(now);
                }
                // price is always read from the text actually left in the field after any rewrite.
                chargeParams.put("price", G.toLongDigits(amountEdit.getText().toString()));
                amountEdit.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        applyOperator(operator);
        // Records whether the last key pressed was delete. Returning false lets the field handle
        // the key as usual.
        phoneEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    deleteKeyPressed = (keyCode == KeyEvent.KEYCODE_DEL);
                }
                return false;
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A change that inserts more characters than it removes clears the delete flag, so
                // detection resumes once the user types again.
                if (count > before)
                    deleteKeyPressed = false;
                // Detection runs only when the user is not deleting, the flow is not WiMax, and
                // tarabord is off.
                if (!deleteKeyPressed) {
                    if (!activityName.equals("WiMax")) {
                        // detects the operator from the number prefix
                        if (validationEnabled) {
                            phoneEdit.removeTextChangedListener(this);
                            // Each matching prefix calls applyOperatorAt, which sets phoneEdit's
                            // text, so the watcher is detached around it. Because this runs on
                            // every non-deleting edit, each keystroke with a known prefix applies
                            // the operator again. That unticks amazing charge and resets the
                            // amount to the saved index. Prefixes not listed, such as 080, leave
                            // the operator unchanged.
                            if (s.toString().startsWith("091") || s.toString().startsWith("099")) {
                                applyOperatorAt("MCI", phoneEdit.getSelectionStart());
                                operatorImage.setImageResource(R.drawable.mci);
                            }
                            if (s.toString().startsWith("093") || s.toString().startsWith("090") || s.toString().startsWith("094")) {
                                applyOperatorAt("MTN", phoneEdit.getSelectionStart());
                                operatorImage.setImageResource(R.drawable.mtn);
                            }
                            if (s.toString().startsWith("092")) {
                                applyOperatorAt("RTL", phoneEdit.getSelectionStart());
                                operatorImage.setImageResource(R.drawable.rtl);
                            }
                            phoneEdit.addTextChangedListener(this);
                        }
                    }
                }
                // cellphone is written on every edit, including deletes, WiMax and tarabord mode.
                chargeParams.put("cellphone", phoneEdit.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.loadFromContacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact(TopUpActivity.this);
            }
        });
        // Fills the map with starting values. Later listener writes update these same keys in
        // place.
        chargeParams.put("operator", chargeOperator);
        chargeParams.put("activityName", activityName);
        chargeParams.put("cellphone", phoneEdit.getText().toString());
        chargeParams.put("price", G.toLongDigits(amountEdit.getText().toString()));
        chargeParams.put("operatingCellphone", phoneNumber);
        chargeParams.put("email", email);
        chargeParams.put("isTarabord", tarabordValue);
        chargeParams.put("shouldCheckValidation", validationEnabled);
        // The purchase button gets chargeParams with the "topup" type. The layout is added to the
        // main view, and its helper view goes into the charge details panel.
        PaymentHelperLayout paymentHelperLayout = new PaymentHelperLayout(this);
        paymentHelperLayout.addPurchaseButton(this, getString(R.string.buy_charge), "topup", chargeParams);
        mainLayout.addView(paymentHelperLayout);
        chargeDetailsLayout.addView(paymentHelperLayout.createBuyProductHelper("topup"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, so this assumes a single permission request; each
        // grant uses a new request code. A cancelled request has no results and counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(G.topActivity, G.resources.getString(R.string.access_allowed), Toast.LENGTH_SHORT).show();
            try {
                // Incremented before each pick, so each request uses a new code. onActivityResult
                // does not check the code.
                contactRequestCode++;
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, contactRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
                PurchaseActivity.showToast(getString(R.string.unknown_error));
                // The failure is reported silently with a custom marker, after the user has seen
                // the generic error toast.
                ACRA.getErrorReporter().putCustomData("Handled", "Handled Error in client side ");
                ACRA.getErrorReporter().handleSilentException(e);
            }
        } else {
            Toast.makeText(G.topActivity, G.resources.getString(R.string.access_denied), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click vibrates for 30 ms before it is handled.
        Vibrator vibr = (Vibrator) G.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibr.vibrate(30);
        // The logo sets G.sessionActive to false and closes the screen. The information icon opens
        // the SIM chooser.
        if (v.getId() == R.id.actionbarLogo) {
            G.sessionActive = false;
            finish();
        }
        if (v.getId() == R.id.imgInformation)
            showSimChooserDialog();
    }

    @Override
    public void onBackPressed() {
        // Back sets G.sessionActive to false, just like the logo button.
        super.onBackPressed();
        G.sessionActive = false;
        finish();
    }
}
