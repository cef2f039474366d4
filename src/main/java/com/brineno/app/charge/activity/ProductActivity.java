/*
 * Shows the products passed in the "product" intent extra as a two-column grid of image tiles and
 * opens ProductDetailsActivity for the tapped one. onCreate parses the extra into products, then
 * calls loadProducts directly if the network is up; otherwise it calls loadProducts from the
 * no-internet retry button. loadProducts builds the rows. When products is null it hands off to
 * retryLoading, which calls G.initializeProducts and schedules another loadProducts on G.mHandler.
 * The first time this happens automatically; after that it waits for the connection-error button.
 * Leaving through the back key or the logo sets G.sessionActive to false before finishing.
 */
package com.brineno.app.charge.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.brineno.app.charge.G;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.PurchaseActivity;
import ir.farasan.app.R;
import app.dortaro.AppLog;

public class ProductActivity extends PurchaseActivity {

    /**
     * Parsed from the "product" extra in onCreate; stays null when the extra is missing or not a
     * JSON array, which sends loadProducts to retryLoading.
     */
    private JSONArray products;
    private String productJson, productName, productKey;
    private LinearLayout productsLayout, pleaseWaitLayout, connectionErrorLayout, noInternetLayout;
    private ScrollView productsScroll;
    private Button tryAgainButton;
    /**
     * hasProducts is reset on every loadProducts pass; firstLoad makes only the first retryLoading
     * call reload without user action.
     */
    private boolean hasProducts = false, firstLoad = true;

