/*
 * Runs the bill payment screen, which has two modes: utility bill and car fine. Text watchers
 * check the bill id and payment id digits as the user types and store them in G.billId and
 * G.paymentId. refreshBill then runs a combined check, fills in the bill type image and amount,
 * and may switch modes. payType and fromDortaRo together decide the mode and what Back and the
 * logo do. requestParameters gathers the fields for the payment layout built at the end of
 * onCreate. onResume writes the stored ids back into the fields, which runs the watchers again.
 */
package com.brineno.app.charge.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.base.PurchaseActivity;
import app.dortaro.AppLog;
import app.dortaro.BillInquiryDialog;
import app.dortaro.DortaRoInquiry;
import app.data.AppHelper;
import widget.PaymentHelperLayout;

import com.brineno.app.charge.G;

import ir.farasan.app.R;

import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all clicks in this one onClick, dispatched by view id, with payType as the mode flag
 * shared by every handler.
 */
public class BillActivity extends PurchaseActivity implements View.OnClickListener
{

	/**
	 * UI components
	 */

	private RelativeLayout dortaRoButton;
	private RelativeLayout inquiryButton;
	private EditText billIdInput;
	private ImageView billTypeImage;

	private LinearLayout mainLayout;
	private LinearLayout raahvarLayout;

	private EditText paymentIdInput;
	private LinearLayout informationLayout;
	private TextView billAmount;
	private TextView inquiryText;
	/**
	 * Holds the localized pay_bill or pay_car_fine label. Every mode test compares against these
	 * strings, so it must always be set to exactly one of them.
	 */
	private String payType;
	private NumberFormat formatter = NumberFormat.getNumberInstance();
	/**
	 * Set only by the bill id watcher. It keeps its old value while the text is two characters or
	 * fewer, because no check runs then.
	 */
	private boolean billIdValid;
	/**
	 * Set only by the payment id watcher, under the same rule. refreshBill does nothing unless
	 * both flags are true.
	 */
	private boolean paymentIdValid;
	/**
	 * One instance handed to addPurchaseButton in onCreate. The watchers, refreshBill and onResume
	 * keep putting billId, paymentId and price into it afterwards.
	 */
	private ContentValues requestParameters = new ContentValues();

	/**
	 * Set only when the screen opens directly in car fine mode. It makes Back and the logo finish
	 * the activity instead of resetting to bill mode.
	 */
	private boolean fromDortaRo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		setupActionBar();
		closeApp();
		AppHelper.showNewsDialog(G.appContext, this, getIntent());
		// If the disable flag is stored, an exit dialog shows the stored message, but the rest of
		// setup below still runs.
		SharedPreferences disablePreferences = G.appContext.getSharedPreferences("disable_preferences", MODE_PRIVATE);
		boolean disable = disablePreferences.getBoolean("disable", false);
		if (disable)
		{
			String errorMessage = disablePreferences.getString("error_message", "");
			showExitDialog(errorMessage);
		}
		drawerIcon.setVisibility(View.GONE);
		backIcon.setVisibility(View.VISIBLE);
		logoLayout.setOnClickListener(this);
		dortaRoButton = (RelativeLayout) findViewById(R.id.btnPayDortaRo);
		inquiryButton = (RelativeLayout) findViewById(R.id.btnInquiry);
		RelativeLayout scanButton = (RelativeLayout) findViewById(R.id.ButtonScann);
		mainLayout = (LinearLayout) findViewById(R.id.layoutMain);
		raahvarLayout = (LinearLayout) findViewById(R.id.layoutRaahvar);
		informationLayout = (LinearLayout) findViewById(R.id.layoutInformation);
		billIdInput = (EditText) findViewById(R.id.editBillID);
		paymentIdInput = (EditText) findViewById(R.id.editPaymentID);
		billTypeImage = (ImageView) findViewById(R.id.imageBillType);
		ImageView informationImage = (ImageView) findViewById(R.id.imgInformation);
		billAmount = (TextView) findViewById(R.id.billAmount);
		inquiryText = (TextView) findViewById(R.id.txtInquiry);
		ScrollView scrollView=(ScrollView)findViewById(R.id.scrollView);

