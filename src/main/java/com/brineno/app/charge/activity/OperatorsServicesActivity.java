/*
 * Lists one operator's services from the app data JSON and opens ServiceDetailsActivity for a
 * tapped service. The operator key arrives in the operatorName extra. It names a string resource
 * used for the title, selects the operator's object under operatorsServices, and names the
 * drawable used as each row's background. Each row keeps its service JSONObject as a tag, and the
 * click listener sends that tag on as a string extra.
 */
package com.brineno.app.charge.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.PurchaseActivity;
import app.data.AppHelper;
import app.dortaro.AppLog;

import com.brineno.app.charge.G;

import ir.farasan.app.R;

import java.util.Iterator;

import org.json.JSONObject;

public class OperatorsServicesActivity extends PurchaseActivity {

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
        PurchaseActivity.setupActionBar();
        closeApp();
        String operatorName = "";
        String title = "";
        Bundle extras = getIntent().getExtras();
        // Without extras the key stays empty and the title stays blank. With extras, the title is
        // a fixed prefix followed by the string resource whose name is the key, for example mci.
        if (extras != null) {
            operatorName = extras.getString("operatorName");
            title = "خدمات " + getResources().getString(getResources().getIdentifier(operatorName, "string", getPackageName()));
        }
        AppHelper.showNewsDialog(G.appContext, this, getIntent());
        logoText.setText(title);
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
        // Any key other than mtn, mci or rtl is replaced by mtn. The list and backgrounds then use
        // that operator, while the title computed above is unchanged.
        if (!operatorName.equals("Mtn".toLowerCase()) &&
                !operatorName.equals("Mci".toLowerCase()) &&
                !operatorName.equals("Rtl".toLowerCase())) {
            operatorName = "mtn";
        }
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.layProducts);
        // A JSON error or a missing key stops adding rows and is logged; rows already added stay
        // on screen.
        try {
            JSONObject serviceObject = new JSONObject(AppHelper.getAppData(G.appContext));
            JSONObject allServicesObject = serviceObject.getJSONObject("operatorsServices");
            JSONObject operatorObject = allServicesObject.getJSONObject(operatorName.toLowerCase());
            // Rows appear in the order JSONObject.keys() yields the operator's service names. Each
            // name becomes the row text and its object becomes the tag.
            for (Iterator<String> serviceKeys = operatorObject.keys(); serviceKeys.hasNext(); ) {
                LinearLayout serviceItem = (LinearLayout) G.layoutInflater.inflate(R.layout.view_operator_services, null);
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                serviceItem.setLayoutParams(itemParams);
                String serviceName = serviceKeys.next();
                JSONObject service = operatorObject.getJSONObject(serviceName);
                LinearLayout serviceLayout = (LinearLayout) serviceItem.findViewById(R.id.layoutContent);
                TextView serviceText = (TextView) serviceItem.findViewById(R.id.txtServiceKind);
                serviceText.setText(serviceName);
                serviceLayout.setTag(service);
                // For mtn this looks up the drawable button_mtn_collapse_border.
                String buttonName = "button_" + operatorName.toLowerCase() + "_collapse_border";
                int resourceId = G.resources.getIdentifier(buttonName, "drawable", getPackageName());
                serviceLayout.setBackground(G.resources.getDrawable(resourceId));
                // operatorName is reassigned above, so the listener needs this unchanging copy to
                // capture.
                final String operator = operatorName;
                serviceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Vibrator buttonVibrator = (Vibrator) G.appContext.getSystemService(Context.VIBRATOR_SERVICE);
                        buttonVibrator.vibrate(30);
                        LinearLayout serviceLayout = (LinearLayout) view;
                        // The title sent on is read from the first child of the clicked layout,
                        // not from the serviceText variable above.
                        TextView serviceText = (TextView) serviceLayout.getChildAt(0);
                        Object service = serviceLayout.getTag();
                        Intent serviceDetailsIntent = new Intent(OperatorsServicesActivity.this, ServiceDetailsActivity.class);
                        // The tag is sent as the JSONObject's string form, so
                        // ServiceDetailsActivity receives JSON text rather than an object.
                        serviceDetailsIntent.putExtra("values", service.toString());
                        serviceDetailsIntent.putExtra("title", serviceText.getText().toString());
                        serviceDetailsIntent.putExtra("operatorName", operator);
                        startActivity(serviceDetailsIntent);
                        G.sessionActive = false;
                    }
                });
                contentLayout.addView(serviceItem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLog.logException("", "operator services list exception: ", ex, G.debugLogging);
        }
    }
}
