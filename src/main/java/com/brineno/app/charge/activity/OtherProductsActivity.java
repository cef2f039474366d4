/*
 * Shows the "other products" entries from the shared G.products array as rows with a remotely
 * loaded image. A film entry opens MovieActivity, and every other entry opens ProductActivity with
 * its values as JSON text. When G.products is null, the screen shows either a no-internet panel or
 * a connection-error panel. Each panel has a retry button that reinitialises products and reloads
 * after a fixed delay. onCreate sets up the header and binds the views, then either shows the
 * offline panel or loads directly.
 */
package com.brineno.app.charge.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.base.PurchaseActivity;
import app.data.AppHelper;
import app.dortaro.AppLog;

import com.bumptech.glide.Glide;
import com.brineno.app.charge.G;

import ir.farasan.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherProductsActivity extends PurchaseActivity {
    private LinearLayout rootLayout;
    private ScrollView productsScroll;
    private LinearLayout noProductLayout;
    private LinearLayout pleaseWaitLayout;
    private LinearLayout connectionErrorLayout;
    private LinearLayout noInternetLayout;
    /**
     * Starts true and is set to false once a product row is added. Nothing in this class sets it
     * back, so a later reload keeps the false value.
     */
    private boolean isEmpty = true;
    private TextView needInternetText;
    private Button tryAgainButton;
    private Button retryButton;

    /**
     * Adds a row for each entry of G.products whose isOtherProduct is true and whose values array
     * is non-empty. When G.products is null, the network state decides which error panel appears.
     */
    private void loadProducts() {
        try {
            if (G.products != null) {
                for (int i = 0; i < G.products.length(); i++) {
                    JSONObject productValues = G.products.getJSONObject(i);
                    if (productValues.getBoolean("isOtherProduct")) {
                        JSONArray productsArray = productValues.getJSONArray("values");
                        if (productsArray.length() > 0) {
                            final String productKey = productValues.getString("key");
                            // When the IsMarketVersion string resource equals "True", only the
                            // entry keyed film is shown and every other key is skipped.
                            boolean isMarketVersion = getResources().getString(R.string.IsMarketVersion).equals("True");
                            if (isMarketVersion && !productKey.equals("film")) {
                                continue;
                            }
                            isEmpty = false;

                            // name, imageId and imageUrl are read with getString, which throws
                            // JSONException for a missing key. The catch below then logs the
                            // error, and no further rows are added.
                            final String productName = productValues.getString("name");
                            productValues.getString("imageId");
                            String imageUrl = productValues.getString("imageUrl");

                            LinearLayout productItem = (LinearLayout) G.layoutInflater.inflate(R.layout.view_other_product, null);
                            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            productItem.setLayoutParams(itemParams);

                            TextView txtProduct = (TextView) productItem.findViewById(R.id.txtProduct);
                            ImageView imgProduct = (ImageView) productItem.findViewById(R.id.imgProduct);
                            RelativeLayout rlProduct = (RelativeLayout) productItem.findViewById(R.id.rlProduct);

                            // Glide loads the image URL into the row and shows the
                            // ic_other_products drawable until the image arrives.
                            Glide.with(this)
                                    .load(imageUrl)
                                    .placeholder(R.drawable.ic_other_products)
                                    .into(imgProduct);

                            txtProduct.setText(productName);
                            // The film entry opens MovieActivity directly, with no vibration and
                            // without changing the session flag.
                            if (productKey.equals("film")) {
                                rlProduct.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent movieIntent = new Intent(OtherProductsActivity.this, MovieActivity.class);
                                        startActivity(movieIntent);
                                    }
                                });
                            } else {
                                // The whole values array is stored on the row as a JSON string. It
                                // is sent on as the product extra, together with the entry's name
                                // and key.
                                String productData = productsArray.toString();
                                rlProduct.setTag(productData);
                                rlProduct.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Vibrator buttonVibrator = (Vibrator) G.appContext.getSystemService(Context.VIBRATOR_SERVICE);
                                        buttonVibrator.vibrate(30);
                                        String productData = view.getTag().toString();
                                        Intent productActivityIntent = new Intent(OtherProductsActivity.this, ProductActivity.class);
                                        productActivityIntent.putExtra("name", productName);
                                        productActivityIntent.putExtra("productKey", productKey);
                                        productActivityIntent.putExtra("product", productData);
                                        startActivity(productActivityIntent);
                                        G.sessionActive = false;
                                    }
                                });
                            }
                            rootLayout.addView(productItem);
                        }
                    }
                }
                // The no-product panel replaces the scroll view only when no row was added. A
                // non-empty list leaves the panels as they are.
                if (isEmpty) {
                    productsScroll.setVisibility(View.GONE);
                    noProductLayout.setVisibility(View.VISIBLE);
                    connectionErrorLayout.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.GONE);
                }
            } else if (!G.isNetworkAvailable()) {
                productsScroll.setVisibility(View.GONE);
                connectionErrorLayout.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.VISIBLE);
                needInternetText.setText(getResources().getString(R.string.need_internet_access_other_products));
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry does nothing while the network is still down. Otherwise it starts
                        // G.initializeProducts, shows the wait panel, and reloads after a fixed
                        // 2000 ms on G.mHandler. If G.products is still null at that point,
                        // loadProducts shows one of the panels again.
                        if (G.isNetworkAvailable()) {
                            G.initializeProducts();
                            pleaseWaitLayout.setVisibility(View.VISIBLE);
                            connectionErrorLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.GONE);
                            G.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pleaseWaitLayout.setVisibility(View.GONE);
                                    productsScroll.setVisibility(View.VISIBLE);
                                    loadProducts();
                                }
                            }, 2000);
                        }
                    }
                });
            } else {
                // No products while the network is up is treated as a connection error. The
                // tryAgain button runs the same delayed reload sequence.
                productsScroll.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.GONE);
                connectionErrorLayout.setVisibility(View.VISIBLE);
                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (G.isNetworkAvailable()) {
                            G.initializeProducts();
                            pleaseWaitLayout.setVisibility(View.VISIBLE);
                            connectionErrorLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.GONE);
                            G.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pleaseWaitLayout.setVisibility(View.GONE);
                                    productsScroll.setVisibility(View.VISIBLE);
                                    loadProducts();
                                }
                            }, 2000);
                        }
                    }
                });
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            AppLog.logException("", "other products exception: ", ex, G.debugLogging);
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
        setContentView(R.layout.activity_other_products);
        PurchaseActivity.setupActionBar();
        closeApp();
        AppHelper.showNewsDialog(G.appContext, this, getIntent());
        SharedPreferences disableSharedPreferences = G.appContext.getSharedPreferences("disable_preferences", Context.MODE_PRIVATE);
        // When the stored disable flag is set, the exit dialog shows the stored message, and setup
        // continues after it.
        if (disableSharedPreferences.getBoolean("disable", false)) {
            showExitDialog(disableSharedPreferences.getString("error_message", ""));
        }
        logoText.setText(G.appContext.getString(R.string.other_products));
        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator buttonVibrator = (Vibrator) G.appContext.getSystemService(Context.VIBRATOR_SERVICE);
                buttonVibrator.vibrate(30);
                G.sessionActive = false;
                finish();
            }
        });
        // These fields must be set before loadProducts or any retry handler runs, since all of
        // them change these panels.
        rootLayout = (LinearLayout) findViewById(R.id.layRoot);
        noProductLayout = (LinearLayout) findViewById(R.id.layoutNoProduct);
        pleaseWaitLayout = (LinearLayout) findViewById(R.id.layoutPleaseWait);
        connectionErrorLayout = (LinearLayout) findViewById(R.id.layoutConnectionError);
        noInternetLayout = (LinearLayout) findViewById(R.id.layoutNoInternetAccess);
        tryAgainButton = (Button) findViewById(R.id.tryAgain);
        retryButton = (Button) findViewById(R.id.btnTryAgain);
        needInternetText = (TextView) findViewById(R.id.txtNeedInternetAccess);
        productsScroll = (ScrollView) findViewById(R.id.scrollProducts);
        // Offline at start, this shows the same no-internet panel and retry as loadProducts,
        // without calling it. The connection-error panel is wired only from loadProducts.
        if (!G.isNetworkAvailable()) {
            productsScroll.setVisibility(View.GONE);
            connectionErrorLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            needInternetText.setText(getResources().getString(R.string.need_internet_access_other_products));
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (G.isNetworkAvailable()) {
                        G.initializeProducts();
                        pleaseWaitLayout.setVisibility(View.VISIBLE);
                        connectionErrorLayout.setVisibility(View.GONE);
                        noInternetLayout.setVisibility(View.GONE);
                        G.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pleaseWaitLayout.setVisibility(View.GONE);
                                productsScroll.setVisibility(View.VISIBLE);
                                loadProducts();
                            }
                        }, 2000);
                    }
                }
            });
        } else {
            loadProducts();
        }
    }
}