		// Starts in bill mode. The extras check below may override this.
		payType = G.resources.getString(R.string.pay_bill);
		logoText.setText(G.resources.getString(R.string.pay_bill));
		Bundle extras=getIntent().getExtras();
		if(extras!=null) {
			String activityName = extras.getString("activity_name");
			// Opened with activity_name equal to the car fine label, the screen starts in car fine
			// mode. fromDortaRo then makes Back and the logo close the activity instead of
			// returning to bill mode.
			if (G.resources.getString(R.string.car_fine).equals(activityName))
			{
				logoText.setText(G.resources.getString(R.string.pay_car_fine));
				inquiryText.setText(R.string.car_fine_inquiry);
				dortaRoButton.setVisibility(View.GONE);
				raahvarLayout.setVisibility(View.VISIBLE);
				mainLayout.setBackgroundColor(Color.parseColor("#87ceeb"));
				payType = G.resources.getString(R.string.pay_car_fine);
				fromDortaRo = true;
			}

		}
		scrollView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

		billIdInput.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// G.billId is written on every change and read back in onResume and
				// refreshBill, so the bill id survives leaving and returning to the screen.
				G.billId = G.toEnglishDigits(billIdInput.getText().toString());
				int answer;
				String inputString = s.toString();
				int size = inputString.length();
				// Inputs of two characters or fewer are not validated and not copied into
				// requestParameters, so the background and valid flag keep their previous state.
				if (size > 2)
				{
					try
					{
						// last digit of the bill id is its check digit
						answer = Integer.parseInt(inputString.substring(size - 1, size));
						// Example: for "1236" the check digit is 6 and "123" is checked. Weights
						// 2, 3, 4 from the right give 6+6+4=16, 16%11=5 and 11-5=6, so the id is
						// valid.
						String toCheck = inputString.substring(0, size - 1);
						int id;
						if (isValidChecksum(toCheck, answer))
						{
							id = R.drawable.edit_text_green;
							billIdValid = true;
							// A valid id of exactly 13 characters moves focus to the payment
							// field, which is the length a scanned half fills.
							if (billIdInput.getText().toString().length() == 13)
								paymentIdInput.requestFocus();
						}
						else
						{
							id = R.drawable.edit_text_red;
							billIdValid = false;
						}
						billIdInput.setBackgroundResource(id);
						// refreshBill only acts when both flags are true, so it is safe to call on
						// every change.
						refreshBill();
					}
					catch (NumberFormatException e)
					{
						Toast.makeText(G.appContext, getString(R.string.not_valid_number), Toast.LENGTH_LONG).show();
					}
					// Stores the raw text without toEnglishDigits, unlike onCreate and
					// refreshBill.
					requestParameters.put("billId", billIdInput.getText().toString());
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			public void afterTextChanged(Editable s)
			{
			}
		});
		paymentIdInput.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// G.paymentId holds the payment id for onResume and the amount calculation in
				// refreshBill.
				G.paymentId = G.toEnglishDigits(paymentIdInput.getText().toString());
				int answer;
				String inputString = s.toString();
				int size = inputString.length();
				if (size > 2)
				{
					try
					{
						// second to last digit of the payment id is its own check digit
						answer = Integer.parseInt(inputString.substring(size - 2, size - 1));
						// Example: for "1234560", answer is 6 and "12345" is checked. The final 0
						// is left out here and is used by refreshBill's combined check.
						String toCheck = inputString.substring(0, size - 2);
						int id;
						if (isValidChecksum(toCheck, answer))
						{
							id = R.drawable.edit_text_green;

							paymentIdValid = true;
						}
						else
						{
							id = R.drawable.edit_text_red;
							paymentIdValid = false;
						}
						paymentIdInput.setBackgroundResource(id);
						refreshBill();
					}
					catch (NumberFormatException e)
					{
						Toast.makeText(G.appContext, getString(R.string.not_valid_number), Toast.LENGTH_LONG).show();
					}
					requestParameters.put("paymentId", paymentIdInput.getText().toString());
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			public void afterTextChanged(Editable s)
			{
			}
		});

		scanButton.setOnClickListener(this);
		inquiryButton.setOnClickListener(this);
		dortaRoButton.setOnClickListener(this);
		informationImage.setOnClickListener(this);
		// Price is the amount text with every non-digit removed, after digits are converted to
		// English.
		requestParameters.put("price", G.toEnglishDigits(billAmount.getText().toString()).replaceAll("\\D", ""));
		requestParameters.put("billId", G.toEnglishDigits(billIdInput.getText().toString()));
		requestParameters.put("paymentId", G.toEnglishDigits(paymentIdInput.getText().toString()));
		// operatingCellphone gets the stored phone as is, while cellphone gets it with digits
		// converted.
		requestParameters.put("operatingCellphone", G.userInfoPrefs.getString("phone", ""));
		requestParameters.put("cellphone", G.toEnglishDigits(G.userInfoPrefs.getString("phone", "")));
		requestParameters.put("email", G.userInfoPrefs.getString("email", ""));
		// The payment layout gets the same requestParameters object and is added to mainLayout
		// last, so it sits below the form views.
		PaymentHelperLayout paymentLayout = new PaymentHelperLayout(this);
		paymentLayout.addPurchaseButton(this, getString(R.string.pay_bill), "bill", requestParameters);
		mainLayout.addView(paymentLayout.createBuyProductHelper("bill"));
		mainLayout.addView(paymentLayout);
	}

	/**
	 * Mod-11 check digit with weights 2..7 applied from the rightmost digit.
	 */
	private boolean isValidChecksum(String inputString, int answer)
	{
		// Weights cycle 2 to 7 from the rightmost digit. A remainder of 0 or 1 maps to check digit
		// 0, and any other remainder r maps to 11-r. An empty string gives sum 0, so only answer 0
		// passes.
		String toCheck = G.toEnglishDigits(inputString);
		toCheck.split("");
		int length = toCheck.length();
		int sum = 0;
		int multiplier = 2;
		int indexInArray;
		for (indexInArray = length - 1; indexInArray >= 0; indexInArray--)
		{
			// Integer.parseInt throws NumberFormatException on a non-digit. It is not caught here,
			// so callers must catch it.
			sum += (Integer.parseInt(String.valueOf(toCheck.charAt(indexInArray))) * multiplier);
			multiplier++;
			if (multiplier == 8)
				multiplier = 2;
		}
		int remain = sum % 11;
		if (remain <= 1)
			sum = 0;
		else
			sum = 11 - remain;
		if (sum != answer)
			return false;
		else
			return true;
	}

	/**
	 * Runs only when both ids passed their own check. It then checks the bill id followed by the
	 * payment id without its last digit against that last digit. It also updates the bill type,
	 * the mode, the amount and requestParameters.
	 */
	private void refreshBill()
	{
		if (billIdValid && paymentIdValid)
		{
			String billIdString = G.toEnglishDigits(billIdInput.getText().toString());
			String paymentIdString = G.toEnglishDigits(paymentIdInput.getText().toString());
			String stuffToCheck = "";
			int answer = 0;
			if (paymentIdString.length() > 1)
			{
				// Long.parseLong drops leading zeros before the strings are joined. Example: bill
				// "0012" and payment "36" give "12"+"3"="123", whose check digit is 6, so the
				// final 6 passes.
				stuffToCheck = stuffToCheck + Long.parseLong(billIdString) + Long.parseLong(paymentIdString.substring(0, paymentIdString.length() - 1));
				answer = Integer.parseInt("" + Long.parseLong(paymentIdString.substring(paymentIdString.length() - 1, paymentIdString.length())));
			}
			else
				stuffToCheck = "1";
			if (isValidChecksum(stuffToCheck, answer))
			{
				int amount;
				int billTypeInt;
				// The bill type is the second-to-last digit of the bill id, read from
				// G.billId rather than the field. It picks a drawable named "bill" plus that
				// digit, and type "9" switches the screen to car fine mode.
				String billType = G.billId.substring(G.billId.length() - 2, G.billId.length() - 1);
				billTypeInt = G.resources.getIdentifier("bill" + billType, "drawable", getPackageName());
				// The mode only changes on a valid combined check. A bill with type digit 9 enters
				// car fine mode, and any other digit returns to bill mode.
				if (payType.equals(getString(R.string.pay_bill)))
				{
					if (billType.equals("9"))
					{
						logoText.setText(G.resources.getString(R.string.pay_car_fine));
						inquiryText.setText(R.string.car_fine_inquiry);
						dortaRoButton.setVisibility(View.GONE);
						raahvarLayout.setVisibility(View.VISIBLE);
						mainLayout.setBackgroundColor(Color.parseColor("#87ceeb"));
						payType = G.resources.getString(R.string.pay_car_fine);
					}
				}
				else
				{
					if (!billType.equals("9"))
					{
						logoText.setText(G.resources.getString(R.string.pay_bill));
						inquiryText.setText(R.string.mci_inquiry);
						raahvarLayout.setVisibility(View.GONE);
						dortaRoButton.setVisibility(View.VISIBLE);
						mainLayout.setBackgroundColor(G.resources.getColor(R.color.white));
						payType = G.resources.getString(R.string.pay_bill);
					}
				}
				// The amount is the payment id without its last five digits, times 100. Example:
				// "12300456" keeps "123", and the screen shows 12,300 in the default locale's
				// grouping. The multiplication is int arithmetic, and parseInt throws if the
				// prefix exceeds int range.
				if (G.paymentId.length() > 5)
				{
					int fiveDigitLess = G.paymentId.length() - 5;
					String fiveDigitLessPaymentEnd = G.paymentId.substring(0, fiveDigitLess);
					amount = Integer.parseInt(fiveDigitLessPaymentEnd);
					billTypeImage.setBackgroundResource(billTypeInt);
					billAmount.setText(formatter.format(amount * 100));
				}
				// Shown even when the payment id is five characters or fewer, in which case the
				// image and amount keep their earlier values.
				informationLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				informationLayout.setVisibility(View.GONE);
			}
			// These puts run whenever both flags are true, even if the combined check failed.
			// price is read from whatever billAmount currently shows.
			requestParameters.put("billId", billIdString);
			requestParameters.put("paymentId", paymentIdString);
			requestParameters.put("price", G.toEnglishDigits(billAmount.getText().toString()).replaceAll("\\D", ""));
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// setText fires the watchers, which validate the restored ids and call refreshBill again.
		billIdInput.setText(G.billId);
		// Puts the cursor at the end of the restored text.
		if (billIdInput.length() > 0)
			billIdInput.setSelection(G.billId.length());
		paymentIdInput.setText(G.paymentId);
		if (paymentIdInput.length() > 0)
			paymentIdInput.setSelection(G.paymentId.length());
		requestParameters.put("billId", billIdInput.getText().toString());
		requestParameters.put("paymentId", paymentIdInput.getText().toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Request code 1 comes from the scan button. A 26-character result is split into two
		// 13-character halves, and parseLong strips their leading zeros. Example: "0000001234567"
		// becomes "1234567". setText then runs the watchers.
		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK)
			{
				String contents = intent.getStringExtra("SCAN_RESULT");
				if (contents.length() == 26)
				{
					int halfSize = contents.length() / 2;
					String billID = String.valueOf(Long.parseLong(contents.substring(0, halfSize)));
					String paymentID = String.valueOf(Long.parseLong(contents.substring(halfSize, contents.length())));
					billIdInput.setText(billID);
					paymentIdInput.setText(paymentID);
				}
			}
		} else if (requestCode == 100)
		{
			if (resultCode == RESULT_OK)
			{
				String contents = intent.getStringExtra("SCAN_RESULT");
				if(contents.length() >0 && contents.length()<10)
				DortaRoInquiry.barcodeInput.setText(contents);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed()
	{
		// Leaves the screen unless car fine mode was entered from within it. In that case it
		// resets to bill mode and shows the inquiry button again, which hideDisabledInquiry may
		// have hidden.
		if (!payType.equals(G.resources.getString(R.string.pay_car_fine)) || fromDortaRo)
		{
			G.sessionActive = false;
			finish();
			super.onBackPressed();
		}
		else
		{
			billIdInput.setText("");
			paymentIdInput.setText("");
			logoText.setText(G.resources.getString(R.string.pay_bill));
			inquiryText.setText(R.string.mci_inquiry);
			raahvarLayout.setVisibility(View.GONE);
			inquiryButton.setVisibility(View.VISIBLE);
			dortaRoButton.setVisibility(View.VISIBLE);
			mainLayout.setBackgroundColor(G.resources.getColor(R.color.white));
			payType = G.resources.getString(R.string.pay_bill);
		}
	}

	@Override
	public void onClick(View view)
	{
		// Every click vibrates for 30 ms before dispatch.
		Vibrator v = (Vibrator) G.appContext.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(30);
		if (view.getId() == R.id.actionbarLogo)
		{
			BillInquiryDialog.setPresetPhone(null);
			// Uses the same leave-or-reset rule as onBackPressed. This reset does not show the
			// inquiry button again, and instead hides it if the config says "disable".
			if (!payType.equals(G.resources.getString(R.string.pay_car_fine)) || fromDortaRo)
			{
				G.sessionActive = false;
				finish();
			}
			else
			{
				billIdInput.setText("");
				paymentIdInput.setText("");
				logoText.setText(G.resources.getString(R.string.pay_bill));
				inquiryText.setText(R.string.mci_inquiry);
				raahvarLayout.setVisibility(View.GONE);
				dortaRoButton.setVisibility(View.VISIBLE);
				hideDisabledInquiry();
				mainLayout.setBackgroundColor(G.resources.getColor(R.color.white));
				payType = G.resources.getString(R.string.pay_bill);
			}
		}
		if (view.getId() == R.id.imgInformation)
		{
			showSimChooserDialog();
		}
		if (view.getId() == R.id.ButtonScann)
		{
			try
			{
				// Asks an external scanner app for a CODE_128 barcode, started from G.topActivity
				// with request code 1.
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "CODE_128");
				intent.putExtra("SCAN_FORMATS", "CODE_128");
				G.topActivity.startActivityForResult(intent, 1);
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText(G.appContext, getString(R.string.no_barcode_scanner_app), Toast.LENGTH_LONG).show();
				// If no scanner is installed, it tries to open the scanner's store listing. If
				// that also fails, it shows a second toast.
				Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
				Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW, marketUri);
				try
				{
					G.topActivity.startActivity(marketIntent);
				}
				catch (ActivityNotFoundException ex)
				{
					Toast.makeText(G.appContext, getString(R.string.no_market_on_device), Toast.LENGTH_LONG).show();
				}
			}
		}
		if (view.getId() == R.id.btnInquiry)
		{
			// In car fine mode, it reads the rahvarInquiry config from the stored "data"
			// preference, falling back to the bundled asset when that is empty. Type "dynamic"
			// opens its url in WebViewActivity. Any other type, including "" left by a JSON error,
			// opens the DortaRoInquiry dialog.
			if (payType.equals(G.resources.getString(R.string.pay_bill)))
			{
				BillInquiryDialog.createInquiryDialog(this).show();
			}
			else
			{
				String inquiryType="";
				String url="";
				try
				{
					SharedPreferences charityPreferences = G.appContext.getSharedPreferences("share_preferences", MODE_PRIVATE);
					String dataString = charityPreferences.getString("data", "");
					String dataStringFromAssumptions=G.readAssetText("assumptions/applicationInitializeDataNew.json");
					JSONObject dataObjectForDisable;
					if(dataString.equals(""))
						dataObjectForDisable = new JSONObject(dataStringFromAssumptions);
					else
						dataObjectForDisable = new JSONObject(dataString);
					JSONObject rahvarInquiryJSONObject = dataObjectForDisable.getJSONObject("rahvarInquiry");
					inquiryType=rahvarInquiryJSONObject.getString("type");
					url=rahvarInquiryJSONObject.getString("url");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					AppLog.logException("", "charity content exception: ", e, G.debugLogging);
				}
				if(inquiryType.equals("dynamic")){
					Intent i = new Intent(this, WebViewActivity.class);
					i.putExtra("url",url);
					startActivity(i);
				}
				else{
					DortaRoInquiry.createInquiryDialog(this).show();}
			}
		}
		// Switches to car fine mode from within the screen. fromDortaRo stays false, so Back later
		// resets to bill mode.
		if (view.getId() == R.id.btnPayDortaRo)
		{
			billIdInput.setText("");
			paymentIdInput.setText("");
			logoText.setText(G.resources.getString(R.string.pay_car_fine));
			inquiryText.setText(R.string.car_fine_inquiry);
			dortaRoButton.setVisibility(View.GONE);
			raahvarLayout.setVisibility(View.VISIBLE);
			hideDisabledInquiry();
			mainLayout.setBackgroundColor(Color.parseColor("#87ceeb"));
			payType = G.resources.getString(R.string.pay_car_fine);
		}
	}

	/**
	 * Uses the same config lookup as the car fine inquiry. It hides the inquiry button only when
	 * the type is "disable" and never shows it again. On a JSON error it leaves the button as it
	 * is.
	 */
	private void hideDisabledInquiry()
	{
		try
		{
			SharedPreferences charityPreferences = G.appContext.getSharedPreferences("share_preferences", MODE_PRIVATE);
			String dataString = charityPreferences.getString("data", "");
			String dataStringFromAssumptions=G.readAssetText("assumptions/applicationInitializeDataNew.json");
			JSONObject dataObjectForDisable;
			if(dataString.equals(""))
				dataObjectForDisable = new JSONObject(dataStringFromAssumptions);
			else
				dataObjectForDisable = new JSONObject(dataString);
			JSONObject rahvarInquiryJSONObject = dataObjectForDisable.getJSONObject("rahvarInquiry");
			String type=rahvarInquiryJSONObject.getString("type");
			AppLog.logMessage("", "type: "+type,G.debugLogging);
			if(type.equals("disable")){
				AppLog.logMessage("", "equal",G.debugLogging);
				inquiryButton.setVisibility(View.GONE);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			AppLog.logException("", "rahvar inquiry exception: ", e, G.debugLogging);
		}
	}
}
