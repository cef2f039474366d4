/*
 * Builds a dialog that collects an MCI cellphone number and a billing period, then posts them to a
 * cellphone bill inquiry endpoint. On a "Success" status it stores the returned bill and payment
 * ids in G and opens BillActivity; any other status shows the server's error message. All state
 * lives in static fields (phone input, wait dialog, web service id, period, cellphone), so
 * createInquiryDialog must run before the Inquiry button's handler reads them, and only the most
 * recent dialog's state is kept. A number set through setPresetPhone takes precedence over the
 * number stored in user prefs. The non-cancelable wait dialog shown before the request is
 * dismissed in both the success and failure callbacks.
 */
package app.dortaro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.brineno.app.charge.G;
import com.brineno.app.charge.activity.BillActivity;

import ir.farasan.app.R;

import java.util.HashMap;

import org.json.JSONObject;

import network.HttpRequestBuilder;
import network.RequestCallback;

public class BillInquiryDialog {

	private static Dialog waitDialog;
	private static String webserviceId;
	private static EditText phoneInput;

	/**
	 * "1" is sent for the end-period radio and "0" for the middle-period radio. Because the field
	 * is static, if neither radio is checked the value from the previous inquiry (or the initial
	 * "0") is sent.
	 */
	private static String period = "0";
	/**
	 * Null means no preset. Each inquiry overwrites it with the typed number, so the next dialog
	 * is prefilled with that number instead of the stored pref.
	 */
	private static String cellphone = null;


	public static void setPresetPhone(String phone) {
		cellphone = phone;
	}

