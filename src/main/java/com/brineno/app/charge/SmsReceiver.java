/*
 * Classifies incoming text messages from known sender numbers as purchase receipts and hands each
 * one on as a purchase report. onReceive rebuilds the message body and checks the sender against a
 * configured list. It passes a match to handleMessage, which picks one of four receipt kinds and
 * pulls out the digit runs. The matching handler places those runs into a nested JSON report by
 * position. submitReport then saves it, passes it to a splash screen, or shows it in a dialog,
 * depending on the shared activity state in G.
 */
package com.brineno.app.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.brineno.app.charge.activity.SplashActivity;

import ir.farasan.app.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.PurchaseActivity;

import app.dortaro.AppLog;
import app.dortaro.PersianCalendar;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Set only by handleMessage while scanning an internet-package receipt, and read later by
     * handleInternetPackage. A message that lacks the matching line keeps the value left by an
     * earlier message, or null.
     */
    static String cellphone;
    static String refId;

    /**
     * Returns an operator label by the first resource string found in the body. A package receipt
     * returns its whole first remaining line instead, which handleInternetPackage then searches
     * for package words. The code MTN, MCI or RTL is returned otherwise, and an empty string when
     * nothing matches.
     */
    private static String detectOperator(String messageBody) {
        String operator;
        if (messageBody.contains(G.appContext.getString(R.string.package_regex))) {
            String[] messageParts = messageBody.split("\\n");
            operator = messageParts[0];
            AppLog.logMessage("", "message body: " + messageParts[0], G.debugLogging);
        } else if (messageBody.contains(G.appContext.getString(R.string.mtn))) {
            operator = "MTN";
        } else if (messageBody.contains(G.appContext.getString(R.string.mci))) {
            operator = "MCI";
        } else if (messageBody.contains(G.appContext.getString(R.string.rtl))) {
            operator = "RTL";
        } else {
            operator = "";
        }

        return operator;
    }

    public static void handleMessage(Context context, String message) {
        boolean pinCharge = false;
        boolean billPayment = false;
        boolean internetPackage = false;
        boolean topUpCharge = false;
        int msgType;

        AppLog.logMessage("", "handle message !", G.debugLogging);

        // Skip the first line of the message
        String messageBody = message.substring(message.indexOf('\n') + 1);

        // Kinds are tested in a fixed priority, and each later test runs only if all earlier ones
        // failed. So at most one flag is true, and a body matching both the bill and pin strings
        // counts as a bill.
        billPayment = messageBody.contains(G.appContext.getString(R.string.pay_bill_regex));

        if (!billPayment) {
            pinCharge = messageBody.contains(G.appContext.getString(R.string.charge_pin_regex));
        }

        if (!billPayment && !pinCharge) {
            internetPackage = messageBody.contains(G.appContext.getString(R.string.package_regex));
        }

        if (!billPayment && !pinCharge && !internetPackage) {
            topUpCharge = messageBody.contains(G.appContext.getString(R.string.charge_topup_regex));
        }

        // Package receipts carry the phone number and reference on labelled lines rather than as
        // bare digits. Each line is searched for a label, and the label prefix is stripped to
        // leave the value with any spaces around it.
        if (internetPackage) {

            String[] data = messageBody.split("\\n");

            for (String line : data) {

                if (line.contains("\u0634\u0645\u0627\u0631\u0647")) {
                    cellphone = line.replace("\u0634\u0645\u0627\u0631\u0647:", "");
                }

                if (line.contains("\u06a9 \u067e")) {
                    refId = line.replace("\u06a9 \u067e:", "");
                }
            }
        }

        // Java's \d matches only ASCII 0-9 by default, so each run of ASCII digits becomes one
        // entry in order of appearance. For example, "Bill 123 pay 45 sum 9000 ref 77" yields
        // [123, 45, 9000, 77]. The handlers read these entries by fixed position.
        ArrayList<String> messageNumbers = new ArrayList<>();
        if (billPayment || pinCharge || internetPackage || topUpCharge) {
            Pattern pattern = Pattern.compile("(\\d+)");
            Matcher matcher = pattern.matcher(messageBody);
            while (matcher.find()) messageNumbers.add("" + matcher.group());
        }

        // Priority order is reflected in the codes. Code -1 matches no switch case, so an
        // unrecognised message is dropped without any report.
        if (billPayment) msgType = 0;
        else if (pinCharge) msgType = 1;
        else if (internetPackage) msgType = 2;
        else if (topUpCharge) msgType = 3;
        else msgType = -1;

        AppLog.logMessage("", "type is " + msgType + " with numbers " + messageNumbers.toString(), G.debugLogging);

        switch (msgType) {

            case 0: // bill
                handleBill(context, messageBody, messageNumbers);
                break;

            case 1: // Pin
                handlePinCharge(context, messageBody, messageNumbers);
                break;

            case 2: // Internet package
                handleInternetPackage(context, messageBody);
                break;

            case 3: // Top-up
                handleTopUp(context, messageBody, messageNumbers);
                break;
        }
    }

    /**
     * Expects at least four numbers: 0 is the bill id, 1 the payment id, 2 the price and 3 the
     * reference id. With fewer, get throws, the catch block logs it, and no report is submitted.
     * billType stays empty when none of the bill-type strings is found.
     */
    private static void handleBill(Context context, String messageBody, ArrayList<String> messageNumbers) {

        try {
            String billType = "";
            if (messageBody.contains(G.appContext.getString(R.string.BillType1))) {
                billType = "1";
            } else if (messageBody.contains(G.appContext.getString(R.string.BillType2))) {
                billType = "2";
            } else if (messageBody.contains(G.appContext.getString(R.string.BillType3))) {
                billType = "3";
            } else if (messageBody.contains(G.appContext.getString(R.string.BillType4))) {
                billType = "4";
            } else if (messageBody.contains(G.appContext.getString(R.string.BillType5))) {
                billType = "5";
            } else if (messageBody.contains(G.appContext.getString(R.string.BillType6))) {
                billType = "6";
            } else if (messageBody.contains(G.appContext.getString(R.string.BillType8))) {
                billType = "8";
            } else if (messageBody.contains(G.appContext.getString(R.string.BillType9))) {
                billType = "9";
            }

            JSONObject jsonObj = new JSONObject();
            JSONObject jsonProducts = new JSONObject();
            JSONObject jsonDetails = new JSONObject();

            jsonObj.put("status", "Success");
            jsonObj.put("refId", "" + messageNumbers.get(3));
            PersianCalendar p = new PersianCalendar();
            // The date is stamped from the device clock when the message is handled, not taken
            // from the text of the message.
            jsonObj.put("date", PersianCalendar.formatPersianDate(G.getCurrentDate()) + " " + G.getCurrentTime());
            jsonObj.put("type", "Bill");

            jsonProducts.put("price", messageNumbers.get(2));

            jsonDetails.put("billType", billType);
            jsonDetails.put("billId", "" + messageNumbers.get(0));
            jsonDetails.put("paymentId", "" + messageNumbers.get(1));
            jsonProducts.put("details", jsonDetails);
            jsonObj.put("products", jsonProducts);

            submitReport(context, jsonObj, "Bill-Offline", "bill");
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logException("", "bill sms exception: ", e, G.debugLogging);
        }
    }

    /**
     * Unlike the other handlers, this one takes no digit list. It uses the first line found by
     * detectOperator and the static cellphone and refId set earlier in handleMessage.
     */
    private static void handleInternetPackage(Context context, String messageBody) {

        try {
            String refType;
            String packageName = detectOperator(messageBody);
            String type = packageName;
            // The operator falls back to MTN and the period code falls back to TDLTE when none of
            // the words is found in the package line.
            if (type.contains("\u0647\u0645\u0631\u0627\u0647 \u0627\u0648\u0644")) refType = "MCI";
            else if (type.contains("\u0631\u0627\u06cc\u062a\u0644")) refType = "RTL";
            else refType = "MTN";

            if (type.contains("\u0633\u0627\u0639\u062a\u06cc")) type = "H";
            else if (type.contains("\u0631\u0648\u0632\u0627\u0646\u0647")) type = "D";
            else if (type.contains("\u0647\u0641\u062a\u06af\u06cc")) type = "W";
            else if (type.contains("\u0645\u0627\u0647\u0627\u0646\u0647")) type = "M";
            else type = "TDLTE";

            // Only the part before the first ';' is used as the report type. When that part is
            // empty, a code is built instead, e.g. refType RTL with period H gives "IN-RTL-H".
            String packageInfo = G.getPackageIdAndUssd(packageName, refType.toLowerCase());
            String[] packageInfoParts = packageInfo.split(";");
            packageInfo = packageInfoParts[0];
            if (packageInfo.equals(""))
                packageInfo = "IN-" + refType + "-" + type;
            JSONObject jsonObj = new JSONObject();
            JSONObject jsonProducts = new JSONObject();
            JSONObject jsonDetails = new JSONObject();

            jsonObj.put("status", "Success");
            jsonObj.put("refId", "" + refId);
            PersianCalendar p = new PersianCalendar();
            jsonObj.put("date", PersianCalendar.formatPersianDate(G.getCurrentDate()) + " " + G.getCurrentTime());
            jsonObj.put("type", packageInfo);

            jsonProducts.put("name", packageName);
            jsonProducts.put("price", G.getPackagePrice(packageName, refType.toLowerCase()));

            jsonDetails.put("cellphone", "" + cellphone);
            jsonProducts.put("details", jsonDetails);
            jsonObj.put("products", jsonProducts);

            submitReport(context, jsonObj, "IN-Offline", "internet_package");
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logException("", "internet package sms exception: ", e, G.debugLogging);
        }
    }

    /**
     * Number 0 is the price and also ends the type code, number 1 is the pin and number 2 is the
     * reference id. For example, an MCI body with [10000, 1234567890, 55] gives type
     * "CC-MCI-10000". The details array holds one entry with an empty serial.
     */
    private static void handlePinCharge(Context context, String messageBody, ArrayList<String> messageNumbers) {

        try {
            AppLog.logMessage("", "pin charges", G.debugLogging);
            String type = "CC-" + detectOperator(messageBody) + "-" + messageNumbers.get(0);
            JSONObject jsonObj = new JSONObject();
            JSONObject jsonProducts = new JSONObject();
            JSONArray jsonDetails = new JSONArray();
            JSONObject jsonObject = new JSONObject();

            jsonObj.put("status", "Success");
            jsonObj.put("refId", "" + messageNumbers.get(2));
            PersianCalendar p = new PersianCalendar();
            jsonObj.put("date", PersianCalendar.formatPersianDate(G.getCurrentDate()) + " " + G.getCurrentTime());
            jsonProducts.put("type", type);
            jsonProducts.put("count", "1");
            jsonProducts.put("price", "" + messageNumbers.get(0));
            jsonObject.put("pin", messageNumbers.get(1));
            jsonObject.put("serial", "");
            jsonDetails.put(jsonObject);

            jsonProducts.put("details", jsonDetails);
            jsonObj.put("products", jsonProducts);

            submitReport(context, jsonObj, "Pin-Offline", "pin");
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logException("", "pin sms exception: ", e, G.debugLogging);
        }
    }

    /**
     * Number 0 is the price, number 1 the phone number and number 2 the reference id. Only MTN
     * bodies get a suffix or a replacement label; the other operators keep the plain code.
     */
    private static void handleTopUp(Context context, String messageBody, ArrayList<String> messageNumbers) {

        try {
            String type = detectOperator(messageBody);

            if (type.equals("MTN")) {
                if (messageBody.contains(G.appContext.getString(R.string.amazing_sms))) {
                    type = type + "!";
                } else if (messageBody.contains("\u062f\u0627\u0626\u0645\u06cc") || messageBody.contains("\u062f\u0627\u06cc\u0645\u06cc")) {
                    type = type + "#";
                } else {
                    // For example, numbers [20000, 09412345678, 555] on a plain MTN body give the
                    // product type "TopUp-WiMax".
                    if (messageNumbers.get(1).startsWith("094")) {
                        type = "WiMax";
                    }
                }
            }

            JSONObject jsonObj = new JSONObject();
            JSONObject jsonProducts = new JSONObject();
            JSONObject jsonDetails = new JSONObject();
            jsonProducts.put("type", "TopUp-" + type);
            jsonProducts.put("price", "" + messageNumbers.get(0));

            jsonObj.put("status", "Success");
            jsonObj.put("refId", "" + messageNumbers.get(2));
            PersianCalendar p = new PersianCalendar();
            jsonObj.put("date", PersianCalendar.formatPersianDate(G.getCurrentDate()) + " " + G.getCurrentTime());
            jsonDetails.put("cellphone", "" + messageNumbers.get(1));

            jsonProducts.put("details", jsonDetails);
            jsonObj.put("products", jsonProducts);
            submitReport(context, jsonObj, "TopUp-Offline", "topup");
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logException("", "top up sms exception: ", e, G.debugLogging);
        }
    }

    /**
     * Used when no sender list is stored, or the stored list is empty. A sender matches when its
     * address contains any of these strings.
     */
    private JSONArray getDefaultSmsNumbers() {
        JSONArray temp = new JSONArray();
        temp.put("3000000000");
        temp.put("50000000000");
        temp.put("980000000000");
        temp.put("10000000000000");
        temp.put("30000000000000");
        temp.put("9000000000");
        temp.put("1000000000");
        temp.put("9200000000");
        return temp;
    }

    /**
     * Routes the finished report by the state of the app's activities. With no top activity, it is
     * queued in preferences. If the top activity is stopped, it goes to SplashActivity. Otherwise
     * it is shown at once.
     */
    private static void submitReport(Context context, JSONObject jsonObj, String purchaseKind, String tableName) {

        if (G.topActivity == null) {
            try {
                SharedPreferences smsReceiverData = context.getSharedPreferences("sms", Context.MODE_PRIVATE);
                SharedPreferences.Editor smsReceiverDataEditor = smsReceiverData.edit();
                // The queue is read, appended to, and written back whole. Each item keeps the
                // report with its table name and purchase kind.
                String reportListString = smsReceiverData.getString("report_list", "[]");
                JSONArray reportListArray = new JSONArray(reportListString);
                JSONObject reportItem = new JSONObject();
                reportItem.put("jsonObject", jsonObj);
                reportItem.put("tableName", tableName);
                reportItem.put("purchaseKind", purchaseKind);
                reportListArray.put(reportItem);
                smsReceiverDataEditor.putString("report_list", reportListArray.toString());
                smsReceiverDataEditor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.logException("", "set sms report to shared preference exception: ", e, G.debugLogging);
            }
        } else {
            if (G.activityStopped) {
                Intent i = new Intent(G.appContext, SplashActivity.class);
                i.putExtra("activity", "splashActivity");
                i.putExtra("json", jsonObj.toString());
                i.putExtra("purchase_kind", purchaseKind);
                i.putExtra("table_name", tableName);
                // Needed because the activity is started from the application context, not from an
                // activity. The intent is also kept in G.pendingIntent.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                G.sessionActive = false;
                G.pendingIntent = i;
                G.appContext.startActivity(i);
            } else {
                AppLog.logMessage("", "pin 3", G.debugLogging);

                PurchaseActivity pa = new PurchaseActivity();
                // Only pin and top-up reports enable the clipboard flag of the dialog.
                boolean isClipboard = tableName.equals("pin") || tableName.equals("topup");
                boolean showSuccess = true;
                pa.showPurchaseDialog(G.topActivity, jsonObj, tableName, purchaseKind, showSuccess, isClipboard, false);
            }
        }
    }

    /**
     * Any failure here, such as a missing "smsNumber" key in the stored data, is caught and shown
     * as a short toast and written to the log.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();        //---get the SMS message passed in---
        SmsMessage[] msgs;
        String msg_from;
        try {
            if (bundle != null) {
                //---retrieve the SMS message received---
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                msg_from = msgs[0].getDisplayOriginatingAddress();
                String msgBody;
                // A multipart message arrives as several PDUs whose bodies are joined in order. A
                // single PDU, or a replacement message, uses the first PDU's display body alone.
                // The sender is always taken from the first PDU.
                if (msgs.length == 1 || msgs[0].isReplace()) msgBody = msgs[0].getDisplayMessageBody();
                else {
                    StringBuilder bodyText = new StringBuilder();
                    for (int i = 0; i < msgs.length; i++) {
                        bodyText.append(msgs[i].getMessageBody());
                    }
                    msgBody = bodyText.toString();
                }
                JSONArray messageList;

                // The sender list comes from the "smsNumber" array inside the JSON stored under
                // "data". An empty string means nothing was stored, and the defaults are used.
                SharedPreferences appPreferences = G.appContext.getSharedPreferences("share_preferences", Context.MODE_PRIVATE);
                String data = appPreferences.getString("data", "");

                if (data.equals("")) {
                    messageList = getDefaultSmsNumbers();
                } else {
                    JSONObject jsonData = new JSONObject(data);
                    messageList = jsonData.getJSONArray("smsNumber");
                    if (messageList.length() <= 0) {
                        messageList = getDefaultSmsNumbers();
                    }
                }

                // Substring matching means a list entry can match part of a longer sender address.
                // The break ensures a message is handled once even if several entries match.
                for (int i = 0; i < messageList.length(); i++) {
                    if (msg_from.contains(messageList.getString(i))) {
                        handleMessage(context, msgBody);
                        break;
                    }
                }
            } else {
                Toast.makeText(context, "bundle null", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "sms exception", Toast.LENGTH_SHORT).show();
            AppLog.logException("", "on receive sms exception: ", e, G.debugLogging);
        }
    }

}
