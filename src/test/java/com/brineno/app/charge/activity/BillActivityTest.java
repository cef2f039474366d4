/*
 * Exercises the bill payment screen reached from the dashboard. It fills the two ids from a scan
 * result or by typing, checks the check-digit colouring and the amount they produce, sends the
 * purchase to Backend, and tests the car-fine inquiry that the server's init data turns on or off.
 * The @Before step clears the static bill and payment ids in G and stores a phone, so every test
 * opens the screen in the same state. open builds the dashboard, taps its bill button and builds
 * BillActivity from the intent that tap recorded.
 */
package com.brineno.app.charge.activity;

import static com.brineno.app.charge.activity.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brineno.app.charge.G;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import ir.farasan.app.R;
import stubs.Backend;
import widget.PaymentHelperLayout;

@RunWith(RobolectricTestRunner.class)
public class BillActivityTest {

    @Before
    public void signedInWithNoBillOpen() {
        G.userInfoPrefs.edit().putString("phone", "09121234567").commit();
        // G.billId and G.paymentId are static, so a value left by an earlier test would otherwise
        // still be set when the screen opens.
        G.billId = null;
        G.paymentId = null;
    }

    /** The dashboard's bill button. */
    static BillActivity open() {
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnBill).performClick();
        // Building from the recorded intent carries over any extras the dashboard put on it.
        return Robolectric.buildActivity(BillActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedBillShowsTypeAndAmountAndGoesToPayment() throws Exception {
        BillActivity bill = open();
        bill.findViewById(R.id.ButtonScann).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(bill).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // The scan is started for a result with request code 1, and receiveResult below answers
        // that request.
        assertEquals(1, scan.requestCode);
        // the scanner's answer: bill id and payment id, each padded to 13 digits
        shadowOf(bill).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "9121234567157" + "0000048730504"));

        // The 26-character result splits into two 13-character halves, and the payment half loses
        // its leading zeros: 0000048730504 becomes 48730504.
        assertEquals("9121234567157", text(bill, R.id.editBillID));
        assertEquals("48730504", text(bill, R.id.editPaymentID));
        assertEquals(View.VISIBLE, bill.findViewById(R.id.layoutInformation).getVisibility());
        assertEquals(R.drawable.bill5, shadowOf(bill.findViewById(R.id.imageBillType).getBackground()).getCreatedFromResId());
        // 48730504 without its last five digits is 487, and 487 times 100 gives 48,700.
        assertEquals("48,700", text(bill, R.id.billAmount));

