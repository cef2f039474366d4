/*
 * Robolectric tests that drive the card form end to end through the SDK steps. Each test places an
 * in-app top-up order for a payer, opens the checkout sheet with that order's token and the SHETAB
 * method, catches the view intent the sheet starts for the card form, and starts
 * MobilePaymentGatewayActivity from it. The tests check a paid card payment and the card offered
 * to that payer next time, the input checks that stop a payment, and the countdown that closes the
 * form, including after the form is recreated.
 */
package com.zalrodor.provider.mpg;

import static com.brineno.app.charge.activity.Steps.await;
import static com.zalrodor.SdkSteps.cardForm;
import static com.zalrodor.SdkSteps.cardFormRequest;
import static com.zalrodor.SdkSteps.checkout;
import static com.zalrodor.SdkSteps.idle;
import static com.zalrodor.SdkSteps.inAppOrder;
import static com.zalrodor.SdkSteps.pickExpiry;
import static com.zalrodor.SdkSteps.requestOtp;
import static com.zalrodor.SdkSteps.text;
import static com.zalrodor.SdkSteps.typeOnKeyboard;
import static com.zalrodor.SdkSteps.typePan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrodor.LauncherActivity;
import com.zalrodor.provider.core.view.ButtonProgress;
import com.zalrodor.provider.view.customView.HeaderView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.payment3.PaymentMethod;
import app.payment3.PurchaseRequest;
import app.ui.sheet.CardListSheet;
import ir.farasan.app.R;
import keyboard.KeyboardSheet;
import stubs.Backend;
import stubs.GatewayRoutes;

@RunWith(RobolectricTestRunner.class)
public class MobilePaymentGatewayActivityTest {
    /**
     * The card number the tests pay with and the form accepts; the same digits ending in 0 are
     * shown in red and refused.
     */
    static final String CARD = "6037991234567893";
    private final List<ActivityController<LauncherActivity>> sheets = new ArrayList<>();
    /**
     * Replaced by each formFor call; the recreation test uses it to rebuild the form it last
     * opened.
     */
    private ActivityController<MobilePaymentGatewayActivity> shown;

    @After
    public void closeTheSheets() {
        // The first test destroys its first sheet itself, so the isDestroyed check keeps it from
        // being destroyed a second time.
        for (ActivityController<LauncherActivity> sheet : sheets)
            if (!sheet.get().isDestroyed())
                sheet.destroy();
    }

    /** The card form of a new in-app order of the payer, as the checkout sheet opens it. */
    private MobilePaymentGatewayActivity formFor(String cellphone) throws InterruptedException {
        // A bare activity stands as the merchant's screen; the steps give its package a launcher
        // icon and set up the SDK's provider.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // ResultsActivity's Token extra is the order's authority, which then becomes the checkout
        // request's token.
        String authority = inAppOrder(host, cellphone).getStringExtra("Token");
        // The callback does nothing, because the tests read the card form's own result intent
        // instead.
        ActivityController<LauncherActivity> launcher = checkout(host,
                PurchaseRequest.create().token(authority).paymentMethod(PaymentMethod.SHETAB).build(), response -> { });
        sheets.add(launcher);
        // Only the view intent among the launcher's for-result starts counts.
        Intent request = cardFormRequest(launcher.get());
        // The intent must resolve to the card form through the manifest before the test starts
        // that activity itself.
        assertEquals(MobilePaymentGatewayActivity.class.getName(), host.getPackageManager().resolveActivity(request, 0).activityInfo.name);
        shown = cardForm(request);
        return shown.get();
    }

