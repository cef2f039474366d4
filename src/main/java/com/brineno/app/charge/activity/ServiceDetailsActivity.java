/*
 * Builds a screen of operator services from a JSON object passed in the intent, and turns a tapped
 * service into a phone call to its dial code. Each key becomes a row with its value kept as the
 * row's tag. One fixed key becomes a collapsible guide header instead. A value that is not a dial
 * code either opens another activity or opens a dialog of nested codes. A code with placeholders
 * opens an input dialog: configureInputs picks the fields and the action, text watchers copy what
 * is typed into fields of this activity, and the confirm button validates those fields and
 * substitutes them into the template before calling. Every call first checks the CALL_PHONE
 * permission.
 */
package com.brineno.app.charge.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.brineno.app.charge.G;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.PurchaseActivity;

import ir.farasan.app.R;

import app.dortaro.AppLog;
import app.dortaro.DialogBuilder;

public class ServiceDetailsActivity extends PurchaseActivity {

	/**
	 * Each typed value below is written only by the input dialog's text watchers and read only by
	 * the confirm handler through its getter. All of them are reset to empty each time an input
	 * dialog opens.
	 */
	private String pin = "";
	private String servicesJson = "";
	private String title = "";
	private String amount = "";
	private String songPin = "";
	private String oldNumber = "";
	private String newNumber = "";
	private String oldSongPin = "";
	private String newSongPin = "";
	private String operatorName = "";
	private String intendedNumber = "";
	/**
	 * Set by the confirm handler and never reset, so a later confirm with no matching action sees
	 * the code built by an earlier one.
	 */
	private String dialCode;
	/**
	 * Chosen by configureInputs from the template's placeholders. The confirm handler switches on
	 * this value.
	 */
	private String action;
	/**
	 * If configureInputs matches no placeholder, it leaves this array and action as they were, so
	 * the dialog shows the previous hints, or this single empty hint the first time.
	 */
	private String[] inputHints = {""};

