/*
 * Shows the charge-PIN purchase screen: it reads per-operator lists of amounts from cached JSON
 * (falling back to a bundled asset), picks a starting operator from the user's phone number, and
 * lets the user change operator and slide through amounts. Operator buttons go through
 * `selectOperator` and the slider goes through its change listener, and both keep the shared
 * `chargeValues` in step. Those values hold operator, price and productId, and the same instance
 * is given to the purchase button from `PaymentHelperLayout`. Each operator keeps its own slider
 * index, so switching back restores the earlier amount.
 */
package com.brineno.app.charge.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.data.AppHelper;

import com.brineno.app.charge.G;
import com.brineno.app.charge.customview.ChrSeekBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ir.farasan.app.R;

import app.base.PurchaseActivity;
import widget.PaymentHelperLayout;
import app.dortaro.AppLog;

public class PinActivity extends PurchaseActivity implements View.OnClickListener {
    /**
     * Last slider position per operator; `selectOperator` restores it and the change listener
     * updates it.
     */
    private int mciIndex = 0;
    private int mtnIndex = 0;
    private int rtlIndex = 0;
    private String operator;
    /**
     * Amount strings per operator taken from the "pin" ranges; an array stays null if its JSON
     * array is empty or parsing fails.
     */
    private String[] mciAmounts;
    private String[] mtnAmounts;
    private String[] rtlAmounts;
    private ChrSeekBar amountSeekBar;
    private TextView txtAmount;
    private TextView seekBarToolTip;
    private LinearLayout layoutChargeDetails;
    /**
     * Passed to `addPurchaseButton` and then changed in place on every operator or amount change.
     */
    private ContentValues chargeValues = new ContentValues();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        G.sessionActive = false;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        setupActionBar();
        closeApp();

        AppHelper.showNewsDialog(G.appContext, this, getIntent());

        // When the stored "disable" flag is true, an exit dialog shows the saved error message;
        // the rest of `onCreate` still runs.
        SharedPreferences Preferences = G.appContext.getSharedPreferences("disable_preferences", 0);
        boolean isDisabled = Preferences.getBoolean("disable", false);
        if (isDisabled) {
            String errorMessage = Preferences.getString("error_message", "");
            showExitDialog(errorMessage);
        }

        SharedPreferences prefs = G.appContext.getSharedPreferences("share_preferences", Context.MODE_PRIVATE);
        String data = prefs.getString("data", "");
        String assumptionJsonData = G.readAssetText("assumptions/applicationInitializeDataNew.json");
        JSONObject introduction = null;