    @Test
    public void cardFormPaysAndOffersTheCardNextTime() throws Exception {
        // This payer has paid no card yet, so the saved-cards button is GONE; the same number is
        // used again below to see the card offered.
        MobilePaymentGatewayActivity form = formFor("09351110003");
        // The header is the first child of root_view.
        assertEquals("Card payment", ((HeaderView) ((ViewGroup) form.findViewById(R.id.root_view)).getChildAt(0)).getTxtTitle().getText().toString());
        assertEquals("Charge", text(form, R.id.txt_merchant_name));
        // The order's 20000 appears grouped as 20,000; the message argument shows the button's
        // real text if the check fails.
        assertTrue(text(form, R.id.btn_pay), text(form, R.id.btn_pay).contains("20,000"));
        // Either 14 or 15 minutes, so a tick that passes while the form loads does not fail the
        // check.
        assertTrue(text(form, R.id.txt_timer), text(form, R.id.txt_timer).matches("1[45]:\\d\\d"));
        assertEquals(View.GONE, form.findViewById(R.id.btn_cards).getVisibility());

        typePan(form, CARD);
        // Digits typed one at a time come out in groups of four joined by dashes.
        assertEquals("6037-9912-3456-7893", text(form, R.id.edt_pan));
        String expiry = pickExpiry(form);
        // Both wheels are one row on, so the month reads 02 and the year is any two digits.
        assertTrue(expiry, expiry.matches("\\d\\d / 02"));
        typeOnKeyboard(form, R.id.edt_cvv, "123");
        assertEquals("123", text(form, R.id.edt_cvv));
        assertNotEquals("123", form.findViewById(R.id.edt_cvv).getTag());

        // the dynamic PIN: asked for, texted, and the button counts two minutes down
        ButtonProgress otpButton = form.findViewById(R.id.btn_otp);
        // requestOtp notes the backend log's size before the tap and reads the PIN only from lines
        // logged after it.
        String otp = requestOtp(form);
        // Waits until the button has a tag, so the toast and the countdown text are read only
        // after the request comes back.
        await(() -> otpButton.getTag());
        assertEquals(form.getString(R.string.zalrodor_sdk_mpg_sent), ShadowToast.getTextOfLatestToast());
        assertFalse(otpButton.getProgressVisibility());
        // Allows 119 to 120 seconds so that one tick may already have passed, e.g. "01:59" gives
        // 119.
        int left = seconds(otpButton.getText());
        assertTrue(otpButton.getText(), left >= 119 && left <= 120);
        // Moving the main looper on by 60 s takes exactly 60 off the countdown.
        idle(60_000);
        assertEquals(left - 60, seconds(otpButton.getText()));

        typeOnKeyboard(form, R.id.edt_pin, otp);
        String authority = form.getIntent().getData().getQueryParameter("authority");
        // The authority comes from the form's own Uri, and marking it paid lets the pay tap
        // succeed.
        GatewayRoutes.markPaid(authority);
        idle(2000);
        form.findViewById(R.id.btn_pay).performClick();
        // The result is read only after the form finishes.
        Intent result = await(() -> form.isFinishing() ? shadowOf(form).getResultIntent() : null);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("com.zalrodor.provider.mpg.payment.result", result.getAction());
        Uri paid = result.getData();
        // The result Uri carries back the token of the form's request Uri and the raw amount
        // without grouping.
        assertEquals(form.getIntent().getData().getQueryParameter("token"), paid.getQueryParameter("token"));
        assertEquals("20000", paid.getQueryParameter("amount"));

        // Closed here so that the next order opens its own sheet.
        sheets.get(0).destroy();

        // the payer's next payment offers the card: picked, it fills the number and the expiry
        MobilePaymentGatewayActivity next = formFor("09351110003");
        // The card just paid with is now offered to this payer.
        assertEquals(View.VISIBLE, next.findViewById(R.id.btn_cards).getVisibility());
        next.findViewById(R.id.edt_pan).requestFocus();
        next.findViewById(R.id.edt_pan).performClick();
        // Waits for the card list to show two rows; the saved card is the second one.
        RecyclerView cards = await(() -> {
            CardListSheet sheet = (CardListSheet) next.getSupportFragmentManager().findFragmentByTag("CardListSheet");
            RecyclerView list = sheet == null || sheet.getView() == null ? null : sheet.getView().findViewById(R.id.recycler_cards);
            return list != null && list.getChildCount() == 2 ? list : null;
        });
        assertTrue(((TextView) cards.getChildAt(1).findViewById(R.id.txt_mask)).getText().toString().endsWith("7893"));
        cards.getChildAt(1).performClick();
        assertEquals("6037-9912-3456-7893", text(next, R.id.edt_pan));
        // Picking the card fills the expiry too, the same one picked on the first form.
        assertEquals(text(form, R.id.edt_date), text(next, R.id.edt_date));
    }

