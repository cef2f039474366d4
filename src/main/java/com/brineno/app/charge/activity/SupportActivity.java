/*
 * Shows the support screen: the support phone number stored in the "support" preferences, an entry
 * into online support, and a badge with the stored ticket count. Tapping the call row opens the
 * dialer with that number. Tapping online support opens SupportOnlineActivity when "is_login" is
 * true in the "user_identifier_variable" preferences, and otherwise opens LoginActivity. The badge
 * is refreshed on every onResume. The logo, back and online-support paths each set G.sessionActive
 * to false as they leave.
 */
package com.brineno.app.charge.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.AppHelper;

import com.brineno.app.charge.G;

import app.base.PurchaseActivity;

import ir.farasan.app.R;

public class SupportActivity extends PurchaseActivity {

    private LinearLayout ticketCountLayout;
    private TextView ticketCountText;
    private SharedPreferences userPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        setupActionBar();
        closeApp();
        AppHelper.showNewsDialog(G.appContext, this, this.getIntent());

        // Kept as a field so the online-support click handler can read the login flag when the tap
        // happens, not when the screen was built.
        userPrefs = G.appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
        logoText.setText(G.appContext.getString(R.string.support_info));
        drawerIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        // The logo works as a back control: a 30 ms vibration, then the session flag is cleared
        // and the activity finishes.
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrator vibrator = (Vibrator) G.appContext.getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(30);

                G.sessionActive = false;
                finish();
            }
        });

        // Stored in fields so updateTicketCount can show or hide them; onResume runs after
        // onCreate, so they are normally set by then.
        ticketCountLayout = (LinearLayout) findViewById(R.id.layoutTicketCount);

        TextView supportPhone = (TextView) findViewById(R.id.txtSupport);
        ticketCountText = (TextView) findViewById(R.id.txtTicketCount);

        RelativeLayout supportOnlineMenu = (RelativeLayout) findViewById(R.id.layoutOnlineSupport);
        RelativeLayout supportCallMenu = (RelativeLayout) findViewById(R.id.layoutCallSupport);

        // Uses the same key and default as dialSupportPhone, so the number shown always matches
        // the number dialed.
        supportPhone.setText(getSharedPreferences("support", MODE_PRIVATE).getString("phone", "02100000000"));

        supportCallMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialSupportPhone();
            }
        });
        supportOnlineMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent supportOnlineIntent;
                // A logged-out user goes to LoginActivity instead, with parent_activity set to
                // "support".
                if (userPrefs.getBoolean("is_login", false)) {
                    supportOnlineIntent = new Intent(SupportActivity.this, SupportOnlineActivity.class);
                } else {

                    supportOnlineIntent = new Intent(SupportActivity.this, LoginActivity.class);
                    supportOnlineIntent.putExtra("parent_activity", "support");
                }
                startActivity(supportOnlineIntent);
                G.sessionActive = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate means the badge also updates when the user comes
        // back from the online support screens.
        updateTicketCount();
    }

    /**
     * Reads "ticket_count", which defaults to 0 when the key is absent. The badge is hidden for 0;
     * for 3 it is shown with the text "3". The null checks find the views again if the fields are
     * not set.
     */
    private void updateTicketCount() {
        SharedPreferences preferences = G.appContext.getSharedPreferences("user_identifier_variable", MODE_PRIVATE);
        int count = preferences.getInt("ticket_count", 0);

        if (ticketCountLayout == null) {
            ticketCountLayout = (LinearLayout) findViewById(R.id.layoutTicketCount);
        }
        if (ticketCountText == null) {
            ticketCountText = (TextView) findViewById(R.id.txtTicketCount);
        }

        if (count == 0) {
            ticketCountLayout.setVisibility(View.GONE);
        } else {
            ticketCountLayout.setVisibility(View.VISIBLE);
            ticketCountText.setText(String.valueOf(count));
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so the user still confirms the
     * call. A stored "12345" becomes the URI "tel:12345".
     */
    private void dialSupportPhone() {

        SharedPreferences preferences = getSharedPreferences("support", MODE_PRIVATE);
        String phone = preferences.getString("phone", "02100000000");
        Intent supportIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        startActivity(supportIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        G.sessionActive = false;
        finish();
    }
}
