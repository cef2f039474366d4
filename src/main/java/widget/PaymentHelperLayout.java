/*
 * Builds a vertical panel of purchase controls for top-ups, PINs, bills and internet packages, and
 * checks the form input before handing it to the PurchaseSession purchase classes.
 * createBuyProductHelper inflates a payment-method selector whose rows write the chosen method
 * into the shared payMethod field. addPurchaseButton reads that field when clicked to pick the
 * USSD, in-app or online path and the matching validator. addBuyAgainButton and addBuyAgainHelper
 * add a toggle that attaches or removes a second panel, whose rows replay the last purchase from a
 * JSON record. Each validator shows a Toast or an error dialog and returns false at the first rule
 * that fails, so a purchase starts only on true.
 */
package widget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.dortaro.AppLog;
import app.dortaro.DialogBuilder;
import app.dortaro.PurchaseSession;

import com.brineno.app.charge.G;
import com.brineno.app.charge.customview.ChrButton;

import ir.farasan.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Children are added in call order, and addBuyAgainHelper removes the child at index 1. It
 * therefore expects the buy-again button to be child 0 and its helper panel child 1, so nothing
 * else should be added before them.
 */
public class PaymentHelperLayout extends LinearLayout {
    /**
     * Records whether the buy-again panel is attached. It starts as GONE so that the first toggle
     * adds the panel rather than removing a child.
     */
    private int buyAgainVisibility = View.GONE;
    /**
     * The chosen payment method: "USSD", "Mobile", "Internet" or "Zalrodor", or null while none is
     * chosen. createBuyProductHelper, its row clicks and the default in addBuyAgainHelper write
     * it. hasPayMethod and addPurchaseButton read it at click time, so the last selection made
     * before the click wins.
     */
    private String payMethod;
    /**
     * Shown and hidden by the buy-again button. setDialogHelper must set it before that button is
     * first clicked, because the click calls setVisibility on it directly.
     */
    private DialogBuilder dialogHelper;

