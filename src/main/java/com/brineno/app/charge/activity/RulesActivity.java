/*
 * Shows the rules text, rendered from HTML, under a title bar whose logo closes the screen. The
 * text comes from the rules_text preference or, when that is empty, from the privacyPolicyContent
 * field of the bundled initialization asset.
 */
package com.brineno.app.charge.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.data.AppHelper;

import com.brineno.app.charge.G;
import com.brineno.app.charge.customview.ChrTextView;

import ir.farasan.app.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.PurchaseActivity;

public class RulesActivity extends PurchaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
        PurchaseActivity.setupActionBar();
        closeApp();

        AppHelper.showNewsDialog(G.appContext, this, getIntent());

        logoText.setText(G.appContext.getString(R.string.rules));
        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);

        // A tap on the logo vibrates for 30 ms, finishes the screen and clears sessionActive.
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Vibrator) G.appContext.getSystemService(G.appContext.VIBRATOR_SERVICE)).vibrate(30);
                finish();
                G.sessionActive = false;
            }
        });

        SharedPreferences preferences = getSharedPreferences("rules_preferences", MODE_PRIVATE);
        TextView rulesTextView = (ChrTextView) findViewById(R.id.txtRules);

        String rulesText = preferences.getString("rules_text", "");
        // If parsing the asset throws a JSONException, rulesText stays empty and the view shows
        // nothing.
        if (rulesText.equals("")) {
            try {
                String jsonData = G.readAssetText("assumptions/applicationInitializeDataNew.json");
                JSONObject jsonObject = new JSONObject(jsonData);
                rulesText = jsonObject.getString("privacyPolicyContent");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        // Html.fromHtml turns the stored markup into styled text for the view.
        rulesTextView.setText(Html.fromHtml(rulesText));
    }
}