	/**
	 * The whole input must match: "091" plus 8 digits, or "0990" plus 7 digits (11 digits either
	 * way). For example, 09121234567 passes, while 09351234567 fails and shows a toast.
	 */
	private static boolean isValidCellphone() {
		// MCI numbers: 091xxxxxxxx or 0990xxxxxxx
		if (!phoneInput.getText()
				.toString()
				.matches("(([0]{1}[9]{1}[1]{1})([0-9]{8}))|(([0]{1}[9]{2}[0]{1})([0-9]{7}))")) {
			Toast.makeText(
					G.appContext,
					G.resources.getString(R.string.incorrect_mci_cellphone),
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private static void showWaitDialog() {
		// A new wait dialog is built on each call and replaces the stored reference. It cannot be
		// cancelled by back or outside touch, so only the request callbacks close it.
		waitDialog = new Dialog(G.topActivity,
				R.style.BrineNoTranslucent);
		waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		waitDialog.setCancelable(false);
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.setContentView(R.layout.dialog_wait);
		waitDialog.show();
	}

	public static Dialog createInquiryDialog(Context context) {

		// Read each time a dialog is created. The click handler later sends this value through
		// getWebserviceId.
		webserviceId = G.resources.getString(R.string.WebserviceID);

		final Dialog dialog = new Dialog(context, R.style.BrineNoTranslucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_inquiry);

		G.setDialogWidth(dialog);

		phoneInput = (EditText) dialog.findViewById(R.id.edtPhoneNumber);
		final RadioButton middlePeriodRadio = (RadioButton) dialog
				.findViewById(R.id.radioMiddlePeriod);
		final RadioButton endPeriodRadio = (RadioButton) dialog.findViewById(R.id.radioEndPeriod);
		Button cmdInquiry = (Button) dialog.findViewById(R.id.btnInquiry);
		Button cmdReturn = (Button) dialog.findViewById(R.id.btnReturn);
		String preset = cellphone;
		// With no preset, the number comes from the "phone" pref (empty if missing). A stored
		// number starting with 090, 092, 093 or 094 is replaced by just "091", so the user starts
		// from an MCI prefix and types the rest.
		if (preset==null){
			String def = G.userInfoPrefs.getString("phone","");
			if(def.startsWith("093") || def.startsWith("090") || def.startsWith("094") || def.startsWith("092")){
				def = "091";
			}
			phoneInput.setText(def);
			// Puts the cursor after the prefilled text so typing appends to it.
			phoneInput.setSelection(def.length());
		}else{
			phoneInput.setText(preset);
			phoneInput.setSelection(cellphone.length());
		}

		cmdInquiry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (validateCellphone()) {

					boolean networkAccess = G.isNetworkAvailable();
					if (networkAccess) {

						// The wait dialog appears before the request is built, so every path below
						// must dismiss it.
						showLoading();

						if (endPeriodRadio.isChecked()) {
							setPeriod("1");
						}

						// This check runs after the end-period check, so if both radios were
						// checked, "0" would win.
						if (middlePeriodRadio.isChecked()) {
							setPeriod("0");
						}

						String url = G.getUrlScheme() + "://billing-api.example/services/v3/EasyCharge/getCellphoneBill";

						// The typed number is stored in the static field, which also makes it the
						// preset for the next dialog.
						setCellphone(getPhoneInput().getText().toString());

						HashMap<String, String> params = new HashMap<>();
						params.put("webserviceId", getWebserviceId());
						params.put("cellphone", getCellphone());
						params.put("period", getPeriod());




						new HttpRequestBuilder()
								.setContext(G.topActivity)
								.setUrl(url)
								.setTimeout(20)
								.setMethod(Request.Method.POST)
								.setRequestType((byte) 1)
								.setParams(params)
								.send(new RequestCallback() {
									@Override
									public void onSuccess(JSONObject response, String text) {
										getWaitDialog().dismiss();
										//Dismiss progress dialog
										AppLog.logMessage("", "inquiry dialog response: "+text, G.debugLogging);

										try {
											// The body is parsed from the raw text argument, not
											// from the response object.
											JSONObject obj = new JSONObject(text);
											String status = "";

											// A missing status leaves it empty, which leads to the
											// error branch. There, a missing "errorMessage" makes
											// getString throw, and the catch below handles it.
											if (obj.has("status")) {
												status = obj.getString("status");
											}

											// The comparison is exact and case-sensitive; only
											// "Success" opens the bill screen.
											if (status.equals("Success")) {
												G.billId = obj.getString("billId");
												G.paymentId = obj.getString("paymentId");
												Intent activity = new Intent(G.topActivity, BillActivity.class);
												G.topActivity.startActivity(activity);
												dialog.dismiss();

											} else {
												String errorMessage = obj.getString("errorMessage");

												Toast t = Toast.makeText(G.topActivity, errorMessage, Toast.LENGTH_SHORT);
												t.show();
												AppLog.logMessage("", "inquiry dialog error: "+errorMessage, G.debugLogging);
											}

										} catch (Exception ex) {

											// A parse or field error closes both dialogs and shows
											// the generic app_error message.
											getWaitDialog().dismiss();
											dialog.dismiss();
											Toast t = Toast.makeText(G.topActivity, G.resources.getString(R.string.app_error), Toast.LENGTH_LONG);
											t.show();
											AppLog.logException("", "inquiry dialog exception: ", ex, G.debugLogging);
										}
									}

									@Override
									public void onFailure(int errorCode, String errorMessage) {
										// On failure both dialogs close, but the user sees no
										// message; the error is only logged.
										dialog.dismiss();
										getWaitDialog().dismiss();
										//Dismiss progress dialog
										AppLog.logMessage("", "inquiry dialog failure: "+errorMessage, G.debugLogging);

									}

									@Override
									public void onFinish() {

									}
								});

					} else {
						// With no network, no request or wait dialog is started, and the inquiry
						// dialog stays open.
						Toast t = Toast.makeText(G.topActivity, G.resources.getString(R.string.no_internet_access)
								+ "\n" + G.resources.getString(R.string.check_connection),
								Toast.LENGTH_LONG);
						t.show();
					}

				}

			}
		});

		cmdReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * These package-level accessors are what the click handler uses to read and write the shared
	 * static state.
	 */
	static String getWebserviceId() {
		return webserviceId;
	}

	static Dialog getWaitDialog() {
		return waitDialog;
	}

	static EditText getPhoneInput() {
		return phoneInput;
	}

	static String getPeriod() {
		return period;
	}

	static String getCellphone() {
		return cellphone;
	}

	static void setPeriod(String period) {
		BillInquiryDialog.period = period;
	}

	static void setCellphone(String cellphone) {
		BillInquiryDialog.cellphone = cellphone;
	}

	static boolean validateCellphone() {
		return isValidCellphone();
	}

	static void showLoading() {
		showWaitDialog();
	}

}