	@Override
	public void onBackPressed() {
		// The session flag is cleared here as it is on the title tap and on the two screens opened
		// from the list, so leaving by any of these paths ends the session.
		super.onBackPressed();
		G.sessionActive = false;	
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.partner_content);
		setupActionBar();
		final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.layProducts);

		// Without extras the strings stay empty, and parsing the empty JSON text below throws
		// JSONException, which is caught and logged, leaving an empty list.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title");
			servicesJson = bundle.getString("values");
			operatorName = bundle.getString("operatorName");
		}
		logoText.setText(title);
		drawerIcon.setVisibility(View.GONE);
		backIcon.setVisibility(View.VISIBLE);
		logoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p1) {
				((Vibrator)G.appContext.getSystemService(VIBRATOR_SERVICE)).vibrate(30);
				G.sessionActive = false;
				ServiceDetailsActivity.this.finish();
			}
		});
		try {
			JSONObject jsonObject = new JSONObject(servicesJson);
			int j = 0;

			// Walks the keys in the order JSONObject.names() returns them. Headers are still
			// placed first, because they are inserted at index 0.
			while (j < jsonObject.names().length()) {
				final String key = jsonObject.names().getString(j);
				final String value = jsonObject.get(jsonObject.names().getString(j)).toString();
				// Resolves a drawable by a name built from the operator; for example, operatorName
				// "Xyz" looks up "button_xyz_collapse_border".
				final int collapseButton = G.resources.getIdentifier(
					"button_" + operatorName.toLowerCase() + "_collapse_border", "drawable", getPackageName()
				);
				// Only this one literal key is shown as an expandable guide; every other key
				// becomes a tappable service row.
				if (key.equals("راهنما")) {

					View view = G.layoutInflater.inflate(R.layout.view_services_header, null);
					view.setLayoutParams(new LinearLayout.LayoutParams(
											 LayoutParams.MATCH_PARENT,
											 LayoutParams.WRAP_CONTENT
										 ));

					final LinearLayout guideLayout = (LinearLayout) view.findViewById(R.id.layoutGuide);
					final LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.layoutTitle);
					TextView header = (TextView) view.findViewById(R.id.txtHeader);
					TextView guide = (TextView) view.findViewById(R.id.txtGuide);


					titleLayout.setBackground(G.resources.getDrawable(collapseButton));

					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
													   titleLayout.getLayoutParams();
					// The layout's own bottom margin is remembered so collapsing can restore it,
					// while expanding sets it to zero so the guide sits directly under the title.
					final int bm = params.bottomMargin;


					header.setText(key);
					// The guide text is parsed as HTML, and LinkMovementMethod makes any links in
					// it tappable.
					guide.setText(Html.fromHtml(value));
					guide.setMovementMethod(LinkMovementMethod.getInstance());
					final int expandButton = G.resources.getIdentifier(
						"button_" + operatorName.toLowerCase() + "_expand_border",
								   "drawable", getPackageName());

					titleLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View p) {

								int background = 0;
								// Toggles the guide: when visible it is hidden with the collapse
								// drawable and original margin; otherwise it is shown with the
								// expand drawable and no bottom margin.
								if (guideLayout.getVisibility() == View.VISIBLE) {
									guideLayout.setVisibility(View.GONE);
									background = collapseButton;
									params.setMargins(0, 0, 0, bm);
								} else {
									guideLayout.setVisibility(View.VISIBLE);
									background = expandButton;
									params.setMargins(0, 0, 0, 0);
								}
								titleLayout.setBackground(G.resources.getDrawable(background));
								titleLayout.setLayoutParams(params);

							}
						});
					// Inserted at position 0 so the guide stays above the service rows whatever
					// its position among the keys.
					contentLayout.addView(view, 0);

				} else {
					View v = G.layoutInflater.inflate(R.layout.view_operator_services, null);
					v.setLayoutParams(new LinearLayout.LayoutParams(
											 LayoutParams.MATCH_PARENT,
											 LayoutParams.WRAP_CONTENT
										 ));
					final LinearLayout serviceLayout = (LinearLayout) v.findViewById(R.id.layoutContent);
					final TextView serviceText = (TextView) v.findViewById(R.id.txtServiceKind);
					serviceLayout.setBackground(G.resources.getDrawable(collapseButton));
					serviceText.setText(key);
					// The raw JSON value rides on the row as its tag; the click handler reads it
					// back to decide what the tap does.
					serviceLayout.setTag(value);
					serviceLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View p1) {

								LinearLayout item = (LinearLayout) p1;
								// The label is read from the row's first child, so the layout must
								// keep the label TextView at child index 0.
								String name = ((TextView) item.getChildAt(0)).getText().toString();
								String tag = item.getTag().toString();
								// values that are not dial codes open a screen or a nested list
								if (!tag.startsWith("*") && !tag.startsWith("#")) {
									// Two fixed names open their own activities, passing the
									// operator along. Any other value is treated as a nested JSON
									// object and shown in a dialog.
									if (name.equals("\u062e\u0631\u06cc\u062f \u0628\u0633\u062a\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a")) {
										Intent intent = new Intent(G.topActivity, InternetPackageActivity.class);
										intent.putExtra("operatorName", getOperatorName());
										ServiceDetailsActivity.this.startActivity(intent);
									} else if (name.contains("\u062e\u0631\u06cc\u062f \u0634\u0627\u0631\u0698 \u0648\u0627\u06cc\u0645\u06a9\u0633")) {
										Intent intent = new Intent(G.topActivity, TopUpActivity.class);
										intent.putExtra("activityName", "WiMax");
										intent.putExtra("activityTitle", name);
										intent.putExtra("operatorName", getOperatorName());
										ServiceDetailsActivity.this.startActivity(intent);
									} else {
										buildServicesDialog(key, value);
									}
									// The session flag is cleared only when another activity is
									// opened, not when the nested dialog is shown.
									if (name.equals("\u062e\u0631\u06cc\u062f \u0628\u0633\u062a\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a")
										|| name.contains("\u062e\u0631\u06cc\u062f \u0634\u0627\u0631\u0698 \u0648\u0627\u06cc\u0645\u06a9\u0633")) {
										G.sessionActive = false;
									}
								} else if (!tag.contains("number") && !tag.contains("numbers") && !tag.contains("code")
										   && !tag.contains("pin")) {
									// A tag starting with "*" or "#" that holds none of the
									// placeholder words is a complete code and is dialled as it
									// is.
									if (ContextCompat.checkSelfPermission(G.topActivity, Manifest.permission.CALL_PHONE) !=
										PackageManager.PERMISSION_GRANTED) {
										// Without CALL_PHONE the call is not made; the dialog's
										// button hands the code to PermissionsResultActivity under
										// the "operator" extra.
										DialogBuilder builder = new DialogBuilder(G.topActivity, G.appContext)
											.setDialogType("simpleDialog")
											.setTitle(G.resources.getString(R.string.attention));
										builder.setShowShareButton(false);
										builder.setSimpleContent("", G.resources.getString(R.string.services_permission_description));

										LinearLayout understand = (LinearLayout) G.layoutInflater.inflate(
											R.layout.view_understand, null);

										Button button = (Button) understand.findViewById(R.id.btnUnderstand);
										builder.setExtraView(understand);
										final Dialog dialog = builder.show();

										button.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													dialog.dismiss();
													Intent intent = new Intent(G.appContext, PermissionsResultActivity.class);
													intent.putExtra("service", "operatorsServices");
													intent.putExtra("operator", tag);
													ServiceDetailsActivity.this.startActivity(intent);
												}
											});
										// Returning here stops the ACTION_CALL below from firing
										// without the permission.
										return;
									}

									// "#" is percent-encoded as "%23" in the tel: URI so it is not
									// read as a fragment; for example, "*123#" becomes
									// "tel:*123%23".
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (tag.replace("#", Uri.encode("#")))));
									ServiceDetailsActivity.this.startActivity(intent);
								} else {
									// A dial code that contains placeholders needs user input
									// before it can be dialled.
									buildInputDialog(name, tag);
								}
							}
						});
					contentLayout.addView(v);
				}
				j++;
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			AppLog.logException("",
						 "services details list exception: ",
						 ex,
						 G.debugLogging);
		}
	}

	// Shows a dialog with the nested services of one entry
	private void buildServicesDialog(String title, String servicesJson) {
		// Rows and headers here use the operator's "charge_<operator>_default" colour resource as
		// their background, in place of the collapse drawable.
		try {
			final int colorRes = G.resources.getIdentifier(
				"charge_" + operatorName.toLowerCase() + "_default", "color", getPackageName());

			final DialogBuilder builder = new DialogBuilder(G.topActivity, G.appContext);
			builder.setShowShareButton(false);
			builder.setTitle(title);
			builder.setDialogType("custom");
			builder.setBackgroundColorRes(colorRes);
			final LinearLayout listLayout = new LinearLayout(G.topActivity);
			listLayout.setOrientation(LinearLayout.VERTICAL);
			listLayout.setLayoutParams(new LinearLayout.LayoutParams(
									   LayoutParams.MATCH_PARENT,
									   LayoutParams.WRAP_CONTENT
								   ));

			final JSONObject jsonObject = new JSONObject(servicesJson);
			int i = 0;

			while (i < jsonObject.names().length()) {

				final String key = jsonObject.names().getString(i);
				final String value = jsonObject.get(jsonObject.names().getString(i)).toString();
				// Same guide header as the main list, except that the guide value is shown as
				// plain text, not HTML.
				if (key.equals("راهنما")) {
					final LinearLayout content = (LinearLayout) G.layoutInflater.inflate(
						R.layout.view_services_header, null);
					content.setLayoutParams(new LinearLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT
											));

					final LinearLayout guideLayout = (LinearLayout) content.findViewById(R.id.layoutGuide);
					final LinearLayout titleLayout = (LinearLayout) content.findViewById(R.id.layoutTitle);
					TextView header = (TextView) content.findViewById(R.id.txtHeader);
					TextView guide = (TextView) content.findViewById(R.id.txtGuide);


					titleLayout.setBackground(G.resources.getDrawable(colorRes));

					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
													   titleLayout.getLayoutParams();
					final int bm = params.bottomMargin;


					header.setText(key);
					guide.setText(value);
					final int expand = G.resources.getIdentifier(
						"button_" + operatorName.toLowerCase() + "_expand_border", "drawable", getPackageName());

					titleLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View p) {

								int background = 0;
								if (guideLayout.getVisibility() == View.VISIBLE) {
									guideLayout.setVisibility(View.GONE);
									// The collapsed state returns to the colour background rather
									// than the collapse drawable.
									background = colorRes;
									params.setMargins(0, 0, 0, bm);
								} else {
									guideLayout.setVisibility(View.VISIBLE);
									background = expand;
									params.setMargins(0, 0, 0, 0);
								}
								titleLayout.setBackground(G.resources.getDrawable(background));
								titleLayout.setLayoutParams(params);

							}
						});
					// Index 0 keeps the guide above the nested codes, as in the main list.
					listLayout.addView(content, 0);

				} else {
					final LinearLayout content = (LinearLayout) G.layoutInflater.inflate(
						R.layout.view_operator_services, null);
					content.setLayoutParams(new LinearLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT
											));
					final LinearLayout serviceLayout = (LinearLayout) content.findViewById(R.id.layoutContent);
					final TextView serviceText = (TextView) content.findViewById(R.id.txtServiceKind);
					serviceLayout.setBackground(G.resources.getDrawable(colorRes));
					serviceText.setText(key);
					serviceLayout.setTag(value);
					serviceLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View p1) {
								// Unlike the main list, every nested value is dialled as it is,
								// with no check for placeholders or for a leading "*" or "#".
								String tag = p1.getTag().toString();
								if (ContextCompat.checkSelfPermission(G.topActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

									DialogBuilder builder = new DialogBuilder(G.topActivity, G.appContext)
																.setDialogType("simpleDialog")
																.setTitle(G.resources.getString(R.string.attention));
									builder.setShowShareButton(false);
									builder.setSimpleContent("", G.resources.getString(R.string.services_permission_description));

									LinearLayout understand = (LinearLayout) G.layoutInflater.inflate(R.layout.view_understand, null);

									Button btnUnderstand = (Button) understand.findViewById(R.id.btnUnderstand);

									builder.setExtraView(understand);
									final Dialog dialog = builder.show();

									btnUnderstand.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View p1) {
												dialog.dismiss();
												Intent intent = new Intent(G.appContext, PermissionsResultActivity.class);
												intent.putExtra("service", "operatorsServices");
												intent.putExtra("operator", tag);
												startActivity(intent);
											}
										});
									return;
								}
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (tag.replace("#", Uri.encode("#")))));
								startActivity(intent);
							}
						});
					listLayout.addView(content);
				}
				i++;
			}
			// The view is attached only after all keys are added; a JSON error skips showing the
			// dialog entirely.
			builder.setCustomView(listLayout);

			builder.show();

		} catch (JSONException ex) {
			ex.printStackTrace();
			AppLog.logException("",
						 "services derails content list exception: ",
						 ex,
						 G.debugLogging
					 );
		}
	}



	/**
	 * Opens a dialog with one text field per placeholder in the template. On confirm it checks the
	 * typed values, builds dialCode by replacing the placeholder words in the template, and calls
	 * it.
	 */
	private void buildInputDialog(final String title, final String template) {

		// Rejects a whole inserted chunk if any character is not an ASCII letter or digit;
		// returning null keeps the input unchanged.
		final InputFilter numberFilter = new InputFilter() {

			public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					// Each character is matched against the pattern on its own, so one bad
					// character in a paste drops the entire paste.
					if (!Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890]*").matcher(String.valueOf(src.charAt(i))).matches()) {
						return "";
					}
				}
				return null;
			}
		};
		// Same operator colour lookup as the nested services dialog, used as the dialog
		// background.
		final int colorRes = G.resources.getIdentifier("charge_" + operatorName.toLowerCase() + "_default", "color", getPackageName());

		final DialogBuilder builder = new DialogBuilder(G.topActivity, G.appContext);
		builder.setShowShareButton(false);
		builder.setTitle(title);
		builder.setDialogType("custom");
		builder.setBackgroundColorRes(colorRes);
		// Values typed into an earlier dialog are cleared, so only this dialog's fields are dialled.
		pin = amount = songPin = oldNumber = newNumber = oldSongPin = newSongPin = intendedNumber = "";
		// Must run before the loop below, since it sets the inputHints the loop iterates over and
		// the action the confirm button switches on.
		configureInputs(template);
		final LinearLayout inputsLayout = new LinearLayout(G.topActivity);
		inputsLayout.setOrientation(LinearLayout.VERTICAL);
		inputsLayout.setLayoutParams(new LinearLayout.LayoutParams(
								   LayoutParams.MATCH_PARENT,
								   LayoutParams.WRAP_CONTENT
							   ));



		// The hint string is both the visible label and the EditText's tag, and the watcher uses
		// the tag to know which field it should update.
		for (final String hint :inputHints) {

			final LinearLayout content = (LinearLayout) G.layoutInflater.inflate(
				R.layout.view_insert_dialog, null);
			content.setLayoutParams(new LinearLayout.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT
									));
			final EditText holder = (EditText)content.findViewById(R.id.edtHolder);
			holder.setTag(hint);
			holder.addTextChangedListener(new TextWatcher(){

					@Override
					public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

						// The watcher detaches itself because setText below would otherwise fire
						// onTextChanged again and recurse; it re-attaches at the end.
						holder.removeTextChangedListener(this);
						if (holder.getTag().equals(G.resources.getString(R.string.intended_number)) ||
							holder.getTag().equals(G.resources.getString(R.string.old_number)) ||
							holder.getTag().equals(G.resources.getString(R.string.new_number))) {

							// Phone fields are limited to 11 characters of letters and digits and
							// switched to a numeric keyboard.
							holder.setFilters(new InputFilter[]{numberFilter, new InputFilter.LengthFilter(11)});
							holder.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

							// With 0 or 1 characters, text that is not a number is cleared; for
							// example, a first character "a" fails Integer.parseInt and the field
							// is emptied.
							if (s.length() < 2) {
								try {
									Integer.parseInt(s.toString());
								} catch (NumberFormatException ex) {
									holder.setText("");
								}
							}

						}
						if (holder.getTag().equals(G.resources.getString(R.string.amount_rial))) {

							// The amount is stored in its grouped display form and written back
							// into the field; confirm converts it back to plain digits.
							amount = G.formatNumber(s.toString());
							holder.setText(amount);
						}
						if (holder.getTag().equals(G.resources.getString(R.string.song_pin))) {

							songPin = s.toString();
						}
						if (holder.getTag().equals(G.resources.getString(R.string.new_song_pin))) {

							newSongPin = s.toString();
						}
						if (holder.getTag().equals(G.resources.getString(R.string.old_song_pin))) {

							oldSongPin = s.toString();
						}
						if (holder.getTag().equals(G.resources.getString(R.string.old_number))) {

							oldNumber = s.toString();
						}
						if (holder.getTag().equals(G.resources.getString(R.string.new_number))) {

							newNumber = s.toString();
						}
						if (holder.getTag().equals(G.resources.getString(R.string.intended_number))) {

							intendedNumber = s.toString();
						}
						if (holder.getTag().equals(G.resources.getString(R.string.charge_pin_regex))) {

							pin = s.toString();
						}
						// After setText the cursor would jump to the start, so it is moved back to
						// the end.
						if (holder.length() > 0) {
							holder.setSelection(holder.length());
						}
						holder.addTextChangedListener(this);

					}

					@Override
					public void afterTextChanged(Editable p1) {

					}
			});
			TextView textView = (TextView)content.findViewById(R.id.txtName);
			textView.setText(hint);
			inputsLayout.addView(content);

		}
		builder.setCustomView(inputsLayout);
		final LinearLayout bottomLayout = (LinearLayout)G.layoutInflater.inflate(
			R.layout.view_confirm_insert_dialog, null);
		bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(
										 LayoutParams.MATCH_PARENT,
										 LayoutParams.WRAP_CONTENT
									 ));
		final Button returnButton = (Button) bottomLayout.findViewById(R.id.btnReturn);
		final Button confirmButton = (Button) bottomLayout.findViewById(R.id.btnConfirm);
		builder.setExtraView(bottomLayout);
		// The returned Dialog is kept so both confirm and return can dismiss it.
		final Dialog inputDialog = builder.show();
		confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View p1) {

					String emptyString = G.resources.getString(R.string.please_fill_all_blanks);
					// Each case checks its own fields and either builds dialCode or shows a
					// message and returns without calling.
					switch (action) {
						case "transportCharge":
							if (!getPin().equals("") && !getIntendedNumber().equals("") && !getAmount().equals("")) {
								// Numbers shorter than 11 digits are rejected before
								// G.isValidCellphone checks them against the operator.
								if (getIntendedNumber().length() < 11) {
									Toast.makeText(G.appContext, G.resources.getString(R.string.not_valid_phone), Toast.LENGTH_LONG).show();
									return;
								}
								if (G.isValidCellphone(getIntendedNumber(), getOperatorName().toUpperCase(), true)) {
									// Each placeholder is swapped for the value the user typed (the
									// amount without the grouping the field shows). String.replace
									// changes every occurrence of the word in the template.
									dialCode = template.replace("pins", getPin())
												   .replace("destination numbers", getIntendedNumber())
												   .replace("amount", String.valueOf(G.toLongDigits(getAmount())));
								} else return;

							} else {
								Toast.makeText(G.appContext, emptyString, Toast.LENGTH_LONG).show();
								return;
							}
							break;
						case "changeNumber":
							// Both numbers must be present, at least 11 characters, valid for the
							// operator, and different from each other before the code is built.
							if (!getOldNumber().equals("") && !getNewNumber().equals("")) {
								if (getOldNumber().length() < 11 || getNewNumber().length() < 11) {
									Toast.makeText(G.appContext, G.resources.getString(R.string.not_valid_phone), Toast.LENGTH_LONG).show();
									return;
								}
								// An empty branch means success; a false result from
								// G.isValidCellphone returns without dialling.
								if (G.isValidCellphone(getOldNumber(), getOperatorName().toUpperCase(), true)) {

								} else return;
								if (G.isValidCellphone(getNewNumber(), getOperatorName().toUpperCase(), true)) {

								} else return;
								if (getOldNumber().equals(getNewNumber())) {
									Toast.makeText(G.appContext, G.resources.getString(R.string.same_cellphone), Toast.LENGTH_LONG).show();
									return;
								}

								dialCode = template.replace("old numbers", getOldNumber())
											   .replace("new numbers", getNewNumber());
							} else {
								Toast.makeText(G.appContext, emptyString, Toast.LENGTH_LONG).show();
								return;
							}
							break;
						case "changeWaitingSong":
							// Both song codes are needed and must differ; unlike the number cases,
							// no length or format check is made.
							if (!getOldSongPin().equals("") && !getNewSongPin().equals("")) {
								if (getOldSongPin().equals(getNewSongPin())) {
									Toast.makeText(G.appContext, G.resources.getString(R.string.same_code), Toast.LENGTH_LONG).show();
									return;
								}
								dialCode = template.replace("old song code", getOldSongPin())
											   .replace("new song code", getNewSongPin());
							} else {
								Toast.makeText(G.appContext, emptyString, Toast.LENGTH_LONG).show();
								return;
							}
							break;
						case "insertWaitingSong":
							if (getSongPin().equals("")) {
								Toast.makeText(G.appContext, emptyString, Toast.LENGTH_LONG).show();
								return;
							} else {
								dialCode = template.replace("first song code", getSongPin());
							}
							break;
						case "insertPin":
							if (getPin().equals("")) {
								Toast.makeText(G.appContext, emptyString, Toast.LENGTH_LONG).show();
								return;
							} else {
								// String.replace changes every "pin" in the template, so each
								// occurrence of the word becomes the typed value.
								dialCode = template.replace("pin", getPin());
							}
							break;
						case "insertNumber":
							if (getIntendedNumber().equals("")) {
								Toast.makeText(G.appContext, emptyString, Toast.LENGTH_LONG).show();
								return;
							} else if (getIntendedNumber().length() < 11) {
								Toast.makeText(G.appContext, G.resources.getString(R.string.not_valid_phone), Toast.LENGTH_LONG).show();
								return;
							} else if (G.isValidCellphone(getIntendedNumber(), getOperatorName().toUpperCase(), true)) {
								dialCode = template.replace("number", getIntendedNumber());
							} else return;
							break;
					}
					// No call is attempted when dialCode is empty.
					if (!dialCode.equals("")) {
						if (ContextCompat.checkSelfPermission(G.topActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

							DialogBuilder callPermissionDialog = new DialogBuilder(G.topActivity, G.appContext)
																	 .setDialogType("simpleDialog")
																	 .setTitle(G.resources.getString(R.string.attention));
							callPermissionDialog.setShowShareButton(false);
							callPermissionDialog.setSimpleContent("", G.resources.getString(R.string.call_permission_description));

							LinearLayout understand = (LinearLayout) G.layoutInflater.inflate(R.layout.view_understand, null);

							Button btnUnderstand = (Button) understand.findViewById(R.id.btnUnderstand);

							callPermissionDialog.setExtraView(understand);
							final Dialog dialog = callPermissionDialog.show();
							// The built code is captured in a final local so the button listener
							// passes the value as it was when confirm was tapped.
							final String phone = dialCode;
							btnUnderstand.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View p1) {
										// Both the input dialog and the permission dialog close
										// before the permission screen opens.
										inputDialog.dismiss();
										dialog.dismiss();
										Intent intent = new Intent(
											G.appContext, PermissionsResultActivity.class);
										intent.putExtra("service", "operatorsServices");
										intent.putExtra("operator", phone);
										startActivity(intent);
									}
								});
							return;
						} else {
							Intent intent = new Intent(Intent.ACTION_CALL,
													   Uri.parse("tel:" + (dialCode.replace("#", Uri.encode("#")))));
							startActivity(intent);
							// The input dialog closes only after the call intent is started; a
							// failed validation leaves it open for correction.
							inputDialog.dismiss();
						}
					}

				}
			});
		returnButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View p1) {
					// Closes without dialling; values typed so far remain in the fields until the
					// next dialog resets them.
					inputDialog.dismiss();
				}
			});
	}



	// Chooses the input fields and the action from the placeholders in the code template
	private void configureInputs(String s) {
		// The checks run in order, and the first match wins. "new song code" is tested before
		// "first song code", "amount" before the number words, and "old numbers" before "number",
		// which it also contains. A template with both "pins" and "amount" is therefore a
		// transportCharge with three fields.
		if (s.contains("new song code")) {
			inputHints = new String[]{G.resources.getString(R.string.new_song_pin),
				G.resources.getString(R.string.old_song_pin)};
			action = "changeWaitingSong";
		} else if (s.contains("first song code")) {
			inputHints = new String[]{G.resources.getString(R.string.song_pin)};
			action = "insertWaitingSong";
		} else if (s.contains("amount")) {
			inputHints = new String[]{G.resources.getString(R.string.charge_pin_regex),
				G.resources.getString(R.string.amount_rial),
				G.resources.getString(R.string.intended_number)};
			action = "transportCharge";
		} else if (s.contains("old numbers")) {
			inputHints = new String[]{G.resources.getString(R.string.old_number),
				G.resources.getString(R.string.new_number)};
			action = "changeNumber";
		} else if (s.contains("number")) {
			inputHints = new String[]{G.resources.getString(R.string.intended_number)};
			action = "insertNumber";
		} else if (s.contains("pin")) {
			inputHints = new String[]{G.resources.getString(R.string.charge_pin_regex)};
			action = "insertPin";

		}
	}
	/**
	 * Plain getters for the fields the text watchers fill; the confirm handler reads all values
	 * through them.
	 */
	private String getAmount() {
		return amount;
	}

	private String getIntendedNumber() {
		return intendedNumber;
	}

	private String getNewNumber() {
		return newNumber;
	}

	private String getOldNumber() {
		return oldNumber;
	}

	private String getOperatorName() {
		return operatorName;
	}

	private String getPin() {
		return pin;
	}

	private String getSongPin() {
		return songPin;
	}

	private String getNewSongPin() {
		return newSongPin;
	}

	private String getOldSongPin() {
		return oldSongPin;
	}
}
