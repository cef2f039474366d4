/*
 * Tests the checks the purchase button makes before buying. buy builds the layout on a dashboard
 * host, adds the button and the payment-method helper, and taps the first child, which is the
 * button. A refused purchase only shows a toast and starts nothing, while an accepted one starts a
 * view intent for online payment or a call intent for USSD. The tests reuse one ContentValues
 * object and tap again after changing it, so the button reads the values at the time of the click.
 */
package widget;

import static com.brineno.app.charge.activity.Steps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.brineno.app.charge.G;
import com.brineno.app.charge.activity.DashboardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ir.farasan.app.R;

@RunWith(RobolectricTestRunner.class)
public class PaymentHelperLayoutTest {

    /**
     * A new dashboard for each test, since JUnit makes a new instance per test.
     */
    private final Activity host = Robolectric.buildActivity(DashboardActivity.class).setup().get();

    @Test
    public void chargeNumberMustFitItsOperatorUnlessPorted() throws Exception {
        // The same number is refused as MCI, and as MTN it is accepted in the last test.
        ContentValues charge = topUp("MCI");
        PaymentHelperLayout helper = buy("topup", charge);
        assertEquals(host.getString(R.string.incorrect_cellphone_for_charge), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        // Both flags change on the same values object, and tapping again then starts the payment.
        charge.put("isTarabord", "true");
        charge.put("shouldCheckValidation", false);
        helper.getChildAt(0).performClick();
        assertEquals(Intent.ACTION_VIEW, await(() -> shadowOf(host).getNextStartedActivity()).getAction());

        // An internet package for MTN with this number shows the MTN-specific toast.
        ContentValues internet = new ContentValues();
        internet.put("operator", "mtn");
        internet.put("cellphone", "09121234567");
        internet.put("shouldCheckValidation", true);
        buy("internet_package", internet);
        assertEquals(host.getString(R.string.incorrect_mtn_cellphone), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billAndPaymentIdsMustCarryTheirCheckDigits() throws Exception {
        // Each tap changes one id, and each wrong pair gives its own toast with nothing started;
        // only the last pair opens the payment.
        ContentValues bill = new ContentValues();
        bill.put("cellphone", "09121234567");
        bill.put("billId", "9876543221");
        bill.put("paymentId", "123440582");
        bill.put("email", "");
        PaymentHelperLayout helper = buy("bill", bill);
        assertEquals(host.getString(R.string.invalid_bill_number), ShadowToast.getTextOfLatestToast());
        bill.put("billId", "9876543220");
        bill.put("paymentId", "123440592");
        helper.getChildAt(0).performClick();
        assertEquals(host.getString(R.string.invalid_enter_bill_number), ShadowToast.getTextOfLatestToast());
        bill.put("paymentId", "123440583");
        helper.getChildAt(0).performClick();
        assertEquals(host.getString(R.string.not_valid_pay_and_bill_number), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        bill.put("paymentId", "123440582");
        helper.getChildAt(0).performClick();
        assertEquals(Intent.ACTION_VIEW, await(() -> shadowOf(host).getNextStartedActivity()).getAction());
    }

    @Test
    public void purchaseGoesByTheMethodThePayerPicked() throws Exception {
        // Lets the USSD choice start a call intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.RECEIVE_SMS);
        ContentValues charge = topUp("MTN");

        // USSD picked, then the buy-again helper opened on the same layout
        PaymentHelperLayout helper = new PaymentHelperLayout(host);
        helper.addPurchaseButton(host, "buy", "topup", charge);
        // Picks USSD, then adds the buy-again helper to the same layout; its first child is still
        // the purchase button and USSD stays chosen.
        helper.createBuyProductHelper("topup").findViewById(R.id.layoutUSSD).performClick();
        helper.addBuyAgainHelper("topup", new JSONObject());
        helper.getChildAt(0).performClick();
        assertEquals(Intent.ACTION_CALL, await(() -> shadowOf(host).getNextStartedActivity()).getAction());

        // online payment off: the online default goes, so nothing is bought until USSD is picked
        G.onlinePaymentEnabled = false;
        try {
            helper = new PaymentHelperLayout(host);
            helper.addPurchaseButton(host, "buy", "topup", charge);
            View methods = helper.createBuyProductHelper("topup");
            helper.getChildAt(0).performClick();
            // With online payment off, no method is chosen until the payer picks one.
            assertEquals(host.getString(R.string.choose_pay_method), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(host).getNextStartedActivity());
            methods.findViewById(R.id.layoutUSSD).performClick();
            helper.getChildAt(0).performClick();
            assertEquals(Intent.ACTION_CALL, await(() -> shadowOf(host).getNextStartedActivity()).getAction());
        } finally {
            G.onlinePaymentEnabled = true;
        }
    }

    /** The screen's purchase button over these values, with the first payment method offered. */
    /** A top-up of 20,000 to 09351234567 as the screen hands it over, checked against the operator. */
    private static ContentValues topUp(String operator) {
        // Price is a long and the validation flag a boolean; the tests change isTarabord and the
        // validation flag on this object.
        ContentValues charge = new ContentValues();
        charge.put("activityName", "");
        charge.put("operator", operator);
        charge.put("cellphone", "09351234567");
        charge.put("price", 20000L);
        charge.put("email", "");
        charge.put("isTarabord", "");
        charge.put("shouldCheckValidation", true);
        return charge;
    }

    /**
     * Returns the layout so a test can change the values and tap the button again.
     */
    private PaymentHelperLayout buy(String type, ContentValues values) {
        PaymentHelperLayout helper = new PaymentHelperLayout(host);
        helper.addPurchaseButton(host, "buy", type, values);
        helper.createBuyProductHelper(type);
        helper.getChildAt(0).performClick();
        return helper;
    }
}
