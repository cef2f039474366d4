/*
 * Shows the options of one product picked on ProductActivity and lets the user obtain it. onCreate
 * reads the chosen product's values JSON, and loadProductValues fills three parallel lists (ids,
 * names, prices) from it. loadProductValues then checks only the first option's price: a zero
 * price adds a button that requests a download URL, and any other price adds a payment form built
 * on requestParams. The spinner, filled from the names list, later updates productId,
 * requestParams and the shown amount for the picked position, so both actions use the current
 * selection.
 */
package com.brineno.app.charge.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.brineno.app.charge.G;
import com.brineno.app.charge.customview.ChrButton;
import com.brineno.app.charge.customview.ChrSpinner;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.HttpRequestBuilder;
import network.RequestCallback;

import app.base.PurchaseActivity;
import ir.farasan.app.R;
import app.dortaro.AppLog;
import widget.PaymentHelperLayout;

public class ProductDetailsActivity extends PurchaseActivity {

    private LinearLayout packageDetailsLayout, mainLayout;
    private TextView amountText;
    private ScrollView scrollView;
    /**
     * Filled together in loadProductValues, so index n in each list describes the same option; the
     * spinner's position indexes all three.
     */
    private ArrayList<String> productIds, productNames, productPrices;
    private String productId = "", productKey = "", productName = "", productKind = "", productValuesJson = "";
    /**
     * Filled by showPaymentForm and updated by the spinner listener with the selected productId.
     */
    private ContentValues requestParams = new ContentValues();

