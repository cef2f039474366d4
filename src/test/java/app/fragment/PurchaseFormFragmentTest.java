/*
 * Starts the SDK checkout from a plain merchant activity for a SKU, finds the PurchaseFormFragment
 * in the launcher's sheet, and checks the form's fields, the coupon flow and the amounts shown by
 * the PaymentHeaderFragment. Each helper wraps one UI step. form starts the checkout and keeps its
 * controller in launcher, and enterCoupon opens and submits the coupon sheet. header reads a
 * TextView from the header fragment, and continueToMethods submits the form and taps the first
 * payment method. The lambdas passed to await return null while the wanted state isn't reached,
 * and a value (the sheet, or true) once it is.
 */
package app.fragment;

import static com.brineno.app.charge.activity.Steps.await;
import static com.zalrodor.SdkSteps.cardFormRequest;
import static com.zalrodor.SdkSteps.checkout;
import static com.zalrodor.SdkSteps.part;
import static com.zalrodor.SdkSteps.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrodor.LauncherActivity;
import com.zalrodor.provider.view.customView.InputHolderView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.dialog.CouponDialogFragment;
import app.payment3.SkuPurchaseRequest;
import ir.farasan.app.R;

@RunWith(RobolectricTestRunner.class)
public class PurchaseFormFragmentTest {
    /**
     * Set by form and destroyed after each test so that a checkout sheet doesn't outlive its test.
     */
    private ActivityController<LauncherActivity> launcher;

    @After
    public void closeTheSheet() {
        // launcher is null when a test failed before form ran.
        if (launcher != null && !launcher.get().isDestroyed())
            launcher.destroy();
    }

    private PurchaseFormFragment form(String sku) throws InterruptedException {
        Activity merchant = Robolectric.buildActivity(Activity.class).setup().get();
        // The checkout response is ignored; the tests read state from the views instead.
        launcher = checkout(merchant, new SkuPurchaseRequest(sku), response -> { });
        return part(launcher.get(), PurchaseFormFragment.class);
    }

    /** Types the code on the coupon sheet the form's coupon row opens. */
    private void enterCoupon(PurchaseFormFragment form, String code) throws InterruptedException {
        form.requireView().findViewById(R.id.coupon_layout).performClick();
        // Waits until the coupon dialog, tagged with its class name in the form's child fragment
        // manager, exists and has a view.
        ViewGroup sheet = await(() -> {
            CouponDialogFragment dialog = (CouponDialogFragment) form.getChildFragmentManager().findFragmentByTag(CouponDialogFragment.class.getName());
            return dialog == null ? null : (ViewGroup) dialog.getView();
        });
        ((EditText) sheet.getChildAt(0)).setText(code);
        sheet.getChildAt(1).performClick();
        // Returns only once the dialog is gone, so the caller's assertions run after the sheet has
        // closed.
        await(() -> form.getChildFragmentManager().findFragmentByTag(CouponDialogFragment.class.getName()) == null ? true : null);
    }

    private String header(int id) {
        // The header sits in the sheet's child fragment manager under the tag
        // PaymentHeaderFragment, not inside the form.
        return ((TextView) sheet(launcher.get()).getChildFragmentManager().findFragmentByTag("PaymentHeaderFragment").requireView().findViewById(id)).getText().toString();
    }

    /** Continues to the gateway's methods; the header then shows the authority's amount. */
    private void continueToMethods(PurchaseFormFragment form) throws InterruptedException {
        form.requireView().findViewById(R.id.continueButton).performClick();
        RecyclerView methods = part(launcher.get(), MethodListFragment.class).requireView().findViewById(R.id.recycler_payment_methods);
        // Both conditions must hold: the method list has rows, and the authority text has changed
        // from the SKU to a value starting with #.
        await(() -> methods.getChildCount() > 0 && header(R.id.txt_authority).startsWith("#") ? true : null);
        // The first method is the one that leads to the card form checked by cardFormRequest.
        methods.getChildAt(0).performClick();
    }

    @Test
    public void skuBoughtWithACouponGoesOnToTheCard() throws Exception {
        PurchaseFormFragment form = form("gold-coins-100");
        View view = form.requireView();
        // Required fields carry the اجباری suffix in their hint and optional ones carry اختیاری,
        // and the description field is hidden for this SKU.
        assertEquals("Name (اجباری)", ((EditText) view.findViewById(R.id.edt_name)).getHint().toString());
        assertEquals("Email (اختیاری)", ((EditText) view.findViewById(R.id.edt_email)).getHint().toString());
        assertEquals(View.GONE, view.findViewById(R.id.edt_description).getVisibility());
        InputHolderView couponRow = view.findViewById(R.id.coupon_layout);
        assertEquals(View.VISIBLE, couponRow.getImgArrow().getVisibility());
        // Before any gateway step, the authority line shows the SKU itself.
        assertEquals("gold-coins-100", header(R.id.txt_authority));
        assertTrue(header(R.id.txt_amount).contains("50,000"));

        // a required field left empty
        view.findViewById(R.id.continueButton).performClick();
        assertEquals(form.getString(R.string.name_required), ShadowToast.getTextOfLatestToast());

        // the coupon takes 20% off the header's amount
        enterCoupon(form, "WELCOME20");
        // 20% of 50,000 is 10,000, so the amount reads 40,000, and the old 50,000 stays visible
        // with the strike-through paint flag set.
        assertTrue(header(R.id.txt_amount).contains("40,000"));
        TextView original = sheet(launcher.get()).getChildFragmentManager().findFragmentByTag("PaymentHeaderFragment").requireView().findViewById(R.id.txt_discount);
        assertEquals(View.VISIBLE, original.getVisibility());
        assertTrue(original.getText().toString().contains("50,000") && (original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        ((EditText) view.findViewById(R.id.edt_name)).setText("Sara");
        ((EditText) view.findViewById(R.id.edt_mobile)).setText("09121234567");
        continueToMethods(form);
        // The discounted amount is still shown after the gateway has answered.
        assertTrue(header(R.id.txt_amount).contains("40,000"));
        assertTrue(cardFormRequest(launcher.get()).getData().toString().startsWith("https://next.payments.example/pg/v4/mpg?token="));
    }

    @Test
    public void refusedCouponLeavesTheFullPrice() throws Exception {
        // This SKU keeps its 120,000 price after WELCOME20, so the discount line stays hidden. No
        // name is typed here, yet the form still moves on to the methods.
        PurchaseFormFragment form = form("premium-month");
        enterCoupon(form, "WELCOME20");
        assertEquals(View.GONE, sheet(launcher.get()).getChildFragmentManager().findFragmentByTag("PaymentHeaderFragment").requireView().findViewById(R.id.txt_discount).getVisibility());
        assertTrue(header(R.id.txt_amount).contains("120,000"));

        ((EditText) form.requireView().findViewById(R.id.edt_mobile)).setText("09121234567");
        ((EditText) form.requireView().findViewById(R.id.edt_email)).setText("sara@mail.example");
        continueToMethods(form);
        assertTrue(header(R.id.txt_amount).contains("120,000"));
    }
}
