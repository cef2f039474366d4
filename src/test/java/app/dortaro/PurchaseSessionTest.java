/*
 * Drives PurchaseSession.UssdPurchase with a dashboard activity open and reads back the tel: URI
 * that each purchase dials. Call and SMS permissions are granted first so that the purchase
 * methods reach the point of starting the dial activity. In the expected URIs, the # of the
 * closing *1# is percent-encoded as %23. A bill of 250000 is refused with a toast and starts
 * nothing.
 */
package app.dortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.brineno.app.charge.activity.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ir.farasan.app.R;

@RunWith(RobolectricTestRunner.class)
public class PurchaseSessionTest {

    @Test
    public void ussdCodeOfEachKindAndTheCeilingOfBills() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.RECEIVE_SMS);
        Activity screen = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // After the kind digit, every kind fills 33 characters. A top-up or pin uses 4 + 6 + 10 +
        // 13 zeros, a bill uses 13 + 13 + 7 zeros, and internet uses 4 + 10 + 19 zeros.
        PurchaseSession.UssdPurchase ussd = new PurchaseSession.UssdPurchase();
        // prefix, NumericId padded to six digits, the kind, its fields, "*1#"
        ussd.purchaseTopupUssd("09351234567", "MTN!", "20000");
        // Worked example: "09351234567" loses its leading zero to 9351234567, and the amount 20000
        // is padded to six digits as 020000.
        assertEquals("tel:*733*4*97*0012341" + "2100" + "020000" + "9351234567" + "0000000000000" + "*1%23", dialled(screen));
        ussd.purchasePinUssd("09121234567", "MCI", "10000");
        assertEquals("tel:*733*4*97*0012342" + "1000" + "010000" + "9121234567" + "0000000000000" + "*1%23", dialled(screen));
        ussd.purchaseBillUssd("9876543220", "123440582", 123400);
        // The bill id and payment id are each left-padded to 13 digits; for example, 123440582
        // becomes 0000123440582.
        assertEquals("tel:*733*4*97*0012343" + "0009876543220" + "0000123440582" + "0000000" + "*1%23", dialled(screen));
        ussd.purchaseInternetUssd("25", "09351234567", "189000");
        assertEquals("tel:*733*4*97*0012344" + "0025" + "9351234567" + "0000000000000000000" + "*1%23", dialled(screen));
        // a cellphone typed in Persian digits is dialled in ASCII digits, its leading zero dropped
        ussd.purchaseInternetUssd("25", "۰۹۳۵۱۲۳۴۵۶۷", "189000");
        assertEquals("tel:*733*4*97*0012344" + "0025" + "9351234567" + "0000000000000000000" + "*1%23", dialled(screen));
        ussd.purchaseTopupUssd("۰۹۳۵۱۲۳۴۵۶۷", "MTN!", "20000");
        assertEquals("tel:*733*4*97*0012341" + "2100" + "020000" + "9351234567" + "0000000000000" + "*1%23", dialled(screen));

        // 123400 was dialled but 250000 is not, so the toast text is the
        // prevent_ussd_high_purchase string and no dial intent is queued.
        ussd.purchaseBillUssd("9876543220", "250000582", 250000);
        assertEquals(screen.getString(R.string.prevent_ussd_high_purchase), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static String dialled(Activity screen) {
        // Pops the next started activity, so each call consumes one dial; if nothing was started,
        // the null intent makes getDataString throw.
        return shadowOf(screen).getNextStartedActivity().getDataString();
    }
}
