/*
 * Lets the user pick one of three operators and opens OperatorsServicesActivity for the chosen
 * one. onCreate finds each operator button by resource name, sizes it as a square of about half
 * the screen width, and routes its clicks and the logo's clicks to onClick. onClick either closes
 * the screen or derives the operator key from the button's resource name.
 */
package com.brineno.app.charge.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.base.PurchaseActivity;
import app.data.AppHelper;

import com.brineno.app.charge.G;

import ir.farasan.app.R;

public class OperatorsActivity extends PurchaseActivity implements View.OnClickListener {

    /**
     * The key comes from the view's resource entry name: btnMtn becomes Mtn, then mtn. Renaming a
     * button id changes the key that is sent on.
     */
    private void onOperatorSelected(View button) {
        String buttonText = getResources().getResourceEntryName(button.getId());
        String operatorName = buttonText.replace("btn", "").toLowerCase();
        Intent operatorsServicesIntent = new Intent(getBaseContext(), OperatorsServicesActivity.class);
        operatorsServicesIntent.putExtra("operatorName", operatorName.toLowerCase());
        startActivity(operatorsServicesIntent);
        G.sessionActive = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        G.sessionActive = false;
        finish();
    }

    @Override
    public void onClick(View button) {
        Vibrator buttonVibrator = (Vibrator) G.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        buttonVibrator.vibrate(30);
        int buttonId = button.getId();
        // The logo shares this listener, so its id is checked first. Every other click is treated
        // as an operator button.
        if (buttonId == R.id.actionbarLogo) {
            G.sessionActive = false;
            finish();
        } else {
            this.onOperatorSelected(button);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operators);
        PurchaseActivity.setupActionBar();
        closeApp();
        AppHelper.showNewsDialog(G.appContext, this, getIntent());
        SharedPreferences disableSharedPreferences = G.appContext.getSharedPreferences("disable_preferences", Context.MODE_PRIVATE);
        // When the stored disable flag is set, the exit dialog shows the stored message, and
        // screen setup still continues after it.
        if (disableSharedPreferences.getBoolean("disable", false)) {
            showExitDialog(disableSharedPreferences.getString("error_message", ""));
        }
        logoText.setText(G.resources.getString(R.string.operator_services));
        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = 0;
        // Example: widthPixels 1080 gives 540. With a left padding of 20 the width becomes 540 -
        // 30 = 510 pixels.
        width = (int) (dm.widthPixels * 0.5);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentRoot);
        int padding = contentLayout.getPaddingLeft();
        width = width - (int) (padding * 1.5);
        final String[] operatorsArray = {"Mci", "Mtn", "Rtl"};
        for (int i = 0; i < 3; i++) {
            String resourceName = "btn" + operatorsArray[i];
            int buttonId = getResources().getIdentifier(resourceName, "id", getPackageName());
            // getIdentifier returns 0 for a name with no matching id, so that button is skipped.
            if (buttonId != 0) {
                Button operatorButton = (Button) findViewById(buttonId);
                operatorButton.setOnClickListener(this);
                operatorButton.getLayoutParams().width = width;
                // The new LayoutParams set both width and height to width, which makes the button
                // square and replaces the params changed on the line before.
                operatorButton.setLayoutParams(new LinearLayout.LayoutParams(width, width));
            }
        }
        logoLayout.setOnClickListener(this);
    }
}
