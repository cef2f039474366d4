/*
 * Shows the about screen with the app name, the installed version and the about text, and opens
 * the app's site in a browser on tap. Each way of leaving the screen finishes the activity and
 * clears G.sessionActive.
 */
package com.brineno.app.charge.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;

import app.data.AppHelper;

import com.brineno.app.charge.G;
import com.brineno.app.charge.customview.ChrTextView;

import app.base.PurchaseActivity;

import ir.farasan.app.R;

public class AboutUsActivity extends PurchaseActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        G.sessionActive = false;
    }

    //Activity create method.. ...
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_about);
        closeApp();
        setupActionBar();

        AppHelper.showNewsDialog(G.appContext, this, getIntent());
        logoText.setText(G.appContext.getString(R.string.aboutUs));
        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Vibrator) G.appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
                finish();
                G.sessionActive = false;
            }
        });

        //Some string for text setup and show
        String currentVersion = "";
        ChrTextView txtAboutUsLink = (ChrTextView) findViewById(R.id.txtAboutUsLink);
        ChrTextView txtAboutVersion = (ChrTextView) findViewById(R.id.txtAboutVersion);
        ChrTextView txtAboutUsText = (ChrTextView) findViewById(R.id.txtAboutUsText);

        findViewById(R.id.lnrGoToSite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(G.appUrl)));
            }
        });

        //Get current application version and set it to textView..
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Set application three line text to it's textView...
        txtAboutUsLink.setText(G.appName);
        txtAboutVersion.setText(getString(R.string.version) + "  " + currentVersion);
        // The about text is stored as HTML, so it is parsed into styled text rather than shown as
        // raw markup.
        txtAboutUsText.setText(Html.fromHtml(G.aboutUs));
    }
}