    @Test
    public void cardRulesStopThePaymentAndTheTimeoutClosesTheForm() throws Exception {
        // A new payer's number, so no card from the first test is offered.
        MobilePaymentGatewayActivity form = formFor("09351110004");
        EditText pan = form.findViewById(R.id.edt_pan);
        typePan(form, "6037991234567890");
        // The wrong card number is shown in red, and tapping pay only shows the invalid-card
        // toast.
        assertEquals(ContextCompat.getColor(form, android.R.color.holo_red_dark), pan.getCurrentTextColor());
        form.findViewById(R.id.btn_pay).performClick();
        assertEquals(form.getString(R.string.zalrodor_sdk_mpg_invalid_pan), ShadowToast.getTextOfLatestToast());

        // Clearing the field and typing the valid card turns the text black again.
        pan.setText("");
        typePan(form, CARD);
        assertEquals(ContextCompat.getColor(form, android.R.color.black), pan.getCurrentTextColor());
        typeOnKeyboard(form, R.id.edt_cvv, "123");
        // A PIN typed without requesting one; pay shows the invalid-PIN toast.
        typeOnKeyboard(form, R.id.edt_pin, "1234");
        idle(2000);
        form.findViewById(R.id.btn_pay).performClick();
        assertEquals(form.getString(R.string.zalrodor_sdk_mpg_invalid_pin), ShadowToast.getTextOfLatestToast());

        // PIN, CVV2 and card fit, but the expiry has no year: nothing is sent
        typeOnKeyboard(form, R.id.edt_pin, "5");
        ((EditText) form.findViewById(R.id.edt_date)).setText(" / 02");
        // The log size and a toast reset taken before the tap show that the empty year stops the
        // payment with no toast and no pay.json call.
        int sent = Backend.log().size();
        ShadowToast.reset();
        idle(2000);
        form.findViewById(R.id.btn_pay).performClick();
        idle(500);
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(Backend.log().subList(sent, Backend.log().size()).toString().contains("pay.json"));

        // the payment's time runs out on the form's timer
        idle(15 * 60 * 1000);
        assertTrue(form.isFinishing());
    }

    @Test
    public void turnedFormKeepsOneCountdownAndAsksForPinAndCvvAgain() throws Exception {
        // The form is filled, with a requested PIN, and then 5 minutes of the countdown pass.
        MobilePaymentGatewayActivity form = formFor("09351110006");
        typePan(form, CARD);
        ((EditText) form.findViewById(R.id.edt_date)).setText("09 / 02");
        typeOnKeyboard(form, R.id.edt_cvv, "123");
        typeOnKeyboard(form, R.id.edt_pin, requestOtp(form));
        idle(5 * 60 * 1000);

        // the keyboard put away, the phone turned
        ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag(KeyboardSheet.class.getName())).getDialog().cancel();
        idle(100);
        // The controller saved by formFor rebuilds the form, as when the phone is turned, and the
        // loop then waits again for the merchant name.
        MobilePaymentGatewayActivity turned = shown.recreate().get();
        await(() -> text(turned, R.id.txt_merchant_name).isEmpty() ? null : true);
        // With the 5 minutes above, 15 min 5 s have now passed and the turned form is still open;
        // the 5 further minutes below close it.
        idle(10 * 60 * 1000 + 5000);
        assertFalse(turned.isFinishing());

        // After recreation the PIN and CVV2 fields are empty, so pay shows the invalid-PIN toast
        // and sends no pay.json call.
        assertEquals("", text(turned, R.id.edt_pin) + text(turned, R.id.edt_cvv));
        int sent = Backend.log().size();
        turned.findViewById(R.id.btn_pay).performClick();
        idle(500);
        assertEquals(turned.getString(R.string.zalrodor_sdk_mpg_invalid_pin), ShadowToast.getTextOfLatestToast());
        assertFalse(Backend.log().subList(sent, Backend.log().size()).toString().contains("pay.json"));

        idle(5 * 60 * 1000);
        assertTrue(turned.isFinishing());
    }

    /** mm:ss as seconds. */
    private static int seconds(String time) {
        // Takes two-digit minutes before a colon at index 2, e.g. "02:00" gives 120.
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }
}