    public PaymentHelperLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Stacks children vertically at full width, so each added button and helper panel gets its own
     * row, in the order it was added.
     */
    private void init() {
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // Mod-11 check digit: weights 2..7 cycling from the rightmost digit
    private boolean isValidBillChecksum(String billNo, int check) {
        // The digits go through G.toEnglishDigits before parsing. A character that still isn't a
        // digit makes Integer.parseInt throw NumberFormatException. validateBillPayment catches it
        // for the bill check and the first payment-id check, but not for the combined check.
        billNo = G.toEnglishDigits(billNo);
        billNo.split("");
        int sum = 0;
        // The weight n is 2 for the rightmost digit and rises by one per digit to the left,
        // wrapping from 8 back to 2. Example: for body "123" the sum is 3*2 + 2*3 + 1*4 = 16.
        int n = 2;
        for (int i = billNo.length() - 1; i >= 0; i--) {
            sum = sum + n * Integer.parseInt(String.valueOf(billNo.charAt(i)));
            n++;
            if (n == 8) {
                n = 2;
            }
        }
        // Remainders 0 and 1 both give check 0; any other remainder r gives 11 - r. Continuing the
        // example, 16 % 11 = 5 gives check 6, so bill number "1236" passes. An empty body gives
        // sum 0 and so check 0.
        int remainder = sum % 11;
        int result = 11 - remainder;
        if (remainder <= 1) {
            result = 0;
        }
        // The result always lies in 0..9, since remainders 2 to 10 give 9 down to 1. It can
        // therefore be compared with the single digit the caller parsed.
        if (result != check) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks the phone, then the bill number, then the payment id, and stops with a Toast at the
     * first failure. Only the bill number and the payment id go through G.toEnglishDigits; the
     * phone is matched as given.
     */
    private boolean validateBillPayment(String phoneNo, String billNo, String payId) {
        billNo = G.toEnglishDigits(billNo);
        payId = G.toEnglishDigits(payId);
        // user phone number validation
        if (phoneNo == null || TextUtils.isEmpty(phoneNo) || phoneNo.length() < 11) {
            Toast.makeText(G.appContext, G.resources.getString(R.string.support), Toast.LENGTH_LONG).show();
            return false;
        } else {
            // The pattern needs exactly 11 characters: two leading characters that are each 0 or
            // 9, then nine digits. For example "09121234567" passes, while a 12-character number
            // fails here after passing the length check.
            if (!phoneNo.matches("([09]{2})([0-9]{9})")) {
                Toast.makeText(
                        G.appContext,
                        G.resources.getString(R.string.not_valid_phone),
                        Toast.LENGTH_LONG).show();
                return false;
            } else {
                // bill number validation
                if (billNo == null || TextUtils.isEmpty(billNo)) {
                    Toast.makeText(
                            G.appContext,
                            G.resources.getString(R.string.bill_number),
                            Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    // A bill number needs at least three characters. Its last digit is the check
                    // digit for every digit before it.
                    if (billNo.length() > 2) {
                        int billNoSumCheck;
                        try {
                            // Example: "1236" gives check 6 and body "123". The body's weighted
                            // sum of 16 yields 6, so the number passes.
                            billNoSumCheck = Integer.parseInt(billNo.substring(billNo.length() - 1, billNo.length()));
                            if (!isValidBillChecksum(billNo.substring(0, billNo.length() - 1), billNoSumCheck)) {
                                Toast.makeText(
                                        G.appContext,
                                        G.resources.getString(R.string.invalid_bill_number),
                                        Toast.LENGTH_LONG).show();
                                return false;
                            }
                        } catch (NumberFormatException e) {
                            Toast.makeText(G.appContext, G.resources.getString(R.string.not_valid_number), Toast.LENGTH_LONG).show();
                            return false;
                        }
                    } else {
                        Toast.makeText(G.appContext, G.resources.getString(R.string.invalid_bill_number),
                                Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // payment number validation
                    if (payId == null || TextUtils.isEmpty(payId)) {
                        Toast.makeText(
                                G.appContext,
                                G.resources.getString(R.string.enter_bill_number),
                                Toast.LENGTH_LONG).show();
                        return false;
                    } else {
                        // A payment id also needs at least three characters, and it ends in two
                        // check digits that are verified separately.
                        if (payId.length() > 2) {
                            int payIdSumCheck;
                            try {
                                // The second-to-last digit checks every digit before it. For
                                // "12360" the body "123" must give 6, and the final 0 is checked
                                // in the next step.
                                payIdSumCheck = Integer.parseInt(payId.substring(payId.length() - 2, payId.length() - 1));
                                if (!isValidBillChecksum(payId.substring(0, payId.length() - 2), payIdSumCheck)) {
                                    Toast.makeText(G.appContext, G.resources.getString(R.string.invalid_enter_bill_number), Toast.LENGTH_LONG).show();
                                    return false;
                                }
                            } catch (
                                    NumberFormatException e) {
                                Toast.makeText(G.appContext, G.resources.getString(R.string.not_valid_number), Toast.LENGTH_LONG).show();
                                return false;
                            }
                            // The last payment-id digit is a check over the bill number joined
                            // with the payment id minus that last digit.
                            String billAndPayId;
                            if (payId.length() > 1) {
                                // Each part goes through Long.parseLong before the two are joined,
                                // so leading zeros are dropped from both. A NumberFormatException
                                // here, or in the parse of the last digit, is outside the try and
                                // propagates to the caller.
                                billAndPayId = "" +
                                        Long.parseLong(billNo) + Long.parseLong(payId.substring(0, payId.length() - 1));

                            } else {
                                billAndPayId = "1";
                            }
                            int billAndPayIdSumCheck = Integer.parseInt("" + Long.parseLong(payId.substring(payId.length() - 1, payId.length())));
                            // Example: bill "1236" and payment id "12360" join into "12361236",
                            // whose check must equal the final 0. Any other final digit shows the
                            // combined-number Toast.
                            if (!isValidBillChecksum(billAndPayId, billAndPayIdSumCheck)) {
                                Toast.makeText(G.appContext, G.resources.getString(R.string.not_valid_pay_and_bill_number), Toast.LENGTH_LONG).show();
                                return false;
                            }
                            return true;
                        } else {
                            Toast.makeText(G.appContext, G.resources.getString(R.string.invalid_enter_bill_number),
                                    Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks only null and a minimum length of 11 unless shouldMatchOperator is true. Then the
     * lower-case operator "mtn", "mci" or "rtl" selects a prefix rule, and any other operator
     * passes. Because each equals call comes after the flag in &&, operator may be null when the
     * flag is false.
     */
    private boolean validateMobileNumber(String cellPhone, String operator, boolean shouldMatchOperator) {
        if (cellPhone == null || TextUtils.isEmpty(cellPhone) || cellPhone.length() < 11) {
            Toast.makeText(G.appContext, getResources().getString(R.string.incorrect_cellphone), Toast.LENGTH_LONG).show();
            return false;
        } else {
            if (shouldMatchOperator && operator.equals("mtn")) {
                // An MTN number must be exactly 11 digits and start with 093, 090 or 094.
                if (!cellPhone.matches("([0]{1}[9]{1}([3]{1}|[0]{1}|[4]{1}))([0-9]{8})")) {
                    Toast.makeText(G.appContext, getResources().getString(R.string.incorrect_mtn_cellphone), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            if (shouldMatchOperator && operator.equals("mci")) {
                // MCI and RTL are checked only by prefix, so a number longer than 11 digits still
                // passes those branches.
                if (!(cellPhone.startsWith("091") || cellPhone.startsWith("099"))) {
                    Toast.makeText(G.appContext, getResources().getString(R.string.incorrect_mci_cellphone), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            if (shouldMatchOperator && operator.equals("rtl")) {
                if (!cellPhone.startsWith("092")) {
                    Toast.makeText(G.appContext, getResources().getString(R.string.incorrect_rtl_cellphone), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Treats null and empty alike as no choice, shows the choose-method Toast and returns false.
     * addPurchaseButton stops there.
     */
    private boolean hasPayMethod() {
        if (payMethod == null || TextUtils.isEmpty(payMethod)) {
            Toast.makeText(
                    G.appContext,
                    getResources().getString(R.string.choose_pay_method),
                    Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Used for PIN purchases. It applies the same 11-character phone pattern as
     * validateBillPayment, then checks the email stored in user preferences only if one is
     * present; an empty stored email passes.
     */
    private boolean validateSupportForm(String cellPhone) {
        if (cellPhone == null || TextUtils.isEmpty(cellPhone) || cellPhone.length() < 11) {
            Toast.makeText(
                    G.appContext,
                    G.resources.getString(R.string.give_number_for_support),
                    Toast.LENGTH_LONG).show();
            return false;
        } else {
            if (!cellPhone.matches("([09]{2})([0-9]{9})")) {
                Toast.makeText(
                        G.appContext,
                        G.resources.getString(R.string.not_valid_phone_number),
                        Toast.LENGTH_LONG).show();
                return false;
            } else {
                String email = G.userInfoPrefs.getString("email", "");
                if (!TextUtils.isEmpty(email)) {
                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        Toast.makeText(G.appContext, G.resources.getString(R.string.enter_email_for_support), Toast.LENGTH_LONG).show();
                        return false;
                    }
                    return true;
                }
                return true;
            }
        }
    }

    /**
     * mobileType is compared with "WiMax". operator is an upper-case code that may carry a suffix,
     * and "!" selects a fixed price list, as in the "MTN!" and "RTL!" codes built by
     * addBuyAgainHelper. Checks run in this order: phone length, MCI prefix, WiMax prefix, MTN
     * prefix and price list, RTL prefix and price list, stored email, then the configured amount
     * range. operator.contains runs even when shouldMatchOperator is false, so operator must not
     * be null.
     */
    private boolean validateChargeForm(String mobileType, String cellPhone, String operator, String price, boolean shouldMatchOperator) {
        String incorrectCellphoneMessage = getResources().getString(R.string.incorrect_cellphone_for_charge);
        if (cellPhone == null || TextUtils.isEmpty(cellPhone) || cellPhone.length() < 11) {
            Toast.makeText(G.appContext, incorrectCellphoneMessage, Toast.LENGTH_LONG).show();
            return false;
        } else {
            // Only the exact code "MCI" gets the prefix check; a suffixed MCI code would skip it.
            if (shouldMatchOperator && operator.equals("MCI")) {
                if (!(cellPhone.startsWith("091") || cellPhone.startsWith("099"))) {
                    Toast.makeText(G.appContext, incorrectCellphoneMessage, Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            // The WiMax rule ignores shouldMatchOperator: a WiMax purchase always needs a 094
            // number.
            if (mobileType.equals("WiMax") && !cellPhone.startsWith("094")) {
                Toast.makeText(G.appContext, incorrectCellphoneMessage, Toast.LENGTH_LONG).show();
                return false;
            } else if (operator.contains("MTN") && !mobileType.equals("WiMax")) {
                if (shouldMatchOperator) {
                    // Unlike validateMobileNumber, this pattern doesn't accept 094 for MTN,
                    // because 094 numbers go through the WiMax rule.
                    if (!cellPhone.matches("([0]{1}[9]{1}([3]{1}|[0]{1}))([0-9]{8})")) {
                        Toast.makeText(G.appContext, incorrectCellphoneMessage, Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
                if (operator.contains("!")) {
                    // With "!" only the listed prices pass. A price of 3000, for example, opens
                    // the MTN error dialog instead of a Toast. The RTL list below has no 1000.
                    if (G.toLongDigits(price) != 1000 && G.toLongDigits(price) != 2000 &&
                            G.toLongDigits(price) != 5000 && G.toLongDigits(price) != 10000
                            && G.toLongDigits(price) != 20000) {
                        // A new local DialogBuilder is built for each rejection; the dialogHelper
                        // field is left untouched.
                        DialogBuilder dialogHelper = new DialogBuilder(G.topActivity, G.appContext);
                        dialogHelper.setDialogType("errorDialog");
                        dialogHelper.setTitle(G.resources.getString(R.string.attention));
                        dialogHelper.setErrorContent("", G.resources.getString(R.string.mtn_message));
                        dialogHelper.show();
                        return false;
                    }
                }
            }
            // Any code containing "RTL" enters here. The prefix check depends on the flag, but the
            // price list does not.
            if (operator.contains("RTL")) {
                if (shouldMatchOperator && !cellPhone.startsWith("092")) {
                    Toast.makeText(G.appContext, incorrectCellphoneMessage, Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (operator.contains("!")) {
                    if (G.toLongDigits(price) != 2000 && G.toLongDigits(price) != 5000 &&
                            G.toLongDigits(price) != 10000 && G.toLongDigits(price) != 20000) {
                        DialogBuilder dialogHelper = new DialogBuilder(G.topActivity, G.appContext);
                        dialogHelper.setDialogType("errorDialog");
                        dialogHelper.setTitle(G.resources.getString(R.string.attention));
                        dialogHelper.setErrorContent("", G.resources.getString(R.string.rtl_message));
                        dialogHelper.show();
                        return false;
                    }
                }
            }
            String email = G.userInfoPrefs.getString("email", "");
            // The stored email is checked only when present. An invalid one blocks the top-up even
            // though it isn't part of the form.
            if (!TextUtils.isEmpty(email)) {
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(G.appContext, getResources().getString(R.string.incorrect_email), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            // Zero bounds and false flags mean there is no range check when the preferences hold
            // no data, or no amountRange for an operator.
            int maxAmountMCI = 0;
            int minAmountMCI = 0;
            int maxAmountMTN = 0;
            int minAmountMTN = 0;
            int maxAmountRTL = 0;
            int minAmountRTL = 0;
            boolean hasAmountRangeMCI = false;
            boolean hasAmountRangeMTN = false;
            boolean hasAmountRangeRTL = false;
            SharedPreferences applicationSharedPreferences = G.appContext.getSharedPreferences("share_preferences", Context.MODE_PRIVATE);
            String applicationSharedPreData = applicationSharedPreferences.getString("data", "");
            if (!applicationSharedPreData.equals("")) {
                // get operatorsChargeRange from application shared preferences
                try {
                    JSONObject json = new JSONObject(applicationSharedPreData);
                    // The expected shape is operatorsChargeRange.topUp with MCI, MTN and RTL
                    // objects, each with an optional amountRange {min, max}. They are read in that
                    // order, and a missing object throws, so later operators go unread while flags
                    // already set still apply.
                    JSONObject topUp = json.getJSONObject("operatorsChargeRange").getJSONObject("topUp");
                    JSONObject mciChargeRange = topUp.getJSONObject("MCI");
                    if (mciChargeRange.has("amountRange")) {
                        hasAmountRangeMCI = true;
                        minAmountMCI = mciChargeRange.getJSONObject("amountRange").getInt("min");
                        maxAmountMCI = mciChargeRange.getJSONObject("amountRange").getInt("max");
                    }
                    JSONObject mtnChargeRange = topUp.getJSONObject("MTN");
                    if (mtnChargeRange.has("amountRange")) {
                        hasAmountRangeMTN = true;
                        minAmountMTN = mtnChargeRange.getJSONObject("amountRange").getInt("min");
                        maxAmountMTN = mtnChargeRange.getJSONObject("amountRange").getInt("max");
                    }
                    JSONObject rtlChargeRange = topUp.getJSONObject("RTL");
                    if (rtlChargeRange.has("amountRange")) {
                        hasAmountRangeRTL = true;
                        minAmountRTL = rtlChargeRange.getJSONObject("amountRange").getInt("min");
                        maxAmountRTL = rtlChargeRange.getJSONObject("amountRange").getInt("max");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppLog.logException("", "operators charge range exception: ", e, G.debugLogging);
                }
            }
            // The price is compared with min and max inclusively against the range of whichever
            // operator code it contains.
            Long chargePrice = G.toLongDigits(price);
            if (hasAmountRangeMCI && operator.contains("MCI")) {
                // Example: with a range of 1000..50000, a price of 500 fails while 1000 and 50000
                // both pass. The Toast puts min and max into fixed text.
                if (chargePrice < minAmountMCI || chargePrice > maxAmountMCI) {
                    String toastMessage = "\u062d\u062f\u0627\u0642\u0644 \u0645\u0628\u0644\u063a \u0634\u0627\u0631\u0698 " + minAmountMCI
                            + " \u062a\u0648\u0645\u0627\u0646 \u0648 \u062d\u062f\u0627\u06a9\u062b\u0631 \u0645\u0628\u0644\u063a "
                            + maxAmountMCI + " \u062a\u0648\u0645\u0627\u0646 \u0627\u0633\u062a.";
                    Toast.makeText(G.appContext, toastMessage, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            if (hasAmountRangeMTN && operator.contains("MTN")) {
                if (chargePrice < minAmountMTN || chargePrice > maxAmountMTN) {
                    String toastMessage = "\u062d\u062f\u0627\u0642\u0644 \u0645\u0628\u0644\u063a \u0634\u0627\u0631\u0698 " + minAmountMTN
                            + " \u062a\u0648\u0645\u0627\u0646 \u0648 \u062d\u062f\u0627\u06a9\u062b\u0631 \u0645\u0628\u0644\u063a "
                            + maxAmountMTN + " \u062a\u0648\u0645\u0627\u0646 \u0627\u0633\u062a.";
                    Toast.makeText(G.appContext, toastMessage, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            if (hasAmountRangeRTL && operator.contains("RTL")) {
                if (chargePrice < minAmountRTL || chargePrice > maxAmountRTL) {
                    String toastMessage = "\u062d\u062f\u0627\u0642\u0644 \u0645\u0628\u0644\u063a \u0634\u0627\u0631\u0698 " + minAmountRTL
                            + " \u062a\u0648\u0645\u0627\u0646 \u0648 \u062d\u062f\u0627\u06a9\u062b\u0631 \u0645\u0628\u0644\u063a "
                            + maxAmountRTL + " \u062a\u0648\u0645\u0627\u0646 \u0627\u0633\u062a.";
                    Toast.makeText(G.appContext, toastMessage, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 50 dp at density
     * 2.625 gives 131.25 + 0.5 = 131.75, so 131 px.
     */
    private int dpToPx(int sizeInDp) {
        float scale = (G.resources.getDisplayMetrics().density);
        return (int) (sizeInDp * scale + 0.5f);
    }

    /**
     * Toggles the buy-again payment gateway helper for the last purchase.
     */
    public void addBuyAgainHelper(String purchaseType, final JSONObject lastPurchaseJson) {
        // Each call inflates a fresh panel, including the call that removes the panel shown
        // before.
        LayoutInflater layoutInflater = G.layoutInflater;
        LinearLayout buyAgainHelperLinear = (LinearLayout) layoutInflater.inflate(R.layout.view_buy_again_helper, null);
        buyAgainHelperLinear.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The first call appends the panel as child 1. The next call removes the child at index 1
        // and flips the state back.
        if (buyAgainVisibility == View.GONE) {
            addView(buyAgainHelperLinear);
            buyAgainVisibility = View.VISIBLE;
        } else {
            removeViewAt(1);
            buyAgainVisibility = View.GONE;
        }
        SharedPreferences applicationSharedPreferences;
        String applicationSharedPreData;
        String initialJsonData;
        JSONObject baseJson;
        JSONObject paymentGateways;
        JSONArray selectedPayTypeList;
        try {
            applicationSharedPreferences = G.appContext.getSharedPreferences("share_preferences", Context.MODE_PRIVATE);
            applicationSharedPreData = applicationSharedPreferences.getString("data", "");
            initialJsonData = G.readAssetText("assumptions/applicationInitializeDataNew.json");
            // Stored data wins; the bundled asset is parsed only when the preference is empty.
            baseJson = applicationSharedPreData.equals("") ? new JSONObject(initialJsonData) : new JSONObject(applicationSharedPreData);
            paymentGateways = baseJson.getJSONObject("paymentGateways");
            selectedPayTypeList = paymentGateways.getJSONArray("list");
            for (int index = 0; index < selectedPayTypeList.length(); index++) {
                // "USSD" and "Mobile" map to rows of their own, and every other gateway name maps
                // to layoutInternet. For example, the list ["Zalrodor","USSD"] shows
                // layoutInternet and layoutUSSD.
                String layoutSelectionName = "layout" + selectedPayTypeList.get(index);
                if (!selectedPayTypeList.get(index).equals("USSD") && !selectedPayTypeList.get(index).equals("Mobile")) {
                    layoutSelectionName = "layoutInternet";
                }
                // getIdentifier returns 0 for a name with no matching id, and such an entry is
                // skipped.
                int selectedLayoutId = getResources().getIdentifier(layoutSelectionName, "id", G.appContext.getPackageName());
                // Show available pay gateways
                if (selectedLayoutId != 0) {
                    LinearLayout onePaySelectionLayout = (LinearLayout) buyAgainHelperLinear.findViewById(selectedLayoutId);
                    onePaySelectionLayout.setVisibility(View.VISIBLE);
                    // Only index 0 sets the default, and only while no selector has chosen a
                    // method. If that entry maps to layoutInternet, it is stored as "Internet"
                    // rather than the raw gateway name.
                    if (index == 0 && payMethod == null) {
                        // Select the first payment method as the default
                        payMethod = selectedPayTypeList.get(index).toString();
                        if (layoutSelectionName.equals("layoutInternet")) {
                            payMethod = "Internet";
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "banks layout payment gateway exception: ", e, G.debugLogging);
        }
        // The rows are found by fixed id whether or not the loop made them visible.
        LinearLayout layoutUssd = (LinearLayout) buyAgainHelperLinear.findViewById(R.id.layoutUSSD);
        LinearLayout layoutInternet = (LinearLayout) buyAgainHelperLinear.findViewById(R.id.layoutInternet);
        LinearLayout layoutMobile = (LinearLayout) buyAgainHelperLinear.findViewById(R.id.layoutMobile);
        LinearLayout layoutZalrodor = (LinearLayout) buyAgainHelperLinear.findViewById(R.id.layoutZalrodor);
        // get last purchase parameters
        String packageTypeChar = "";
        String amount = "";
        String operatorCode = "";
        String operator = "";
        String cellPhoneNumber = "";
        String billNumber = "";
        String paymentId = "";
        String pinProductId = "";
        String kindDisplayed = "";
        // Each value is read only if its key, taken from string resources, is present, and a
        // missing key leaves "". Any exception ends the parsing and keeps whatever values were
        // already read.
        try {
            if (lastPurchaseJson.has(G.resources.getString(R.string.amount))) {
                // The amount is read first because the PIN product id built under the operator key
                // uses it.
                amount = G.toLongDigits(lastPurchaseJson.getString(G.resources.getString(R.string.amount))).toString();
            }
            if (lastPurchaseJson.has(G.resources.getString(R.string.payment_id))) {
                paymentId = lastPurchaseJson.getString(G.resources.getString(R.string.payment_id));
            }
            if (lastPurchaseJson.has(G.resources.getString(R.string.bill_id))) {
                billNumber = lastPurchaseJson.getString(G.resources.getString(R.string.bill_id));
            }
            if (lastPurchaseJson.has(G.resources.getString(R.string.phone_number))) {
                cellPhoneNumber = lastPurchaseJson.getString(G.resources.getString(R.string.phone_number));
            }
            if (lastPurchaseJson.has(G.resources.getString(R.string.operator))) {
                // The operator text is matched against fixed substrings. Within the first branch
                // the checks run in order, and plain "MTN" is the fallback after "MTN!", "MTN#"
                // and "WiMax". The other branches give "MCI", "RTL!" or "RTL", and no match leaves
                // the code "".
                String operatorString = lastPurchaseJson.getString(G.resources.getString(R.string.operator));
                if (operatorString.contains("\u0627\u06cc\u0631\u0627\u0646\u0633\u0644")) {
                    if (operatorString.contains(G.resources.getString(R.string.mtn_amazing))) {
                        operatorCode = "MTN!";
                    } else if (operatorString.contains("\u062f\u0627\u0626\u0645\u06cc") || operatorString.contains("\u062f\u0627\u06cc\u0645\u06cc")) {
                        operatorCode = "MTN#";
                    } else if (operatorString.contains("\u0648\u0627\u06cc\u0645\u06a9\u0633")) {
                        operatorCode = "WiMax";
                    } else {
                        operatorCode = "MTN";
                    }
                } else if (operatorString.contains("\u0647\u0645\u0631\u0627\u0647 \u0627\u0648\u0644")) {
                    operatorCode = "MCI";
                } else if (operatorString.contains("\u0631\u0627\u06cc\u062a\u0644")) {
                    if (operatorString.contains(G.resources.getString(R.string.rtl_amazing))) {
                        operatorCode = "RTL!";
                    } else {
                        operatorCode = "RTL";
                    }
                }
                if (purchaseType.equals("pin")) {
                    // Example: code "MCI" and amount "10000" give "CC-MCI-10000". A
                    // pin_product_kind key read later replaces this id.
                    pinProductId = "CC-" + operatorCode + "-" + G.toLongDigits(amount).toString();
                }
            }
            if (lastPurchaseJson.has(G.resources.getString(R.string.kind))) {
                kindDisplayed = lastPurchaseJson.getString(G.resources.getString(R.string.kind));
                // For internet packages, the displayed kind gives the lower-case operator that
                // validateMobileNumber expects.
                if (purchaseType.equals("internet_package")) {
                    if (kindDisplayed.contains(G.resources.getString(R.string.mtn))) {
                        operator = "mtn";
                    } else if (kindDisplayed.contains(G.resources.getString(R.string.mci))) {
                        operator = "mci";
                    } else if (kindDisplayed.contains(G.resources.getString(R.string.rtl))) {
                        operator = "rtl";
                    }
                }
            }
            // The record's product kind wins over the built id, and the USSD row is hidden for
            // such records.
            if (lastPurchaseJson.has("pin_product_kind")) {
                layoutUssd.setVisibility(View.GONE);
                pinProductId = lastPurchaseJson.getString("pin_product_kind");
            }
        } catch (Exception error) {
            error.printStackTrace();
            AppLog.logException("", "buy again banks layout exception: ", error, G.debugLogging);
        }
        // Final copies let the anonymous listeners below capture the parsed values.
        final String finalOperator = operator;
        final String finalCellPhoneNumber = cellPhoneNumber;
        final String finalBillNumber = billNumber;
        final String finalPaymentId = paymentId;
        final String finalOperatorCode = operatorCode;
        final String finalAmount = amount;
        final String finalPinProductId = pinProductId;
        String ussdCode;
        // USSD code for package purchase
        if (purchaseType.equals("internet_package") && !kindDisplayed.equals("")) {
            if (!G.getPackageIdAndUssd(kindDisplayed, finalOperator).equals("")) {
                ussdCode = G.getPackageIdAndUssd(kindDisplayed, finalOperator).split(";")[1].trim();
            } else {
                ussdCode = "";
            }
            if (!G.getPackageIdAndUssd(kindDisplayed, finalOperator).equals("")) {
                packageTypeChar = G.getPackageIdAndUssd(kindDisplayed, finalOperator).split(";")[0].trim();
            }
        } else {
            ussdCode = "";
        }
        final String finalUssdCode = ussdCode;
        final String finalPackageTypeChar = packageTypeChar;
        // One purchase object of each kind serves every click on this panel.
        final PurchaseSession.UssdPurchase ussdPurchase = new PurchaseSession.UssdPurchase();
        final PurchaseSession.OnlinePurchase zalrodorPurchase = new PurchaseSession.OnlinePurchase();
        final PurchaseSession.InAppPurchase mobilePurchase = new PurchaseSession.InAppPurchase();
        layoutUssd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (purchaseType) {
                    case "internet_package":
                        // Every buy-again path passes shouldMatchOperator false, so only the
                        // length rule applies to the number; in validateChargeForm the WiMax,
                        // price-list and range rules still apply.
                        if (validateMobileNumber(finalCellPhoneNumber,
                                finalOperator, false)) {
                            ussdPurchase.purchaseInternetUssd(finalUssdCode,
                                    finalCellPhoneNumber,
                                    finalAmount);
                        }
                        break;
                    case "topup":
                        // The operator code is passed as both mobileType and operator, so "WiMax"
                        // triggers the 094 rule and "MTN!" or "RTL!" triggers the price lists.
                        if (validateChargeForm(finalOperatorCode, finalCellPhoneNumber,
                                finalOperatorCode, finalAmount, false)) {
                            ussdPurchase.purchaseTopupUssd(finalCellPhoneNumber,
                                    finalOperatorCode,
                                    finalAmount);
                        }
                        break;
                    case "bill":
                        // The amount is narrowed to int for purchaseBillUssd. Bill and PIN replays
                        // validate the phone stored in preferences, not a number from the record.
                        int billAmount = (int) G.toLongDigits(finalAmount)
                                .longValue();
                        if (validateBillPayment(G.userInfoPrefs.getString("phone",
                                ""), finalBillNumber, finalPaymentId)) {
                            ussdPurchase.purchaseBillUssd(finalBillNumber,
                                    finalPaymentId, billAmount);
                        }
                        break;
                    case "pin":
                        if (validateSupportForm(G.userInfoPrefs.getString("phone"
                                , ""))) {
                            ussdPurchase.purchasePinUssd(G.userInfoPrefs
                                            .getString("phone", ""),
                                    finalOperatorCode,
                                    finalAmount);
                        }
                        break;
                }
            }
        });
        // The Internet and Zalrodor rows share this listener, and only the row id decides what is
        // passed as the method.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local payMethod shadows the field. It is "Zalrodor" only for the Zalrodor
                // row and empty for the Internet row, regardless of the selector state.
                String payMethod = "";
                if (v.getId() == R.id.layoutZalrodor) {
                    payMethod = "Zalrodor";
                }
                switch (purchaseType) {
                    case "internet_package":
                        if (validateMobileNumber(finalCellPhoneNumber,
                                finalOperator, false)) {
                            // The email comes from user preferences at click time, not from the
                            // last-purchase record.
                            zalrodorPurchase.payOnlineInternetPackage(finalPackageTypeChar,
                                    finalCellPhoneNumber,
                                    G.userInfoPrefs.getString("email", ""),
                                    "true",
                                    payMethod);
                        }
                        break;
                    case "topup":
                        if (validateChargeForm(finalOperatorCode, finalCellPhoneNumber,
                                finalOperatorCode, finalAmount, false)) {
                            zalrodorPurchase.payOnlineTopup(finalCellPhoneNumber,
                                    finalOperatorCode,
                                    finalAmount,
                                    G.userInfoPrefs.getString("email", ""),
                                    "true",
                                    payMethod);
                        }
                        break;
                    case "bill":
                        if (validateBillPayment(G.userInfoPrefs.getString("phone",
                                ""), finalBillNumber, finalPaymentId)) {
                            zalrodorPurchase.payOnlineBill(G.userInfoPrefs
                                            .getString("phone", ""),
                                    finalBillNumber,
                                    finalPaymentId,
                                    G.userInfoPrefs.getString("email", ""),
                                    payMethod);
                        }
                        break;
                    case "pin":
                        if (validateSupportForm(G.userInfoPrefs.getString("phone",
                                ""))) {
                            zalrodorPurchase.payOnlinePin(G.userInfoPrefs.getString(
                                    "phone", ""),
                                    finalPinProductId,
                                    G.userInfoPrefs.getString("email", ""),
                                    payMethod);
                        }
                        break;
                }
            }
        };
        layoutInternet.setOnClickListener(onClickListener);
        layoutZalrodor.setOnClickListener(onClickListener);
        // The Mobile row goes through the in-app purchase. The stored phone is passed next to the
        // number from the record.
        layoutMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (purchaseType) {
                    case "internet_package":
                        if (validateMobileNumber(finalCellPhoneNumber,
                                finalOperator, false)) {
                            mobilePurchase.payInternetPackage(finalPackageTypeChar,
                                    finalCellPhoneNumber,
                                    G.userInfoPrefs.getString("email", ""),
                                    G.userInfoPrefs.getString("phone", ""),
                                    "true");
                        }
                        break;
                    case "topup":
                        if (validateChargeForm(finalOperatorCode, finalCellPhoneNumber,
                                finalOperatorCode,
                                finalAmount, false)) {
                            mobilePurchase.topUp(finalOperatorCode,
                                    finalAmount,
                                    finalCellPhoneNumber,
                                    G.userInfoPrefs.getString("phone", ""),
                                    G.userInfoPrefs.getString("email", ""),
                                    "true");
                        }
                        break;
                    case "bill":
                        if (validateBillPayment(G.userInfoPrefs.getString("phone",
                                ""), finalBillNumber, finalPaymentId)) {
                            mobilePurchase.payBill(finalBillNumber,
                                    finalPaymentId,
                                    G.userInfoPrefs.getString("phone", ""),
                                    G.userInfoPrefs.getString("email", ""),
                                    G.userInfoPrefs.getString("phone", ""));
                        }
                        break;
                    case "pin":
                        if (validateSupportForm(G.userInfoPrefs.getString("phone",
                                ""))) {
                            mobilePurchase.buyPin(finalPinProductId,
                                    G.userInfoPrefs.getString("phone", ""),
                                    G.userInfoPrefs.getString("phone", ""),
                                    G.userInfoPrefs.getString("email", ""));
                        }
                        break;
                }
            }
        });
    }

    /**
     * Creates the payment method selector (Zalrodor, Internet, Mobile, USSD).
     */
    public View createBuyProductHelper(String type) {
        // A fresh selector is inflated on each call, and its row clicks write into the shared
        // payMethod field.
        LayoutInflater layoutInflater = G.layoutInflater;
        final LinearLayout buyProductHelperLinear =
                (LinearLayout) layoutInflater.inflate(R.layout.view_buy_product_helper, null);
        buyProductHelperLinear.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        try {
            SharedPreferences applicationSharedPreferences = G.appContext.getSharedPreferences("share_preferences", Context.MODE_PRIVATE);
            String applicationSharedPreData = applicationSharedPreferences.getString("data", "");
            String initialJsonData;
            JSONObject baseJson;
            JSONObject paymentGateways;
            JSONArray selectedPayTypeList;
            initialJsonData = G.readAssetText("assumptions/applicationInitializeDataNew.json");
            baseJson = applicationSharedPreData.equals("") ?
                    new JSONObject(initialJsonData) :
                    new JSONObject(applicationSharedPreData);
            paymentGateways = baseJson.getJSONObject("paymentGateways");
            selectedPayTypeList = paymentGateways.getJSONArray("list");
            // Gateway names map to rows the same way as in addBuyAgainHelper: USSD and Mobile keep
            // their own rows, and the rest map to layoutInternet.
            for (int index = 0; index < selectedPayTypeList.length(); index++) {
                String layoutSelectionName = "layout" + selectedPayTypeList.get(index);
                if (!selectedPayTypeList.get(index).equals("USSD") && !selectedPayTypeList.get(index).equals("Mobile")) {
                    layoutSelectionName = "layoutInternet";
                }
                int selectedLayoutId = getResources().getIdentifier(layoutSelectionName, "id", G.appContext.getPackageName());
                if (selectedLayoutId != 0) {
                    LinearLayout onePaySelectionLayout = (LinearLayout) buyProductHelperLinear.findViewById(selectedLayoutId);
                    onePaySelectionLayout.setVisibility(View.VISIBLE);

                    // Unlike addBuyAgainHelper, index 0 always overwrites payMethod and shows its
                    // row as selected. In each row, child 0 is the unselected view and child 1 the
                    // selected view.
                    if (index == 0) {
                        onePaySelectionLayout.getChildAt(0).setVisibility(View.GONE);
                        onePaySelectionLayout.getChildAt(1).setVisibility(View.VISIBLE);
                        payMethod = selectedPayTypeList.get(index).toString();
                        if (layoutSelectionName.equals("layoutInternet")) {
                            payMethod = "Internet";
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logException("", "buy again product button payment gateway exception: ", e, G.debugLogging);
        }
        final LinearLayout layoutUssd = (LinearLayout) buyProductHelperLinear.findViewById(R.id.layoutUSSD);
        final LinearLayout layoutInternet = (LinearLayout) buyProductHelperLinear.findViewById(R.id.layoutInternet);
        final LinearLayout layoutMobile = (LinearLayout) buyProductHelperLinear.findViewById(R.id.layoutMobile);
        final LinearLayout layoutZalrodor = (LinearLayout) buyProductHelperLinear.findViewById(R.id.layoutZalrodor);
        // Bills offer only the Internet row, which is forced to selected and becomes the method
        // whatever the list chose.
        if (type.equals("bill")) {
            layoutUssd.setVisibility(View.GONE);
            layoutMobile.setVisibility(View.GONE);
            layoutZalrodor.setVisibility(View.GONE);
            layoutInternet.getChildAt(0).setVisibility(View.GONE);
            layoutInternet.getChildAt(1).setVisibility(View.VISIBLE);
            payMethod = "Internet";
        } else if (!type.equals("topup") && !type.equals("pin")) {
            layoutUssd.setVisibility(View.GONE);
        }
        // Resets all four rows to unselected, then marks only the clicked one. After any click,
        // exactly one row looks selected and payMethod names it.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutZalrodor.getChildAt(0).setVisibility(View.VISIBLE);
                layoutZalrodor.getChildAt(1).setVisibility(View.GONE);
                layoutUssd.getChildAt(0).setVisibility(View.VISIBLE);
                layoutUssd.getChildAt(1).setVisibility(View.GONE);
                layoutInternet.getChildAt(0).setVisibility(View.VISIBLE);
                layoutInternet.getChildAt(1).setVisibility(View.GONE);
                layoutMobile.getChildAt(0).setVisibility(View.VISIBLE);
                layoutMobile.getChildAt(1).setVisibility(View.GONE);
                switch (v.getId()) {
                    case R.id.layoutZalrodor:
                        layoutZalrodor.getChildAt(0).setVisibility(View.GONE);
                        layoutZalrodor.getChildAt(1).setVisibility(View.VISIBLE);
                        payMethod = "Zalrodor";
                        break;
                    case R.id.layoutUSSD:
                        layoutUssd.getChildAt(0).setVisibility(View.GONE);
                        layoutUssd.getChildAt(1).setVisibility(View.VISIBLE);
                        payMethod = "USSD";
                        break;
                    case R.id.layoutInternet:
                        layoutInternet.getChildAt(0).setVisibility(View.GONE);
                        layoutInternet.getChildAt(1).setVisibility(View.VISIBLE);
                        payMethod = "Internet";
                        break;
                    case R.id.layoutMobile:
                        layoutMobile.getChildAt(0).setVisibility(View.GONE);
                        layoutMobile.getChildAt(1).setVisibility(View.VISIBLE);
                        payMethod = "Mobile";
                        break;
                }
            }
        };
        layoutUssd.setOnClickListener(onClickListener);
        layoutInternet.setOnClickListener(onClickListener);
        layoutMobile.setOnClickListener(onClickListener);
        layoutZalrodor.setOnClickListener(onClickListener);
        // With online payment off, only the USSD row can remain visible, and an online default
        // picked above is dropped, so the user picks the USSD row.
        if (!G.onlinePaymentEnabled) {
            layoutZalrodor.setVisibility(View.GONE);
            layoutInternet.setVisibility(View.GONE);
            layoutMobile.setVisibility(View.GONE);
            if (!"USSD".equals(payMethod))
                payMethod = null;
        }
        return buyProductHelperLinear;
    }

    /**
     * Adds a button that toggles the buy-again helper.
     *
     * @param activity         Activity Context
     * @param purchaseType     purchase type of the last purchase
     * @param lastPurchaseJson last purchase data
     */
    public void addBuyAgainButton(final Activity activity, final String purchaseType, final JSONObject lastPurchaseJson) {
        // The button is added before the helper panel, so it stays child 0 and the panel that
        // addBuyAgainHelper adds becomes child 1.
        final ChrButton button = new ChrButton(activity);
        button.setText(G.resources.getString(R.string.buy_again));
        button.setTextColor(G.resources.getColor(R.color.black));
        button.setBackground(G.resources.getDrawable(R.drawable.button_buy_again));
        button.setTextSize(17);
        // 60 dp in height, converted through dpToPx.
        button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(60)));
        addView(button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's own text holds the open or closed state: the buy_again text means
                // closed.
                if (button.getText().toString().equals(G.resources.getString(R.string.buy_again))) {
                    button.setText(G.resources.getString(R.string.closing));
                    dialogHelper.setVisibility(View.VISIBLE);
                } else {
                    button.setText(G.resources.getString(R.string.buy_again));
                    dialogHelper.setVisibility(View.GONE);
                }
                // Each click also attaches or removes the helper panel. The text and the panel
                // stay in step only while every toggle goes through this button.
                addBuyAgainHelper(purchaseType, lastPurchaseJson);
            }
        });
    }

    public void setDialogHelper(DialogBuilder dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    /**
     * Adds a button that, when clicked, validates contentValues for purchaseTypeName and starts
     * the purchase through the path named by the current payMethod field. The keys read depend on
     * the path: activityName, operator, cellphone, price, shouldCheckValidation, isTarabord,
     * productId, billId, paymentId, packageTypeChar, packageId, operatingCellphone and email.
     */
    public void addPurchaseButton(final Activity activity,
                                  String buttonTitle,
                                  final String purchaseTypeName,
                                  final ContentValues contentValues) {
        Button button = new ChrButton(activity);
        button.setText(buttonTitle);
        button.setTextColor(G.resources.getColor(R.color.white));
        // setBackground exists only from API 16 (Jelly Bean), so older versions use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(G.resources.getDrawable(R.drawable.button_green));
        } else {
            button.setBackgroundDrawable(G.resources.getDrawable(R.drawable.button_green));
        }
        button.setTextSize(17);
        button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(50)));
        addView(button);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) G.appContext.getSystemService(Context.VIBRATOR_SERVICE);
                // A 30 ms vibration gives feedback before any check runs.
                vibrator.vibrate(30);
                // Any exception in the click is logged and ends it. That includes a missing
                // shouldCheckValidation value that fails to unbox, or a non-numeric bill price.
                try {
                    PurchaseSession.UssdPurchase ussdPurchase = new PurchaseSession.UssdPurchase();
                    PurchaseSession.OnlinePurchase zalrodorPurchase = new PurchaseSession.OnlinePurchase();
                    PurchaseSession.InAppPurchase mobilePurchase = new PurchaseSession.InAppPurchase();
                    if (hasPayMethod()) {
                        // A method or purchase name outside the known strings leaves -1, which
                        // matches no case, so the click does nothing more.
                        int payMethodType = -1;
                        switch (payMethod) {
                            case "USSD":
                                payMethodType = 0;
                                break;
                            case "Mobile":
                                payMethodType = 1;
                                break;
                            case "Internet":
                                payMethodType = 2;
                                break;
                            case "Zalrodor":
                                payMethodType = 3;
                                break;
                        }
                        int purchaseType = -1;
                        switch (purchaseTypeName) {
                            case "topup":
                                purchaseType = 0;
                                break;
                            case "pin":
                                purchaseType = 1;
                                break;
                            case "bill":
                                purchaseType = 2;
                                break;
                            case "internet_package":
                                purchaseType = 3;
                                break;
                        }
                        // Internet (2) and Zalrodor (3) share the online path. The payMethod field
                        // is passed on so the online purchase can tell them apart.
                        switch (payMethodType) {
                            case 0:
                                switch (purchaseType) {
                                    case 0:
                                        // For a USSD top-up, activityName is the mobileType for
                                        // validateChargeForm, and operator is both the code
                                        // checked and the code sent.
                                        String operatorCode = contentValues.getAsString("activityName");
                                        String operator = contentValues.getAsString("operator");
                                        String cellphoneNumber = contentValues.getAsString("cellphone");
                                        String amount = contentValues.getAsString("price");
                                        boolean shouldCheckValidation = contentValues.getAsBoolean("shouldCheckValidation");
                                        if (validateChargeForm(operatorCode, cellphoneNumber, operator, amount, shouldCheckValidation)) {
                                            ussdPurchase.purchaseTopupUssd(cellphoneNumber, operator, amount);
                                        }
                                        break;
                                    case 1:
                                        cellphoneNumber = contentValues.getAsString("cellphone");
                                        if (validateSupportForm(cellphoneNumber)) {
                                            ussdPurchase.purchasePinUssd(cellphoneNumber,
                                                    contentValues.getAsString("operator"),
                                                    contentValues.getAsString("price"));
                                        }
                                        break;
                                    case 2:
                                        cellphoneNumber = contentValues.getAsString("cellphone");
                                        String billNumber = contentValues.getAsString("billId");
                                        String paymentNumber = contentValues.getAsString("paymentId");
                                        if (validateBillPayment(cellphoneNumber, billNumber, paymentNumber)) {
                                            // The bill price is parsed as an int here, while the
                                            // in-app and online bill paths send no price.
                                            ussdPurchase.purchaseBillUssd(billNumber,
                                                    paymentNumber,
                                                    Integer.parseInt(contentValues.getAsString("price")));
                                        }
                                        break;
                                    case 3:
                                        cellphoneNumber = contentValues.getAsString("cellphone");
                                        String mobileOperator = contentValues.getAsString("operator");
                                        shouldCheckValidation = contentValues.getAsBoolean("shouldCheckValidation");
                                        if (validateMobileNumber(cellphoneNumber,
                                                mobileOperator,
                                                shouldCheckValidation)) {
                                            // A USSD internet purchase sends packageTypeChar,
                                            // while the in-app and online paths send packageId.
                                            ussdPurchase.purchaseInternetUssd(contentValues.getAsString(
                                                    "packageTypeChar"),
                                                    cellphoneNumber,
                                                    contentValues.getAsString("price"));
                                        }
                                        break;
                                }
                                break;
                            case 1:
                                switch (purchaseType) {
                                    case 0:
                                        String operatorCode = contentValues.getAsString("activityName");
                                        String operator = contentValues.getAsString("operator");
                                        String cellPhone = contentValues.getAsString("cellphone");
                                        String chargePrice = contentValues.getAsString("price");
                                        String isTarabord = contentValues.getAsString("isTarabord");
                                        boolean shouldCheckValidation = contentValues.getAsBoolean("shouldCheckValidation");
                                        if (validateChargeForm(operatorCode, cellPhone, operator, chargePrice, shouldCheckValidation)) {
                                            // An in-app top-up sends the operator code, not
                                            // activityName, with operatingCellphone and email
                                            // taken from contentValues.
                                            mobilePurchase.topUp(operator,
                                                    chargePrice,
                                                    cellPhone,
                                                    contentValues.getAsString("operatingCellphone"),
                                                    contentValues.getAsString("email"),
                                                    isTarabord);
                                        }
                                        break;
                                    case 1:
                                        cellPhone = contentValues.getAsString("cellphone");
                                        if (validateSupportForm(cellPhone)) {
                                            mobilePurchase.buyPin(contentValues.getAsString("productId"),
                                                    cellPhone,
                                                    contentValues.getAsString("operatingCellphone"),
                                                    contentValues.getAsString("email"));
                                        }
                                        break;
                                    case 2:
                                        cellPhone = contentValues.getAsString("cellphone");
                                        String billNumber = contentValues.getAsString("billId");
                                        String paymentNumber = contentValues.getAsString("paymentId");
                                        if (validateBillPayment(cellPhone, billNumber, paymentNumber)) {
                                            mobilePurchase.payBill(billNumber,
                                                    paymentNumber,
                                                    cellPhone,
                                                    contentValues.getAsString("email"),
                                                    contentValues.getAsString("operatingCellphone"));
                                        }
                                        break;
                                    case 3:
                                        cellPhone = contentValues.getAsString("cellphone");
                                        String mobileOperator = contentValues.getAsString("operator");
                                        isTarabord = contentValues.getAsString("isTarabord");
                                        shouldCheckValidation = contentValues.getAsBoolean("shouldCheckValidation");
                                        if (validateMobileNumber(cellPhone, mobileOperator, shouldCheckValidation)) {
                                            mobilePurchase.payInternetPackage(contentValues.getAsString("packageId"),
                                                    cellPhone,
                                                    contentValues.getAsString("email"),
                                                    contentValues.getAsString("operatingCellphone"),
                                                    isTarabord);
                                        }
                                        break;
                                }
                                break;
                            case 2:
                            case 3:
                                switch (purchaseType) {
                                    case 0:
                                        // The online path uses the same top-up validation as the
                                        // other paths, so a fixed price list or configured range
                                        // blocks it the same way.
                                        String operatorCode = contentValues.getAsString("activityName");
                                        String operator = contentValues.getAsString("operator");
                                        String cellPhone = contentValues.getAsString("cellphone");
                                        String chargePrice = contentValues.getAsString("price");
                                        String isTarabord = contentValues.getAsString("isTarabord");
                                        boolean shouldCheckValidation = contentValues.getAsBoolean("shouldCheckValidation");
                                        if (validateChargeForm(operatorCode, cellPhone, operator, chargePrice, shouldCheckValidation)) {
                                            zalrodorPurchase.payOnlineTopup(cellPhone,
                                                    operator,
                                                    chargePrice,
                                                    contentValues.getAsString("email"),
                                                    isTarabord,
                                                    payMethod);
                                        }
                                        break;
                                    case 1:
                                        cellPhone = contentValues.getAsString("cellphone");
                                        if (validateSupportForm(cellPhone)) {
                                            zalrodorPurchase.payOnlinePin(cellPhone,
                                                    contentValues.getAsString("productId"),
                                                    contentValues.getAsString("email"),
                                                    payMethod);
                                        }
                                        break;
                                    case 2:
                                        cellPhone = contentValues.getAsString("cellphone");
                                        String billNumber = contentValues.getAsString("billId");
                                        String paymentNumber = contentValues.getAsString("paymentId");
                                        if (validateBillPayment(cellPhone, billNumber, paymentNumber)) {
                                            zalrodorPurchase.payOnlineBill(cellPhone,
                                                    billNumber,
                                                    paymentNumber,
                                                    contentValues.getAsString("email"),
                                                    payMethod);
                                        }
                                        break;
                                    case 3:
                                        cellPhone = contentValues.getAsString("cellphone");
                                        String mobileOperator = contentValues.getAsString("operator");
                                        isTarabord = contentValues.getAsString("isTarabord");
                                        shouldCheckValidation = contentValues.getAsBoolean("shouldCheckValidation");
                                        if (validateMobileNumber(cellPhone, mobileOperator, shouldCheckValidation)) {
                                            zalrodorPurchase.payOnlineInternetPackage(contentValues.getAsString("packageId"),
                                                    cellPhone,
                                                    contentValues.getAsString("email"),
                                                    isTarabord,
                                                    payMethod);
                                        }
                                        break;
                                }
                                break;
                        }
                    }

                } catch (Exception error) {
                    error.printStackTrace();
                    AppLog.logException("", "buy product button exception: ", error, G.debugLogging);
                }
            }
        });
    }
}
