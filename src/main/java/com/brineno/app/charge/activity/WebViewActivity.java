/*
 * Opens a web page under the app's action bar titled as the car fine inquiry, showing a waiting
 * layout until a page finishes loading. The logo vibrates, closes the screen and clears
 * G.sessionActive.
 */
package com.brineno.app.charge.activity;

import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.data.AppHelper;

import com.brineno.app.charge.G;

import app.base.PurchaseActivity;

import ir.farasan.app.R;

/**
 * Shows a page in a WebView with JavaScript on. The "url" extra is used when given, otherwise a
 * fixed portal address.
 */
public class WebViewActivity extends PurchaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setupActionBar();
        closeApp();
        AppHelper.showNewsDialog(G.appContext, this, getIntent());
        logoText.setText(G.appContext.getString(R.string.car_fine_inquiry));
        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        String urlString;
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrator vibe = (Vibrator) G.appContext.getSystemService(VIBRATOR_SERVICE);
                vibe.vibrate(30);
                finish();
                G.sessionActive = false;
            }
        });
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Extras without "url" (a news push's) open the portal address as well.
            urlString = bundle.getString("url", "https://portal.example");
        } else {
            urlString = "https://portal.example";
        }
        // Declared final so the WebViewClient callback below can hide it.
        final LinearLayout waitingLayout = (LinearLayout) findViewById(R.id.lay_waiting);
        WebView wbv = (WebView) findViewById(R.id.wbvUrl);
        wbv.loadUrl(urlString);
        wbv.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView. onPageFinished can
        // run for each page loaded, and hiding the waiting layout again has no further effect.
        wbv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                waitingLayout.setVisibility(View.GONE);
            }
        });
    }
}
