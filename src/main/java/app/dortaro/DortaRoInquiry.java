/*
 * Builds and drives a dialog for looking up traffic fines by barcode and captcha.
 * createInquiryDialog inflates the dialog and puts its input fields and the web service id into
 * static fields. It wires a barcode-scan button, fetches a last-update label once, and loads a
 * captcha; every later call reads those statics, so it must run first. Each request posts to a
 * service endpoint, shows a non-cancelable wait dialog held in a static field, and dismisses it
 * from the callback. A successful inquiry fills a second dialog with one row per bill, and tapping
 * a row puts that bill's ids and index into G before opening BillActivity.
 */
package app.dortaro;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.brineno.app.charge.G;
import com.brineno.app.charge.activity.BillActivity;

import ir.farasan.app.R;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import network.HttpRequestBuilder;
import network.RequestCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class DortaRoInquiry {

	/**
	 * Read from resources by createInquiryDialog and sent as the webserviceId parameter of every
	 * request; it is null until that method has run.
	 */
	private static String webserviceId;
	/**
	 * Bound to the current dialog's barcode field by createInquiryDialog, and replaced each time a
	 * new dialog is built; it is public, so code outside this class can reach it.
	 */
	public static EditText barcodeInput;
	private static EditText captchaInput;
	/**
	 * Each show call creates a fresh Dialog and overwrites its field, so a later dismiss reaches
	 * only the newest one; inquiryWaitDialog is shared by the captcha and inquiry requests.
	 */
	private static Dialog lastUpdateWaitDialog;
	private static Dialog inquiryWaitDialog;

	/**
	 * The wait dialog cannot be cancelled by back or outside taps, so only the request callbacks
	 * close it.
	 */
	private static void showLastUpdateDialog() {
		lastUpdateWaitDialog = new Dialog(G.topActivity, R.style.BrineNoTranslucent);
		lastUpdateWaitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lastUpdateWaitDialog.setCancelable(false);
		lastUpdateWaitDialog.setCanceledOnTouchOutside(false);
		lastUpdateWaitDialog.setContentView(R.layout.dialog_wait);
		lastUpdateWaitDialog.show();
	}

	private static void showInquiryDialog() {
		inquiryWaitDialog = new Dialog(G.topActivity, R.style.BrineNoTranslucent);
		inquiryWaitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inquiryWaitDialog.setCancelable(false);
		inquiryWaitDialog.setCanceledOnTouchOutside(false);
		inquiryWaitDialog.setContentView(R.layout.dialog_wait);
		inquiryWaitDialog.show();

	}

	@SuppressWarnings({ "deprecation", "unused" })
	public static Dialog createInquiryDialog(final Context context) {
		// Set before any listener or delayed request below reads it through getWebserviceId.
		webserviceId = G.resources.getString(R.string.WebserviceID);

		final Dialog dialog = new Dialog(context, R.style.BrineNoTranslucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_car_fine_inquiry);
		G.setDialogWidth(dialog);
		barcodeInput = (EditText) dialog.findViewById(R.id.edtBarcode);
		captchaInput = (EditText) dialog.findViewById(R.id.edtCaptcha);

		// The barcode field gets focus while the soft keyboard is hidden, so the user can type or
		// tap scan.
		barcodeInput.requestFocus();
		G.hideKeyboard(G.topActivity);

		final Button inquiryButton = (Button) dialog.findViewById(R.id.btnInquiry);
		final LinearLayout scanLayout = (LinearLayout) dialog.findViewById(R.id.layoutScan);
		final ImageView captchaImage = (ImageView) dialog.findViewById(R.id.imgCaptcha);
		final ImageView renewImage = (ImageView) dialog.findViewById(R.id.imgRenew);
		final TextView lastUpdateText = (TextView) dialog.findViewById(R.id.txtLastUpdate);

		// ============= scan barcode ====================================
		scanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View view) {
				// Asks an external ZXing scanner app for a CODE_128 barcode; the result returns to
				// G.topActivity's onActivityResult with request code 100, not to this dialog.
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "CODE_128");
				intent.putExtra("SCAN_FORMATS", "CODE_128");
				try {
					G.topActivity.startActivityForResult(intent, 100);
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(G.appContext, G.resources.getString(R.string.no_barcode_scanner_app), Toast.LENGTH_LONG).show();
					Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
					try {
						G.topActivity.startActivity(marketIntent);
					} catch (ActivityNotFoundException anvm) {
						Toast.makeText(G.appContext, G.resources.getString(R.string.no_market_on_device), Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// =================check last update =====================================
		if (G.drivingBillLastUpdate.equals("")) { // last update has not called once yet
			if (G.isNetworkAvailable()) {
				Handler handler = new Handler();
				// The Handler uses the calling thread's Looper, so the wait dialog and request
				// start 500 ms later, after this method has returned.
				handler.postDelayed(new Runnable() {
					public void run() {
						showLastUpdateWait();
						final String serviceUrl = G.getUrlScheme() + "://service.example/services/v3/EasyCharge/drivingBillLastUpdate";
						final HashMap<String, String> args = new HashMap<String, String>();
						args.put("webserviceId", getWebserviceId());
						new HttpRequestBuilder().setContext(G.topActivity).setUrl(serviceUrl).setMethod(Request.Method.POST).setRequestType((byte) 1).setParams(args).setTimeout(20).send(new RequestCallback() {
							@Override
							public void onFailure(int resultCode, String msg) {
								// ==== close wait and show error message =====
								getLastUpdateWaitDialog().dismiss();
								Toast.makeText(G.topActivity, G.resources.getString(R.string.no_police_answer), Toast.LENGTH_LONG).show();
								// ======= write to log =====
								AppLog.logMessage("", "car fine last update failure: " + msg, G.debugLogging);
							}

							@Override
							public void onSuccess(JSONObject obj, String rawMessage) {
								// ==== close wait =====
								getLastUpdateWaitDialog().dismiss();
								// ======= write to log =====
								AppLog.logMessage("", "car fine last update response: " + rawMessage, G.debugLogging);
								try {
									// The raw text is parsed again rather than using obj. A
									// missing status becomes "" and takes the error branch, where
									// a missing errorMessage makes getString throw into the catch
									// below.
									JSONObject json = new JSONObject(rawMessage);

									String status = "";
									if (json.has("status")) {
										status = json.getString("status");
									}
									if (status.equals("Success")) {
										lastUpdateText.setText(G.toPersianDigits(json.getString("lastUpdate")));
									} else {
										String errorMessage = json.getString("errorMessage");
										Toast.makeText(G.topActivity, errorMessage, Toast.LENGTH_SHORT).show();
										AppLog.logMessage("", "car fine last update error message: " + errorMessage, G.debugLogging);
									}
								} catch (Exception exception) {
									Toast.makeText(G.topActivity, G.resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
									AppLog.logException("", "car fine last update exception: ", exception, G.debugLogging);
								}
							}

							@Override
							public void onFinish() {
								/* no op */
							}
						});
					}
				}, 500);
			} else {
				Toast.makeText(G.topActivity, G.resources.getString(R.string.no_internet_access) + "\n" + G.resources.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
			}
		} else { // if already called
			lastUpdateText.setText(G.drivingBillLastUpdate);
		}

		// ================ load captcha =======================
		refreshCaptcha(captchaImage);

		// ================ get captcha again =================
		renewImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				captchaInput.setText("");
				reloadCaptcha(captchaImage); // network access
			}
		});

		// ================ car fine inquiry ===================
		inquiryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each failed check has already shown its own toast, so nothing else happens when
				// this is false.
				if (isInputValid()) {
					if (G.isNetworkAvailable()) {
						showInquiryWait();
						final String serviceUrl = G.getUrlScheme() + "://service.example/services/v3/EasyCharge/getDrivingBill";
						final HashMap<String, String> args = new HashMap<String, String>();
						args.put("webserviceId", getWebserviceId());
						args.put("barcode", barcodeInput.getText().toString());
						args.put("captchaCode", getCaptchaInput().getText().toString());
						new HttpRequestBuilder().setContext(G.topActivity).setUrl(serviceUrl).setMethod(Request.Method.POST).setRequestType((byte) 1).setParams(args).setTimeout(20).send(new RequestCallback() {
							@Override
							public void onFailure(int resultCode, String msg) {
								// ==== close wait and show error message =====
								getInquiryWaitDialog().dismiss();
								Toast.makeText(G.topActivity, G.resources.getString(R.string.no_police_answer), Toast.LENGTH_LONG).show();
								// ======= write to log =====
								AppLog.logMessage("", "car fine inquiry failure: " + msg, G.debugLogging);
								// Every failure path of the inquiry ends in reloadCaptcha, which
								// clears the captcha field and loads a new image before the next
								// attempt.
								reloadCaptcha(captchaImage); // network access
							}

							@Override
							public void onSuccess(JSONObject obj, String rawMessage) {
								// ==== close wait =====
								getInquiryWaitDialog().dismiss();
								// ======= write to log =====
								AppLog.logMessage("", "inquiry car fine response: " + rawMessage, G.debugLogging);
								try {
									JSONObject json = new JSONObject(rawMessage);

									String status = "";
									if (json.has("status")) {
										status = json.getString("status");
									}
									if (status.equals("Success")) {
										// A missing or empty billsInfo makes these calls throw
										// into the catch. The first bill's plaque is split on
										// single spaces and needs at least four parts for the
										// header.
										JSONArray billsInfo = json.getJSONArray("billsInfo");
										String plaque = billsInfo.getJSONObject(0).getString("plaque");
										String plaqueParts[] = plaque.split(" ");
										// ========= show all car fine =====================
										final Dialog fineDialog = new Dialog(G.topActivity, R.style.BrineNoTranslucent);
										fineDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										fineDialog.setContentView(R.layout.dialog_car_fine);
										TextView txtPlaque = (TextView) fineDialog.findViewById(R.id.txtPlaque);
										TextView txtIr = (TextView) fineDialog.findViewById(R.id.txtIr);
										LinearLayout layMain = (LinearLayout) fineDialog.findViewById(R.id.layMain);

										// plaque part 3 holds three digits, a letter and two digits
										String serial1 = plaqueParts[3].substring(4, 6);
										String letter = plaqueParts[3].substring(3, 4);
										String serial2 = plaqueParts[3].substring(0, 3);
										txtPlaque.setText(serial2 + " " + letter + " " + serial1);
										// The third space-separated part of the plaque goes into
										// the second header field unchanged.
										txtIr.setText(plaqueParts[2]);

										// One row per bill. Every key is read with getString, so
										// one missing key aborts the whole list into the catch and
										// the fine dialog is never shown.
										for (int i = 0; i < billsInfo.length(); i++) {
											JSONObject billInfo = billsInfo.getJSONObject(i);
											final String type = billInfo.getString("type");
											final String city = billInfo.getString("city");
											final String amount = billInfo.getString("amount");
											final String billId = billInfo.getString("bill_id");
											final String dateTime = billInfo.getString("datetime");
											final String location = billInfo.getString("location");
											final String paymentId = billInfo.getString("payment_id");
											final String description = billInfo.getString("description");
											final int totalCount = Integer.parseInt(json.getString("totalCount"));
											// ======= create view to show car fine =======
											LinearLayout layoutDortaRo = null;
											// Inflating with a null parent drops the root's XML
											// layout params, so width and height are set here
											// before the row is added to layMain.
											View view = G.layoutInflater.inflate(R.layout.view_car_fine, null);
											view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
											TextView txtAmount = (TextView) view.findViewById(R.id.txtAmount);
											TextView txtFineKind = (TextView) view.findViewById(R.id.txtFineKind);
											TextView txtDateTime = (TextView) view.findViewById(R.id.txtDateTime);
											TextView txtFineType = (TextView) view.findViewById(R.id.txtFineType);
											TextView txtFineLocation = (TextView) view.findViewById(R.id.txtFineLocation);
											layoutDortaRo = (LinearLayout) view.findViewById(R.id.layoutDortaRo);
											txtFineType.setText(type);
											txtFineKind.setText(description);
											txtDateTime.setText(G.toPersianDigits(dateTime));
											txtFineLocation.setText(city + " - " + location + " - " + type);
											// The amount's last character is dropped before
											// formatting, so "125000" is shown as "12500"; an
											// empty amount makes substring throw.
											txtAmount.setText(G.toPersianDigits(G.formatNumber(amount.substring(0, amount.length() - 1))));
											// tag holds bill id, payment id and index of the fine
											layoutDortaRo.setTag(billId + "|" + paymentId + "|" + i);
											// ========== set click listener for fine item ====
											layoutDortaRo.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													String cachedValue = (String) view.getTag();
													// split takes a regex, and the brackets make the bar
													// literal; a bare "|" would be an empty alternation
													// that matches between every character.
													String[] splitedArray = cachedValue.split("[|]");
													// The chosen bill goes to BillActivity only through
													// these static fields of G; the intent carries no
													// extras.
													G.fineIndex = Integer.parseInt(splitedArray[2]);
													G.billId = splitedArray[0];
													G.paymentId = splitedArray[1];
													Intent intent = new Intent(G.topActivity, BillActivity.class);
													G.topActivity.startActivity(intent);
													fineDialog.dismiss();
												}
											});
											layMain.addView(view);
										}
										// The fine dialog is shown first, then the inquiry dialog
										// is closed.
										fineDialog.show();
										dialog.dismiss();
									} else {
										String errorMessage = json.getString("errorMessage");
										Toast.makeText(G.topActivity, errorMessage, Toast.LENGTH_SHORT).show();
										AppLog.logMessage("", "inquiry car fine error: " + errorMessage, G.debugLogging);
										reloadCaptcha(captchaImage); // network access
									}
								} catch (Exception exception) {
									// Reached on a JSON or parse error anywhere above, including
									// the plaque and amount steps, so the list is discarded and a
									// new captcha is requested.
									getInquiryWaitDialog().dismiss();
									Toast.makeText(G.topActivity, G.resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
									AppLog.logException("", "car fine inquiry exception: ", exception, G.debugLogging);
									reloadCaptcha(captchaImage); // network access
								}
							}

							@Override
							public void onFinish() {
								/* no op */
							}
						});
					} else {
						Toast.makeText(
								G.topActivity,
								G.resources.getString(R.string.no_internet_access) + "\n"
										+ G.resources.getString(R.string.check_connection),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		return dialog;
	}

	/**
	 * Checks run in order: empty barcode, barcode under eight characters, empty captcha; the first
	 * failing check toasts and returns false. A seven-character barcode with an empty captcha
	 * shows only the length message.
	 */
	private static boolean validateInputs() {
		if (barcodeInput.length() == 0) {
			Toast.makeText(G.topActivity, G.resources.getString(R.string.fill_barcode), Toast.LENGTH_LONG).show();
			return false;
		} else {
			if (barcodeInput.length() < 8) {
				Toast.makeText(G.topActivity, G.resources.getString(R.string.less_than_eight_number), Toast.LENGTH_LONG).show();
				return false;
			} else if (captchaInput.length() == 0) {
				Toast.makeText(G.topActivity, G.resources.getString(R.string.fill_captcha), Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * The typed code is cleared at once, even when the device is offline and no new image can be
	 * loaded.
	 */
	private static void refreshCaptcha(final ImageView captchaImage) {
		captchaInput.setText("");
		// Like the last-update request, the captcha request and its wait dialog start 500 ms after
		// this call, on the calling thread's Looper.
		if (G.isNetworkAvailable()) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					showInquiryWait();
					final String serviceUrl = G.getUrlScheme() + "://service.example/services/v3/EasyCharge/getDrivingBillCaptcha";
					final HashMap<String, String> args = new HashMap<String, String>();
					args.put("webserviceId", getWebserviceId());
					new HttpRequestBuilder().setContext(G.topActivity).setUrl(serviceUrl).setMethod(Request.Method.POST).setRequestType((byte) 1).setParams(args).setTimeout(20).send(new RequestCallback() {
						@Override
						public void onFailure(int resultCode, String msg) {
							// ==== close wait and show error message =====
							getInquiryWaitDialog().dismiss();
							Toast.makeText(G.topActivity, G.resources.getString(R.string.no_police_answer), Toast.LENGTH_LONG).show();
							// ======= write to log =====
							AppLog.logMessage("", "car fine captcha  failure: " + msg, G.debugLogging);
						}

						@Override
						public void onSuccess(JSONObject obj, String rawMessage) {
							// ==== close wait =====
							getInquiryWaitDialog().dismiss();
							// ======= write to log =====
							AppLog.logMessage("", "car fine captcha response: " + rawMessage, G.debugLogging);
							try {
								JSONObject json = new JSONObject(rawMessage);
								String status = "";
								if (json.has("status")) {
									status = json.getString("status");
								}
								if (status.equals("Success")) {
									// The service returns only an image address; the bitmap is
									// downloaded off the main thread by CaptchaImageLoader and
									// shown when it arrives.
									String captchaImageUrl = json.getString("captchaImageUrl");
									new CaptchaImageLoader(captchaImage).execute(captchaImageUrl);
								} else {
									String errorMessage = json.getString("errorMessage");
									Toast.makeText(G.topActivity, errorMessage, Toast.LENGTH_SHORT).show();
									AppLog.logMessage("", "car fine captcha error message: " + errorMessage, G.debugLogging);
								}
							} catch (Exception exception) {
								getInquiryWaitDialog().dismiss();
								// A parse failure here shows a different message from the other
								// requests' app_error toast.
								Toast.makeText(G.topActivity, G.resources.getString(R.string.raahvar_out_of_access), Toast.LENGTH_LONG).show();
								AppLog.logException("", "car fine captcha exception: ", exception, G.debugLogging);
							}
						}

						@Override
						public void onFinish() {
							/* no op */
						}
					});
				}
			}, 500);
		} else {
			Toast.makeText(G.topActivity, G.resources.getString(R.string.no_internet_access) + "\n" + G.resources.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Package-level wrappers around the private statics and helpers; the anonymous listeners and
	 * callbacks above call these rather than the private members.
	 */
	static String getWebserviceId() {
		return webserviceId;
	}

	static Dialog getLastUpdateWaitDialog() {
		return lastUpdateWaitDialog;
	}

	static Dialog getInquiryWaitDialog() {
		return inquiryWaitDialog;
	}

	static EditText getCaptchaInput() {
		return captchaInput;
	}

	static void showLastUpdateWait() {
		showLastUpdateDialog();
	}

	static void showInquiryWait() {
		showInquiryDialog();
	}

	static boolean isInputValid() {
		return validateInputs();
	}

	static void reloadCaptcha(final ImageView captchaImage) {
		refreshCaptcha(captchaImage);
	}

	/**
	 * doInBackground runs on a worker thread and onPostExecute on the main thread, which is the
	 * only place the ImageView is touched; the task keeps a strong reference to that view until it
	 * finishes.
	 */
	private static class CaptchaImageLoader extends AsyncTask<String, Void, Bitmap> {
		ImageView imageView = null;

		public CaptchaImageLoader(ImageView imageView) {
			super();
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			// Only the first URL is used; any others passed to execute are ignored.
			String source = urls[0];
			Bitmap bitmap = null;
			// The stream is closed by try-with-resources; decodeStream yields null for undecodable
			// data, and any exception is logged and leaves the bitmap null.
			try (InputStream stream = new URL(source).openStream()) {
				bitmap = BitmapFactory.decodeStream(stream);
			} catch (Exception exception) {
				exception.printStackTrace();
				AppLog.logException("", "car fine load captcha image from url exception: ", exception, G.debugLogging);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result clears the captcha image rather than keeping the old one.
			imageView.setImageBitmap(result);
		}
	}

}