        ViewGroup main = (ViewGroup) bill.findViewById(R.id.layoutMain);
        // The payment controls are the last child of layoutMain.
        PaymentHelperLayout payment = (PaymentHelperLayout) main.getChildAt(main.getChildCount() - 1);
        // The count is taken before the tap, so the wait looks for exactly one new bill request.
        long sent = billRequests();
        ((Button) payment.getChildAt(0)).performClick();
        waitFor(() -> billRequests() == sent + 1);
    }

    /** Bill purchase requests the stand-in got. */
    static long billRequests() {
        // String.valueOf lets a null log entry be compared as text instead of throwing, and only
        // entries beginning with the bill POST prefix are counted.
        return Backend.log().stream().filter(line -> String.valueOf(line).startsWith("POST charge-service.example/services/v3/EasyCharge/bill [")).count();
    }

    @Test
    public void checkDigitsColourTheFieldsAndOnlyAllThreeShowTheAmount() {
        BillActivity bill = open();
        EditText billId = bill.findViewById(R.id.editBillID);
        EditText paymentId = bill.findViewById(R.id.editPaymentID);
        View information = bill.findViewById(R.id.layoutInformation);

        billId.setText("9121234567158");
        // A bill id with a failing check turns the field red, and changing only its final digit
        // from 8 to 7 turns it green.
        assertEquals(R.drawable.edit_text_red, shadowOf(billId.getBackground()).getCreatedFromResId());
        billId.setText("9121234567157");
        assertEquals(R.drawable.edit_text_green, shadowOf(billId.getBackground()).getCreatedFromResId());
        // its own check digit (second to last) right, the one over both ids wrong
        paymentId.setText("48730505");
        assertEquals(R.drawable.edit_text_green, shadowOf(paymentId.getBackground()).getCreatedFromResId());
        // Each field passing its own check is not enough: the information panel stays hidden while
        // the check across both ids fails.
        assertEquals(View.GONE, information.getVisibility());
        paymentId.setText("48730514");
        assertEquals(R.drawable.edit_text_red, shadowOf(paymentId.getBackground()).getCreatedFromResId());
        paymentId.setText("48730504");
        // With all three checks passing, the panel appears.
        assertEquals(View.VISIBLE, information.getVisibility());
        // the amount: the payment id without its last five digits, times 100
        assertEquals("48,700", text(bill, R.id.billAmount));
        billId.setText("40305120199");
        paymentId.setText("150030571");
        // 150030571 without its last five digits is 1500, and 1500 times 100 gives 150,000; this
        // different bill id also switches the type image.
        assertEquals("150,000", text(bill, R.id.billAmount));
        assertEquals(R.drawable.bill9, shadowOf(bill.findViewById(R.id.imageBillType).getBackground()).getCreatedFromResId());
    }

    /** Init data as the server sends it, with the given car-fine inquiry type. */
    static void rahvarInquiry(String type) throws InterruptedException {
        // Waits until the init data from startup has been stored before the response is changed.
        waitFor(() -> !G.sharePrefs.getString("data", "").isEmpty());
        Backend.map("init").put("rahvarInquiry", Map.of("type", type, "url", "https://portal.example/rahvar"));
        try {
            G.initializeProducts();
            // The type is matched together with its quotes, as a JSON string value, so the wait
            // ends only once the refreshed data holds it.
            waitFor(() -> G.sharePrefs.getString("data", "").contains("\"" + type + "\""));
        } finally {
            // The finally block removes the key even when the wait fails, so later tests get init
            // data without the inquiry entry.
            Backend.map("init").remove("rahvarInquiry");
        }
    }

    @Test
    public void dynamicCarFineInquiryOpensTheRahvarPageAndDisabledHidesIt() throws Exception {
        rahvarInquiry("dynamic");
        BillActivity bill = open();
        // The car-fine tab is tapped first, and the inquiry button is used only after that.
        bill.findViewById(R.id.btnPayDortaRo).performClick();
        bill.findViewById(R.id.btnInquiry).performClick();
        Intent page = shadowOf(bill).getNextStartedActivity();
        // With the dynamic type, the inquiry starts a page whose url extra is the url from the
        // init data.
        assertEquals("https://portal.example/rahvar", page.getStringExtra("url"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView view = web.findViewById(R.id.wbvUrl);
        assertEquals("https://portal.example/rahvar", shadowOf(view).getLastLoadedUrl());
        // The waiting overlay shows while the page loads and is hidden once the web client reports
        // it finished.
        assertEquals(View.VISIBLE, web.findViewById(R.id.lay_waiting).getVisibility());
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://portal.example/rahvar");
        assertEquals(View.GONE, web.findViewById(R.id.lay_waiting).getVisibility());
        // a news push opens the screen with its own extras and no url: the portal's page
        WebViewActivity pushed = Robolectric.buildActivity(WebViewActivity.class, new Intent(bill, WebViewActivity.class)
                .putExtra("title", "خبر").putExtra("content", "متن خبر")).setup().get();
        // Without a url extra, the screen loads the portal's root address.
        assertEquals("https://portal.example", shadowOf((WebView) pushed.findViewById(R.id.wbvUrl)).getLastLoadedUrl());

        rahvarInquiry("disable");
        bill = open();
        bill.findViewById(R.id.btnPayDortaRo).performClick();
        // Once the type is disable, the inquiry button is gone after the same tap.
        assertEquals(View.GONE, bill.findViewById(R.id.btnInquiry).getVisibility());
    }
}
