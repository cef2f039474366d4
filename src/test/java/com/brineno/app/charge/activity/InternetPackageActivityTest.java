/*
 * Robolectric tests of InternetPackageActivity. The first picks a package from the lists built out
 * of the saved init data, then buys it by USSD once call and SMS permissions are granted through
 * PermissionsResultActivity. The second shows the empty-category notice for an operator that has
 * no packages in that data. Both tests wait for the init data to be saved first, because the
 * screen reads its packages from it.
 */
package com.brineno.app.charge.activity;

import static com.brineno.app.charge.activity.Steps.await;
import static com.brineno.app.charge.activity.Steps.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brineno.app.charge.G;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.farasan.app.R;

@RunWith(RobolectricTestRunner.class)
public class InternetPackageActivityTest {

    @Test
    public void packagePickedFromTheListIsBoughtByUssdOnceCallsAreAllowed() throws Exception {
        G.userInfoPrefs.edit().putString("phone", "09121234567").remove("tarabord_operator").commit();
        // await polls until the startup init data is saved, since the package lists are read from
        // it when the screen is built.
        await(() -> G.appContext.getSharedPreferences("share_preferences", Context.MODE_PRIVATE).getString("data", null));
        InternetPackageActivity internet = Robolectric.buildActivity(InternetPackageActivity.class).setup().get();
        ((EditText) internet.findViewById(R.id.edtPhoneNumber)).setText("09351234567");
        TextView monthly = internet.findViewById(R.id.txtCategory3);
        assertEquals("ماهانه", monthly.getText().toString());
        monthly.performClick();
        internet.findViewById(R.id.layoutChoosePackage).performClick();
        ListView packages = ShadowDialog.getLatestDialog().findViewById(R.id.lstContent);
        // getView builds the row for position 1, the second package, and its click listener
        // selects it. The price field then shows that package's price with thousands separators.
        packages.getAdapter().getView(1, null, packages).performClick();
        assertEquals("189,000", ((TextView) internet.findViewById(R.id.txtPrice)).getText().toString());

        internet.findViewById(R.id.layoutUSSD).performClick();
        // Buying by USSD first shows an explanation dialog. Its button starts
        // PermissionsResultActivity with the service name "internetPackage".
        clickText(internet.getWindow().getDecorView(), internet.getString(R.string.buy_internet_package));
        Dialog why = ShadowDialog.getLatestDialog();
        why.findViewById(R.id.btnUnderstand).performClick();
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionsResultActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("internetPackage", ask.getStringExtra("service"));

        PermissionsResultActivity permissions = Robolectric.buildActivity(PermissionsResultActivity.class, ask).setup().get();
        String[] asked = {Manifest.permission.CALL_PHONE, Manifest.permission.RECEIVE_SMS};
        // The permissions are granted on the application before the result is delivered. Each 0 in
        // the results equals PackageManager.PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        permissions.onRequestPermissionsResult(103, asked, new int[]{0, 0});
        // The call is started from the waiting package screen, not from the permissions screen.
        Intent dial = shadowOf(internet).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        String code = dial.getDataString();
        // In the tel URI, '#' travels as %23.
        assertEquals("tel:*733*4*97*0012344" + "0025" + "9351234567" + "0000000000000000000" + "*1%23", code);
        // A null fragment shows that the '#' was encoded. Read as a URI fragment, it would cut the
        // code short before dialling.
        assertNull(dial.getData().getFragment());
    }

    @Test
    public void anOperatorWithoutPackagesShowsNone() throws Exception {
        G.userInfoPrefs.edit().putString("phone", "09351234567").remove("tarabord_operator").commit();
        SharedPreferences saved = G.appContext.getSharedPreferences("share_preferences", Context.MODE_PRIVATE);
        // Waits for the saved init data, then edits a parsed copy of it.
        JSONObject data = new JSONObject(await(() -> saved.getString("data", null)));
        JSONArray products = data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++)
            if (products.getJSONObject(i).getString("key").equals("internetPackages"))
                products.getJSONObject(i).getJSONObject("values").getJSONObject("twoStepCategorizedFormat").remove("rtl");
        // The edit is committed before the screen is built, so the screen reads the edited data.
        saved.edit().putString("data", data.toString()).commit();
        InternetPackageActivity internet = Robolectric.buildActivity(InternetPackageActivity.class).setup().get();
        // Before a number is typed, the notice stays hidden.
        assertEquals(View.GONE, internet.findViewById(R.id.txtNoCategoryValue).getVisibility());
        ((EditText) internet.findViewById(R.id.edtPhoneNumber)).setText("09221234567");
        // Typing a number of the operator whose entry was removed shows the notice.
        assertEquals(View.VISIBLE, internet.findViewById(R.id.txtNoCategoryValue).getVisibility());
    }
}