        // An empty cache uses the bundled asset text.
        if (data.equals("")) {
            data = assumptionJsonData;
        }
        // So does cached data that does not parse or lacks the pin ranges.
        try {
            // The three `getJSONArray` calls only validate: a missing key throws `JSONException`
            // and switches to the asset.
            JSONObject cachedPin = new JSONObject(data).getJSONObject("operatorsChargeRange").getJSONObject("pin");
            cachedPin.getJSONArray("MCI");
            cachedPin.getJSONArray("MTN");
            cachedPin.getJSONArray("RTL");
        } catch (JSONException e) {
            data = assumptionJsonData;
        }
        // A failure here is logged only, so the amount arrays keep their earlier values.
        try {
            introduction = new JSONObject(data);
            JSONObject operatorsChargeRange = introduction.getJSONObject("operatorsChargeRange");
            JSONObject pin = operatorsChargeRange.getJSONObject("pin");
            JSONArray mciData = pin.getJSONArray("MCI");
            JSONArray mtnData = pin.getJSONArray("MTN");
            JSONArray rtlData = pin.getJSONArray("RTL");

            if (mciData.length() > 0) {
                mciAmounts = AppHelper.toStringArray(mciData);
            }

            if (mtnData.length() > 0) {
                mtnAmounts = AppHelper.toStringArray(mtnData);
            }

            if (rtlData.length() > 0) {
                rtlAmounts = AppHelper.toStringArray(rtlData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "operators charge range exception: ", e, G.debugLogging);
        }

        logoText.setText(G.resources.getString(R.string.charge_pin));

        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        amountSeekBar = (ChrSeekBar) findViewById(R.id.SeekBar);
        txtAmount = (TextView) findViewById(R.id.txtAmount);
        seekBarToolTip = (TextView) findViewById(R.id.SeekBarToolTip);
        LinearLayout MCI = (LinearLayout) findViewById(R.id.ButtonMCI);
        LinearLayout MTN = (LinearLayout) findViewById(R.id.ButtonMTN);
        LinearLayout RTL = (LinearLayout) findViewById(R.id.ButtonRTL);
        LinearLayout layoutMain = (LinearLayout) findViewById(R.id.layoutMain);
        layoutChargeDetails = (LinearLayout) findViewById(R.id.layoutChargeDetails);
        ImageView imgInformation = (ImageView) findViewById(R.id.imgInformation);

        scrollView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

        MCI.setOnClickListener(this);
        MTN.setOnClickListener(this);
        RTL.setOnClickListener(this);
        logoLayout.setOnClickListener(this);
        imgInformation.setOnClickListener(this);

        // Default operator is MCI; numbers starting "093", "090" or "094" choose MTN and "092"
        // chooses RTL, so "0935…" gives MTN.
        String userPhoneNumber = G.userInfoPrefs.getString("phone", "");
        operator = "MCI";
        if (userPhoneNumber.startsWith("093") || userPhoneNumber.startsWith("090") || userPhoneNumber.startsWith("094")) {
            operator = "MTN";
        }
        if (userPhoneNumber.startsWith("092")) {
            operator = "RTL";
        }
        String tarabordPrefixesOperator = G.userInfoPrefs.getString("tarabord_operator", "");
        // A non-empty "tarabord_operator" preference overrides the prefix choice.
        if (tarabordPrefixesOperator != null && !tarabordPrefixesOperator.equals("")) {
            operator = tarabordPrefixesOperator;
        }

        // Progress is an index into the current operator's amount array; each change saves that
        // index and updates the tooltip, the amount text, price and productId.
        amountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                String amountValue = "null";

                switch (operator) {
                    case "MCI":
                        mciIndex = progress;
                        amountValue = mciAmounts[mciIndex];
                        break;
                    case "MTN":
                        mtnIndex = progress;
                        amountValue = mtnAmounts[mtnIndex];
                        break;
                    case "RTL":
                        rtlIndex = progress;
                        amountValue = rtlAmounts[rtlIndex];
                        break;
                }
                // The tooltip's x position follows the left edge of the thumb's bounds, so it
                // stays over the thumb.
                int thumbLeft = amountSeekBar.getSeekBarThumb().getBounds().left;
                seekBarToolTip.setX(thumbLeft);
                seekBarToolTip.setText(G.formatNumber(amountValue));
                txtAmount.setText(amountValue);

                // Price is stored as `G.toLongDigits` of the amount, while the display uses
                // `G.formatNumber`.
                chargeValues.put("price", G.toLongDigits(amountValue));
                // productId is built from the amount text set just above; for operator MTN with
                // amount "10000" it is "CC-MTN-10000".
                chargeValues.put("productId", "CC-" + operator + "-" + txtAmount.getText().toString());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Called after the listener is attached, so progress changes made here also pass through
        // the listener.
        selectOperator(operator);

        chargeValues.put("operator", operator);
        chargeValues.put("price", txtAmount.getText().toString());
        chargeValues.put("productId", "CC-" + operator + "-" + txtAmount.getText().toString());
        // Both phone fields get the user's own stored number.
        chargeValues.put("operatingCellphone", userPhoneNumber);
        chargeValues.put("cellphone", userPhoneNumber);
        chargeValues.put("email", G.userInfoPrefs.getString("email", ""));

        // The purchase button goes into the main layout, and the buy helper for "pin" goes into
        // the details panel.
        PaymentHelperLayout payment = new PaymentHelperLayout(PinActivity.this);
        payment.addPurchaseButton(PinActivity.this, getString(R.string.buy_charge), "pin", chargeValues);

        layoutMain.addView(payment);
        layoutChargeDetails.addView(payment.createBuyProductHelper("pin"));
    }

    /**
     * Max is the array length minus one, so progress runs over valid indices; five amounts give
     * max 4. The saved index for the operator is restored, and its amount, tooltip, background and
     * `chargeValues` are updated.
     */
    private void selectOperator(String requestedOperator) {
        operator = requestedOperator;
        int maxSize = 0;
        int progress = 0;
        String amount = "null";
        int background = 0;
        // For an operator other than the three keys, max and progress stay 0, the amount stays the
        // text "null" and the background resource is 0.
        switch (operator) {
            case "MCI":
                maxSize = mciAmounts.length - 1;
                progress = mciIndex;
                amount = mciAmounts[progress];
                background = R.drawable.button_mci;
                break;
            case "MTN":
                maxSize = mtnAmounts.length - 1;
                progress = mtnIndex;
                amount = mtnAmounts[progress];
                background = R.drawable.button_mtn;
                break;
            case "RTL":
                maxSize = rtlAmounts.length - 1;
                progress = rtlIndex;
                amount = rtlAmounts[progress];
                background = R.drawable.button_rtl;
                break;
        }
        amountSeekBar.setProgress(progress);
        amountSeekBar.setMax(maxSize);
        txtAmount.setText(amount);
        seekBarToolTip.setText(G.formatNumber(amount));
        layoutChargeDetails.setBackgroundResource(background);

        chargeValues.put("price", G.toLongDigits(amount));
        chargeValues.put("operator", operator);
        chargeValues.put("productId", "CC-" + operator + "-" + txtAmount.getText().toString());
    }

    @Override
    public void onClick(View v) {

        // Every click vibrates for 30 ms before it is handled.
        Vibrator vibrator = (Vibrator) G.appContext.getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(30);

        // The logo clears the session flag and closes the screen.
        if (v.getId() == R.id.actionbarLogo) {
            G.sessionActive = false;
            finish();
        }

        // Separate checks instead of else-if; each view id matches at most one branch.
        if (v.getId() == R.id.ButtonMCI)
            selectOperator("MCI");
        if (v.getId() == R.id.ButtonMTN)
            selectOperator("MTN");
        if (v.getId() == R.id.ButtonRTL)
            selectOperator("RTL");
        if (v.getId() == R.id.imgInformation)
            showSimChooserDialog();
    }
}