    /**
     * Hides the grid and shows the connection-error layout, then either reloads after 2000 ms
     * (first call) or arms the try-again button to do that reload. The reload path ends in
     * loadProducts, which hides the error layout again and can call back here if products is still
     * null.
     */
    private void retryLoading() {
        productsScroll.setVisibility(View.GONE);
        connectionErrorLayout.setVisibility(View.VISIBLE);
        if (!firstLoad) {
            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    G.initializeProducts();
                    connectionErrorLayout.setVisibility(View.GONE);
                    pleaseWaitLayout.setVisibility(View.VISIBLE);

                    G.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            productsScroll.setVisibility(View.VISIBLE);
                            pleaseWaitLayout.setVisibility(View.GONE);
                            loadProducts();
                        }
                    }, 2000L);
                }
            });
        } else {
            // The 2-second delay gives G.initializeProducts time to run before loadProducts reads
            // products again.
            G.initializeProducts();
            G.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    productsScroll.setVisibility(View.VISIBLE);
                    pleaseWaitLayout.setVisibility(View.GONE);
                    loadProducts();
                }
            }, 2000L);

            // Cleared after the first automatic retry, so a second null result waits for the
            // button instead of looping every 2 seconds.
            firstLoad = false;
        }
    }

    /**
     * Clears the shared session flag after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        G.sessionActive = false;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partner_content);

        setupActionBar();

        // show the exit dialog when the app has been disabled
        SharedPreferences disablePrefs = G.appContext.getSharedPreferences("disable_preferences", Context.MODE_PRIVATE);
        // The exit dialog is shown but setup continues below, so the product grid is still built
        // behind it.
        if (disablePrefs.getBoolean("disable", false)) {
            showExitDialog(disablePrefs.getString("error_message", ""));
        }

        Bundle serviceBundle = getIntent().getExtras();
        if (serviceBundle != null) {
            productJson = serviceBundle.getString("product");
            productName = serviceBundle.getString("name");
            productKey = serviceBundle.getString("productKey");

            // A parse error is only logged; products remains null.
            try {
                products = new JSONArray(productJson);
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.logException("", "product object exception: ", e, G.debugLogging);
            }
        }

        logoText.setText(productName);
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

        productsLayout = (LinearLayout) findViewById(R.id.layProducts);
        noInternetLayout = (LinearLayout) findViewById(R.id.layoutNoInternetAccess);
        productsScroll = (ScrollView) findViewById(R.id.scrollProducts);
        // A local variable, separate from the tryAgainButton field that loadProducts looks up
        // under a different id, used only by the no-internet layout.
        Button tryAgainButton = (Button) findViewById(R.id.btnTryAgain);

        if (!G.isNetworkAvailable()) {
            productsScroll.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);

            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the network is still down the tap does nothing, leaving the no-internet
                    // layout visible.
                    if (G.isNetworkAvailable()) {
                        loadProducts();

                        if (products != null) {
                            productsScroll.setVisibility(View.VISIBLE);
                        }

                        noInternetLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            loadProducts();
        }
    }

    /**
     * Adds one tile for each product whose "values" array is non-empty, two tiles per inflated
     * row, each opening the details screen with that product's values. Empty or skipped products
     * leave no gap, because the tile index i advances only for shown ones. For example, with value
     * counts [2, 0, 3], items 0 and 2 become the two cells of the first row.
     */
    public void loadProducts() {
        pleaseWaitLayout = (LinearLayout) findViewById(R.id.layoutPleaseWait);
        connectionErrorLayout = (LinearLayout) findViewById(R.id.layoutConnectionError);
        LinearLayout noProductLayout = (LinearLayout) findViewById(R.id.layoutNoProduct);
        productsScroll = (ScrollView) findViewById(R.id.scrollProducts);
        tryAgainButton = (Button) findViewById(R.id.tryAgain);

        noProductLayout.setVisibility(View.GONE);
        connectionErrorLayout.setVisibility(View.GONE);
        productsScroll.setVisibility(View.VISIBLE);

        // Set to true as soon as one product has values; still false after the loop means nothing
        // to show.
        hasProducts = false;

        try {
            if (products != null) {
                LinearLayout product = null, lay1 = null, lay2 = null;
                ImageView img1 = null, img2 = null;
                int i = 0;

                // Holds the values array of each shown tile, in tile order, so a tile's tag
                // indexes straight into it.
                final ArrayList<JSONArray> boughtProducts = new ArrayList<>();

                for (int itr = 0; itr < products.length(); itr++) {
                    // Snapshot of i before it is incremented below, giving this tile its position
                    // in boughtProducts.
                    final int cnt = i;

                    // On even tile positions a fresh row is inflated. If that product is then
                    // skipped, i stays even and the next item inflates a replacement, so the
                    // unused row is never added.
                    if (i % 2 == 0) {
                        product = (LinearLayout) G.layoutInflater.inflate(R.layout.view_product, null);
                        product.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        lay1 = (LinearLayout) product.findViewById(R.id.layFirst);
                        lay2 = (LinearLayout) product.findViewById(R.id.laySecond);

                        img1 = (ImageView) product.findViewById(R.id.img1);
                        img2 = (ImageView) product.findViewById(R.id.img2);
                    }

                    final LinearLayout row = product;
                    final LinearLayout firstCell = lay1;
                    final LinearLayout secondCell = lay2;
                    // After the row is first laid out, both cells are resized to a square whose
                    // side is the first cell's measured width. The listener removes itself so this
                    // runs once per registration.
                    row.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            row.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            int width = firstCell.getWidth();
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, width);
                            firstCell.setLayoutParams(param);
                            secondCell.setLayoutParams(param);
                        }
                    });

                    JSONObject productObject = products.getJSONObject(itr);
                    JSONArray productValues = productObject.getJSONArray("values");

                    if (productValues.length() > 0) {
                        hasProducts = true;

                        // These reads keep no value, but getString throws JSONException when "key"
                        // or "imageId" is absent, which ends the whole loop through the catch
                        // below.
                        productObject.getString("key");
                        final String name = productObject.getString("name");
                        productObject.getString("imageId");
                        final String imageUrl = productObject.getString("imageUrl");

                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tag is the cnt set on the tapped cell, e.g. 1 for the second
                                // shown tile, selecting boughtProducts.get(1).
                                int position = (int) view.getTag();

                                ((Vibrator) G.appContext.getSystemService(VIBRATOR_SERVICE)).vibrate(30);

                                Intent intent = new Intent(getBaseContext(), ProductDetailsActivity.class);
                                intent.putExtra("productKind", name);
                                intent.putExtra("name", productName);
                                intent.putExtra("productKey", productKey);
                                intent.putExtra("value", boughtProducts.get(position).toString());
                                startActivity(intent);

                                G.sessionActive = false;
                            }
                        };

                        // The row is added to the layout when its first cell is filled. An odd
                        // final tile count leaves the second cell of the last row unfilled.
                        if (i % 2 == 0) {
                            productsLayout.addView(product);

                            Glide.with(ProductActivity.this)
                                    .load(imageUrl)
                                    .placeholder(R.drawable.ic_other_products)
                                    .into(img1);

                            lay1.setTag(cnt);
                            lay1.setOnClickListener(listener);
                        } else {
                            Glide.with(ProductActivity.this)
                                    .load(imageUrl)
                                    .placeholder(R.drawable.ic_other_products)
                                    .into(img2);

                            lay2.setTag(cnt);
                            lay2.setOnClickListener(listener);
                        }

                        // Appended after the tag was set to cnt, keeping index and tag in step.
                        boughtProducts.add(productValues);
                        i++;
                    }
                }

                // Swaps the grid for the no-product layout when every entry had an empty values
                // array.
                if (!hasProducts) {
                    productsScroll.setVisibility(View.GONE);
                    noProductLayout.setVisibility(View.VISIBLE);
                }
            } else {
                retryLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logException("", "initialize product exception: ", e, G.debugLogging);
        }
    }
}
