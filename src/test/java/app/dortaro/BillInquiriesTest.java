/*
 * Drives BillActivity in Robolectric through two inquiry dialogs backed by stubs.Backend. One is a
 * mobile bill inquiry by phone number; the other is a car-fine inquiry with a barcode scan and a
 * captcha. A successful inquiry shows up as the next started BillActivity intent, which started()
 * launches so its filled fields can be read. Refusals show up as toasts. Results that arrive later
 * are awaited with Steps.waitFor before the asserts.
 */
package app.dortaro;

import static com.brineno.app.charge.activity.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brineno.app.charge.G;
import com.brineno.app.charge.activity.BillActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.farasan.app.R;
import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class BillInquiriesTest {

    private BillActivity bill;

    @Before
    public void billScreen() {
        // Static fields on G outlive a test, so they are cleared before each screen is built.
        G.billId = null;
        G.paymentId = null;
        bill = Robolectric.buildActivity(BillActivity.class).setup().get();
    }

    /** The bill screen an inquiry started, as the system starts it. */
    private BillActivity started() {
        // getNextStartedActivity removes the intent it returns, so each started intent is read
        // once.
        Intent next = shadowOf(bill).getNextStartedActivity();
        assertEquals(BillActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(BillActivity.class, next).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Dialog mobileInquiry(String cellphone) {
        // The activity's button opens the dialog; the dialog's own btnInquiry, clicked below,
        // sends the inquiry.
        bill.findViewById(R.id.btnInquiry).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtPhoneNumber)).setText(cellphone);
        ((RadioButton) dialog.findViewById(R.id.radioEndPeriod)).setChecked(true);
        dialog.findViewById(R.id.btnInquiry).performClick();
        return dialog;
    }

    @Test
    public void mobileBillInquiryFillsTheBillScreen() throws Exception {
        mobileInquiry("09121234567");
        // peek leaves the intent in place for started() to take.
        waitFor(() -> shadowOf(bill).peekNextStartedActivity() != null);
        BillActivity filled = started();
        // These are the values Backend answers for this number; the amount is shown with a
        // thousands separator.
        assertEquals("9121234567157", text(filled, R.id.editBillID));
        assertEquals("48730504", text(filled, R.id.editPaymentID));
        assertEquals("48,700", text(filled, R.id.billAmount));
    }

    @Test
    public void unknownNumberGetsTheServersAnswer() throws Exception {
        Dialog dialog = mobileInquiry("09121111111");
        waitFor(() -> "No bill for this number".equals(ShadowToast.getTextOfLatestToast()));
        // A refused number leaves the dialog open and starts nothing.
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(bill).getNextStartedActivity());
    }

    /** Car-fine mode, its inquiry dialog, and the captcha the stand-in drew for it. */
    private Dialog carFineInquiry() throws InterruptedException {
        // Switches to car-fine mode before opening the inquiry dialog.
        bill.findViewById(R.id.btnPayDortaRo).performClick();
        bill.findViewById(R.id.btnInquiry).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is ready once both the captcha image and the last-update text have arrived.
        waitFor(() -> ((ImageView) dialog.findViewById(R.id.imgCaptcha)).getDrawable() != null
                && ((TextView) dialog.findViewById(R.id.txtLastUpdate)).getText().toString().startsWith("۱۴۰۳"));
        return dialog;
    }

    @Test
    public void carFineInquiryListsTheFinesAndAPickFillsTheBillScreen() throws Exception {
        Dialog dialog = carFineInquiry();
        dialog.findViewById(R.id.layoutScan).performClick();
        // layoutScan starts an activity for result with code 100; receiveResult returns its
        // SCAN_RESULT, which must land in edtBarcode.
        ShadowActivity.IntentForResult scan = shadowOf(bill).getNextStartedActivityForResult();
        assertEquals(100, scan.requestCode);
        shadowOf(bill).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "12345678"));
        assertEquals("12345678", ((EditText) dialog.findViewById(R.id.edtBarcode)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edtCaptcha)).setText((String) Backend.map("drivingBill").get("captcha"));
        // Sends the captcha Backend currently holds, so this inquiry is accepted.
        dialog.findViewById(R.id.btnInquiry).performClick();

        // The fines come in a new dialog, recognised by its layMain list.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.layMain) != null);
        Dialog fines = ShadowDialog.getLatestDialog();
        assertEquals("365 ب 48", text(fines, R.id.txtPlaque));
        ViewGroup list = fines.findViewById(R.id.layMain);
        assertEquals(2, list.getChildCount());
        assertEquals("۱۵۰,۰۰۰", text(list.getChildAt(0), R.id.txtAmount));
        // Picking the first fine starts a bill screen filled with that fine.
        list.getChildAt(0).findViewById(R.id.layoutDortaRo).performClick();

        BillActivity filled = started();
        assertEquals("40305120199", text(filled, R.id.editBillID));
        assertEquals("150030571", text(filled, R.id.editPaymentID));
        assertEquals("150,000", text(filled, R.id.billAmount));
        // A car-fine bill shows layoutRaahvar.
        assertEquals(View.VISIBLE, filled.findViewById(R.id.layoutRaahvar).getVisibility());
    }

    @Test
    public void wrongCaptchaIsRefusedAndANewOneShown() throws Exception {
        Dialog dialog = carFineInquiry();
        String captcha = (String) Backend.map("drivingBill").get("captcha");
        ((EditText) dialog.findViewById(R.id.edtBarcode)).setText("12345678");
        ((EditText) dialog.findViewById(R.id.edtCaptcha)).setText(captcha.equals("11111") ? "22222" : "11111");
        dialog.findViewById(R.id.btnInquiry).performClick();
        waitFor(() -> "Wrong captcha code".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal, Backend draws a new captcha, which must differ from the one read
        // before.
        waitFor(() -> Backend.map("drivingBill").get("captcha") != null);
        assertNotEquals(captcha, Backend.map("drivingBill").get("captcha"));
        assertTrue(dialog.isShowing());
    }

    /**
     * Overloads of text for a dialog and for a list row as a View, next to the Activity one.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
