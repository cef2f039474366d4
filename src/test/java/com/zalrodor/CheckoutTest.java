/*
 * Walks an in-app checkout of the payment SDK under Robolectric. An order from SdkSteps.inAppOrder
 * goes to ResultsActivity, which starts LauncherActivity, the payment sheet; the test reads the
 * sheet's fragments, answers its card-form request and reads the result. The fields order, results
 * and launcher are set by each test so the @After hook can destroy a sheet left running. What the
 * caller sees comes only after the sheet is destroyed: a DialogActivity start on success, a toast
 * and a finish on failure.
 */
package com.zalrodor;

import static com.brineno.app.charge.activity.Steps.await;
import static com.brineno.app.charge.activity.Steps.texts;
import static com.zalrodor.SdkSteps.cardForm;
import static com.zalrodor.SdkSteps.cardFormRequest;
import static com.zalrodor.SdkSteps.inAppOrder;
import static com.zalrodor.SdkSteps.nextStart;
import static com.zalrodor.SdkSteps.part;
import static com.zalrodor.SdkSteps.payByCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.brineno.app.charge.activity.DialogActivity;
import com.brineno.app.charge.activity.ResultsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.fragment.MethodListFragment;
import app.fragment.PaymentDetailsFragment;
import app.fragment.ResultFragment;
import ir.farasan.app.R;
import stubs.PurchaseRoutes;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    private Intent order;
    private ResultsActivity results;
    private ActivityController<LauncherActivity> launcher;

    @After
    public void closeTheSheet() {
        // Tests that already destroyed the sheet leave isDestroyed true, so it is not destroyed
        // twice.
        if (launcher != null && !launcher.get().isDestroyed())
            launcher.destroy();
    }

    /** An in-app order checked out on the sheet and paid on the card form: the result shown. */
    private ResultFragment payInTheApp(String cellphone, boolean paid) throws Exception {
        // A bare activity serves only as the context that places the order.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        order = inAppOrder(host, cellphone);
        results = Robolectric.buildActivity(ResultsActivity.class, order).setup().get();
        // The sheet is built from the intent ResultsActivity started, so it gets what the app
        // passes on.
        launcher = Robolectric.buildActivity(LauncherActivity.class, nextStart(results, LauncherActivity.class)).setup();

        // the header of the authority, above its methods; the card, asked for by the app, opens at once
        String authority = order.getStringExtra("Token");
        String header = texts(part(launcher.get(), PaymentDetailsFragment.class).requireView());
        // The header shows the authority without its first character and leading zeros, e.g. a
        // token A000123 shows as #123.
        assertTrue(header, header.contains("#" + Integer.parseInt(authority.substring(1))) && header.contains("20,000") && header.contains("Charge"));
        part(launcher.get(), MethodListFragment.class);
        // The card form request is answered through receiveResult, as if the card form activity
        // had returned.
        Intent request = cardFormRequest(launcher.get());
        Intent result = payByCard(cardForm(request).get(), "6037991234567893", paid);
        shadowOf(launcher.get()).receiveResult(request, Activity.RESULT_OK, result);
        return part(launcher.get(), ResultFragment.class);
    }

    @Test
    public void inAppCheckoutPaidByCardEndsInTheReceipt() throws Exception {
        ResultFragment shown = payInTheApp("09351110001", true);
        // The refId the stub recorded for the order hash must appear in the receipt.
        String refId = (String) PurchaseRoutes.result(order.getStringExtra("OrderHash")).get("refId");
        String receipt = texts(shown.requireView());
        assertTrue(receipt, receipt.contains("Payment succeeded") && receipt.contains(refId));

        // closing the sheet ends the service: the app verifies its order and shows the receipt
        shown.requireView().findViewById(R.id.btn_close).performClick();
        assertTrue(launcher.get().isFinishing());
        launcher.destroy();
        Intent dialog = await(() -> nextStart(results, DialogActivity.class));
        assertEquals("Success", dialog.getStringExtra("status"));
        assertTrue(dialog.getStringExtra("json").contains(refId));
    }

    @Test
    public void cardFormResultWithoutItsAmountShowsAFailure() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        order = inAppOrder(host, "09351110005");
        launcher = Robolectric.buildActivity(LauncherActivity.class, nextStart(Robolectric.buildActivity(ResultsActivity.class, order).setup().get(), LauncherActivity.class)).setup();
        Intent request = cardFormRequest(launcher.get());
        // The result carries the request's token but no amount, which must end in a failure
        // screen.
        Uri answer = Uri.parse("https://next.payments.example/pg/v4/result?id=1&token=" + request.getData().getQueryParameter("token"));
        shadowOf(launcher.get()).receiveResult(request, Activity.RESULT_OK, new Intent("com.zalrodor.provider.mpg.payment.result").setData(answer));
        assertTrue(texts(part(launcher.get(), ResultFragment.class).requireView()).contains("Payment failed"));
    }

    @Test
    public void unpaidCardPaymentReachesTheCallerAsFailure() throws Exception {
        ResultFragment shown = payInTheApp("09351110002", false);
        assertTrue(texts(shown.requireView()).contains("Payment failed"));

        shown.requireView().findViewById(R.id.btn_close).performClick();
        launcher.destroy();
        // On failure the caller shows a toast and finishes without starting the receipt.
        assertEquals("پرداخت ناموفق بود.", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isFinishing());
        assertNull(nextStart(results, DialogActivity.class));
    }
}
