/*
 * Robolectric tests of PinActivity. The first test follows a PIN purchase from start to end. The
 * buy tap starts ResultsActivity with a token and an order hash, and ResultsActivity starts the
 * payment SDK's LauncherActivity. The order is marked paid through PurchaseRoutes, and the SDK's
 * callback and close are played by hand. The resulting receipt is then checked for the PIN code,
 * amount and refId, along with the clipboard and the dial from its phone badge. The second test
 * checks that saved init data without charge ranges leaves the bundled ranges in use.
 */
package com.brineno.app.charge.activity;

import static com.brineno.app.charge.activity.Steps.await;
import static com.brineno.app.charge.activity.Steps.clickText;
import static com.brineno.app.charge.activity.Steps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brineno.app.charge.G;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import app.payment.model.TransactionResult;
import common.CallbackResult;
import com.zalrodor.LauncherActivity;
import ir.farasan.app.R;
import stubs.PurchaseRoutes;
import util.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class PinActivityTest {

    @Test
    public void pinBoughtInTheAppIsVerifiedCopiedAndDialled() throws Exception {
        G.userInfoPrefs.edit().putString("phone", "09121234567").commit();
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        pin.findViewById(R.id.ButtonMTN).performClick();
        ((SeekBar) pin.findViewById(R.id.SeekBar)).setProgress(2);
        pin.findViewById(R.id.layoutMobile).performClick();
        clickText(pin.getWindow().getDecorView(), pin.getString(R.string.buy_charge));

        // await polls because the checkout intent is started only after the order request returns.
        Intent checkout = await(() -> shadowOf(pin).getNextStartedActivity());
        assertEquals(ResultsActivity.class.getName(), checkout.getComponent().getClassName());
        // The token is checked only for its length of 36 characters. The order hash is kept to
        // mark the order paid.
        assertEquals(36, checkout.getStringExtra("Token").length());
        String hash = checkout.getStringExtra("OrderHash");
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class, checkout).setup().get();
        Intent sdk = shadowOf(results).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), sdk.getComponent().getClassName());

        // the SDK's checkout (its gateway is pinned, so not served) ends paid: its result and its close
        PurchaseRoutes.markPaid(hash);
        // Only create is run, so the launcher stays alive until the test destroys it after the
        // result.
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, sdk).create();
        // The payment callback is taken from ServiceLocator and given a TransactionResult parsed
        // from a status of "OK".
        ServiceLocator.INSTANCE.getPaymentCallback().onPaymentResult(
                CallbackResult.Companion.create(new Gson().fromJson("{\"status\":\"OK\"}", TransactionResult.class)));
        launcher.destroy();
        // Only after the launcher is destroyed does the test wait for ResultsActivity to start the
        // receipt intent.
        Intent result = await(() -> shadowOf(results).getNextStartedActivity());
        Robolectric.buildActivity(DialogActivity.class, result).setup();

        Map<String, Object> paid = PurchaseRoutes.result(hash);
        // The expected code is *141*, then the first PIN in the paid order's details, then #.
        String code = "*141*" + ((List<Map<String, String>>) ((Map<String, Object>) paid.get("products")).get("details")).get(0).get("pin") + "#";
        String receipt = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The receipt must show that code, the amount with separators and the order's refId.
        assertTrue(receipt, receipt.contains(code) && receipt.contains("50,000") && receipt.contains((String) paid.get("refId")));
        ClipboardManager clipboard = (ClipboardManager) G.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The same code must also be on the clipboard.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        phoneBadge(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
        // The call is started from whichever activity G.topActivity holds, not from the pin
        // screen.
        Intent call = shadowOf(G.topActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // In the tel URI, '#' becomes %23.
        assertEquals("tel:" + code.replace("#", "%23"), call.getDataString());
    }

    @Test
    public void savedInitDataWithoutChargeRangesFallsBackToTheBundledOnes() throws Exception {
        G.userInfoPrefs.edit().putString("phone", "09121234567").commit();
        // Saved data holding only an error status has no charge ranges. The tooltips must then
        // show the bundled values: 20,000 on the pin screen for this operator and 10,000 on the
        // top-up screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("share_preferences", 0).edit().putString("data", "{\"status\":\"Error\"}").commit();
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        pin.findViewById(R.id.ButtonRTL).performClick();
        assertEquals("20,000", ((TextView) pin.findViewById(R.id.SeekBarToolTip)).getText().toString());
        TopUpActivity topUp = Robolectric.buildActivity(TopUpActivity.class).setup().get();
        assertEquals("10,000", ((TextView) topUp.findViewById(R.id.SeekBarToolTip)).getText().toString());
    }

    /** The view just before the row whose value scrolls: the phone badge added to the PIN row. */
    private static View phoneBadge(View root) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Index 0 is skipped because it has no sibling before it. Children are searched in
                // order, and each one is checked itself before the search goes into it.
                if (i > 0 && group.getChildAt(i) instanceof HorizontalScrollView)
                    return group.getChildAt(i - 1);
                View found = phoneBadge(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        // Returns null when no HorizontalScrollView follows another child anywhere below root.
        return null;
    }
}