    /**
     * Adds a full-width button, 50 dp high, that posts webserviceId and the current productId to
     * the product-URL service. On success it opens the returned downloadUrl in a viewer and sets
     * G.sessionActive. A non-cancelable wait dialog blocks the screen until the request reports
     * success or failure.
     */
    private void showGetProductButton() {
        ChrButton buyButton = new ChrButton(this);
        buyButton.setText(getString(R.string.get) + " " + productName);
        buyButton.setTextColor(G.resources.getColor(R.color.white));
        buyButton.setBackground(G.resources.getDrawable(R.drawable.button_green));
        buyButton.setTextSize(19);
        buyButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(50)));
        mainLayout.addView(buyButton);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Vibrator) G.appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);

                // Built on G.topActivity and dismissed in both onFailure and onSuccess, since the
                // user cannot close it.
                final Dialog waitDialog = new Dialog(G.topActivity, R.style.BrineNoTranslucent);
                waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                waitDialog.setCancelable(false);
                waitDialog.setCanceledOnTouchOutside(false);
                waitDialog.setContentView(R.layout.dialog_wait);
                waitDialog.show();


                HashMap<String, String> requestData = new HashMap<>();
                requestData.put("webserviceId", G.resources.getString(R.string.WebserviceID));
                requestData.put("productId", productId);
                // productId is read at click time, so a spinner change made after the button was
                // added is sent.
                new HttpRequestBuilder()
                        .setContext(G.appContext)
                        .setUrl(G.getUrlScheme() + "://api.example/services/v3/EasyCharge/getProductUrl")
                        .setMethod(Request.Method.POST)
                        .setRequestType((byte) 1)
                        .setParams(requestData)
                        .setTimeout(30)
                        .send(new RequestCallback() {
                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onFailure(int statusCode, String message) {
                                waitDialog.dismiss();
                                AppLog.logMessage("", "download product apk failure: " + message,
                                        G.debugLogging);
                                Toast.makeText(G.topActivity,
                                        G.resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess(JSONObject jsonObject, String responseContent) {
                                waitDialog.dismiss();

                                // An empty response only dismisses the dialog, with no message to
                                // the user.
                                if (!responseContent.equals("")) {
                                    AppLog.logMessage("", "download product apk response: " + responseContent,
                                            G.debugLogging);

                                    try {
                                        // The body is parsed from responseContent; the jsonObject
                                        // argument is not used.
                                        JSONObject response = new JSONObject(responseContent);
                                        String status = response.getString("status");

                                        // Only the exact string "Success" opens the URL; any other
                                        // status shows the server's errorMessage text.
                                        if (status.equals("Success")) {
                                            String downloadUrl = response.getString("downloadUrl");
                                            Uri productUri = Uri.parse(downloadUrl);
                                            Intent productIntent = new Intent(Intent.ACTION_VIEW, productUri);
                                            startActivity(productIntent);

                                            SharedPreferences.Editor editor = G.appContext
                                                    .getSharedPreferences("user_identifier_variable", MODE_PRIVATE).edit();
                                            editor.putInt("wait_time", 1200000);
                                            editor.apply();

                                            G.sessionActive = true;
                                        } else {
                                            String errorMessage = response.getString("errorMessage");
                                            AppLog.logMessage("", "download product apk error: " + errorMessage,
                                                    G.debugLogging);
                                            Toast.makeText(G.topActivity, errorMessage, Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        AppLog.logException("", "download product apk exception: ", e, G.debugLogging);
                                        Toast.makeText(G.topActivity,
                                                G.resources.getString(R.string.app_error), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * Fills requestParams with the selected productId and contact fields from G.userInfoPrefs,
     * then adds the purchase button and the helper view for this product key. Missing preferences
     * become empty strings.
     */
    private void showPaymentForm() {
        scrollView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

        requestParams.put("productId", productId);
        requestParams.put("email", G.userInfoPrefs.getString("email", ""));
        requestParams.put("cellphone", G.userInfoPrefs.getString("phone", ""));
        // Both cellphone and operatingCellphone take the same stored "phone" value.
        requestParams.put("operatingCellphone", G.userInfoPrefs.getString("phone", ""));

        PaymentHelperLayout pgHelper = new PaymentHelperLayout(this);
        pgHelper.addPurchaseButton(this, getString(R.string.buy) + " " + productName, "pin", requestParams);
        mainLayout.addView(pgHelper);

        packageDetailsLayout.addView(pgHelper.createBuyProductHelper(productKey.toLowerCase()));
    }

    /**
     * Parses productValuesJson, an array of objects with id, name and price, into the parallel
     * lists and picks the first entry as the default productId. An empty string skips everything,
     * leaving no action button. The free-or-paid choice is made once, from the first entry only.
     */
    private void loadProductValues() {
        if (!productValuesJson.equals("")) {
            try {
                JSONArray productValues = new JSONArray(productValuesJson);

                for (int i = 0; i < productValues.length(); i++) {
                    JSONObject value = productValues.getJSONObject(i);

                    String id = value.getString("id");
                    String name = value.getString("name");
                    String price = value.getString("price");

                    productIds.add(id);
                    productNames.add(name);
                    productPrices.add(price);
                }

                // The lists must already hold at least one entry here; onCreate creates them
                // before this call.
                productId = productIds.get(0);

                JSONObject value = productValues.getJSONObject(0);
                String price = value.getString("price");

                // Zero is accepted both as an ASCII "0" and as the Extended Arabic-Indic digit
                // zero.
                if (price.equals("0") || price.equals("۰")) {
                    showGetProductButton();
                } else {
                    //Correct the amount format
                    amountText.setText(G.formatNumber(price));
                    showPaymentForm();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.logException("", "product values exception: ", e, G.debugLogging);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        G.sessionActive = false;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        setupActionBar();

        // Without extras every string keeps its "" default, so loadProductValues adds nothing.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            productName = bundle.getString("name");
            productValuesJson = bundle.getString("value");
            productKey = bundle.getString("productKey");
            productKind = bundle.getString("productKind");
        }

        logoText.setText(productKind);
        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);

        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Vibrator) G.appContext.getSystemService(VIBRATOR_SERVICE)).vibrate(30);
                G.sessionActive = false;
                finish();
            }
        });

        // Created before loadProductValues runs, because that method appends to all three lists.
        productIds = new ArrayList<>();
        productNames = new ArrayList<>();
        productPrices = new ArrayList<>();

        mainLayout = findViewById(R.id.layoutMain);
        packageDetailsLayout = findViewById(R.id.layoutPackageDetails);
        amountText = findViewById(R.id.txtAmount);
        scrollView = findViewById(R.id.scrollView);

        loadProductValues();

        ChrSpinner spinner = findViewById(R.id.chrSpinner);
        spinner.setChrData(productNames);
        spinner.buildLayout();
        spinner.setOnChrItemClickListener(new ChrSpinner.OnChrItemClickListener() {
            @Override
            public void onItemClick(String text, String value, int position, int identity) {
                // Groups the price digits with commas, e.g. "150000" becomes "150,000";
                // Integer.parseInt throws on prices that are not whole numbers.
                DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
                String amount = decimalFormat.format(Integer.parseInt(productPrices.get(position)));

                amountText.setText(amount);
                productId = productIds.get(position);
                requestParams.put("productId", productId);
            }
        });
    }
}
