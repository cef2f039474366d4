package com.zalrodor;

import static com.brineno.app.charge.activity.Steps.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brineno.app.charge.G;
import com.brineno.app.charge.activity.ResultsActivity;
import com.zalrodor.provider.core.ZalroDorCoreProvider;
import com.zalrodor.provider.mpg.MobilePaymentGatewayActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dortaro.PurchaseSession;
import app.payment.model.TransactionResult;
import app.payment3.PurchaseRequest;
import app.ui.sheet.MonthYearPickerSheet;
import ir.farasan.app.R;
import keyboard.KeyboardSheet;
import q7.LauncherFragment;
import service.ServiceListener;
import service.ServiceStatus;
import stubs.Backend;
import stubs.GatewayRoutes;
import task.PaymentCallback;

/** The steps the SDK's flow tests share: a payer's order, the checkout sheet, the card form. */
public final class SdkSteps {

    /**
     * Runs every main-looper task due within that span of virtual time; delayed work such as the
     * form's timers and smooth scrolls only happens through this.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** An in-app top-up order of the payer (an MTN number): the ResultsActivity intent it opens. */
    public static Intent inAppOrder(Activity host, String cellphone) throws InterruptedException {
        device(host);
        G.topActivity = host;
        new PurchaseSession.InAppPurchase().topUp("MTN", "20000", cellphone, cellphone, "", "false");
        // nextStart gives null until the order has started ResultsActivity, which keeps await
        // polling.
        return await(() -> nextStart(host, ResultsActivity.class));
    }

    /** The merchant's screen starts the client for the request; the sheet's activity runs. */
    public static ActivityController<LauncherActivity> checkout(Activity host, PurchaseRequest request,
                                                                 PaymentCallback<TransactionResult> callback) {
        device(host);
        // The listener's callbacks are left empty because the steps find the sheet through the
        // started activity, not through the service status.
        CheckoutClient.newBuilder(host).e().setListener(new ServiceListener() {
            @Override
            public void setupFinished(ServiceStatus serviceStatus) {
            }

            @Override
            public void serviceDisconnected() {
            }
        }).build().startCheckout(request, callback);
        // Robolectric only records the client's start of LauncherActivity, so the sheet is built
        // and set up here from that recorded intent.
        return Robolectric.buildActivity(LauncherActivity.class, nextStart(host, LauncherActivity.class)).setup();
    }

    /**
     * The device's part: the app's launcher icon (LogoView shows it beside the merchant's) and the
     * manifest's providers made at the app's start (Robolectric makes none), here the SDK's.
     */
    static void device(Activity host) {
        shadowOf(host.getPackageManager()).setApplicationIcon(host.getPackageName(), new ColorDrawable(Color.GREEN));
        Robolectric.setupContentProvider(ZalroDorCoreProvider.class);
    }

    /**
     * Null until the launcher has added the sheet under its class name.
     */
    public static LauncherFragment sheet(Activity launcher) {
        return (LauncherFragment) ((LauncherActivity) launcher).getSupportFragmentManager()
                .findFragmentByTag(LauncherFragment.class.getName());
    }

    /** The sheet's shown part of that class, once its view is there. */
    public static <T extends Fragment> T part(Activity launcher, Class<T> type) throws InterruptedException {
        return await(() -> {
            // Only a part whose view exists counts, so callers can look up its views at once.
            // Returning null keeps await polling.
            for (Fragment fragment : sheet(launcher).getChildFragmentManager().getFragments())
                if (type.isInstance(fragment) && fragment.getView() != null)
                    return type.cast(fragment);
            return null;
        });
    }

    /** The card form's Uri the sheet asked for (Robolectric lists every start there). */
    public static Intent cardFormRequest(Activity launcher) throws InterruptedException {
        return await(() -> {
            // Each poll uses up the recorded starts, so a non-VIEW start skipped here is gone for
            // later lookups.
            for (IntentForResult started; (started = shadowOf(launcher).getNextStartedActivityForResult()) != null; )
                if (Intent.ACTION_VIEW.equals(started.intent.getAction()))
                    return started.intent;
            return null;
        });
    }

    /** The next start of that activity, skipping others (Robolectric lists the app's starts together). */
    public static Intent nextStart(Activity from, Class<? extends Activity> type) {
        // Skipped starts are used up too, and an intent with no component never matches. Null
        // means the list ran out.
        for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; )
            if (started.getComponent() != null && started.getComponent().getClassName().equals(type.getName()))
                return started;
        return null;
    }

    /** The card form, started from that Uri, once it shows its payment. */
    public static ActivityController<MobilePaymentGatewayActivity> cardForm(Intent intent) throws InterruptedException {
        // The card form is built on a copy of the request, so its changes to its own intent don't
        // reach the caller's.
        ActivityController<MobilePaymentGatewayActivity> form = Robolectric.buildActivity(MobilePaymentGatewayActivity.class, new Intent(intent)).setup();
        // The merchant's name is filled only once the form has its payment, so an empty name means
        // it hasn't loaded yet.
        await(() -> text(form.get(), R.id.txt_merchant_name).isEmpty() ? null : true);
        return form;
    }

    /** Types the digits one by one, as the PAN field's formatting expects. */
    public static void typePan(Activity form, String pan) {
        EditText field = form.findViewById(R.id.edt_pan);
        // One append per digit gives the field a change per digit, for example "6037991234567893"
        // shows as "6037-9912-3456-7893".
        for (char digit : pan.toCharArray())
            field.append(String.valueOf(digit));
    }

    /** Taps the field, then the digits on the safe keyboard it opens, then Done. */
    public static void typeOnKeyboard(MobilePaymentGatewayActivity form, int field, String digits) throws InterruptedException {
        form.findViewById(field).performClick();
        View keyboard = await(() -> {
            Fragment sheet = form.getSupportFragmentManager().findFragmentByTag(KeyboardSheet.class.getName());
            // The "0" key is the sign that the keyboard's keys are laid out.
            return sheet == null || sheet.getView() == null || sheet.getView().findViewWithTag("0") == null ? null : sheet.getView();
        });
        for (char digit : digits.toCharArray())
            keyboard.findViewWithTag(String.valueOf(digit)).performClick();
        keyboard.findViewWithTag("done").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the expiry sheet and turns both wheels a row on: the middle row shows this year and month 02. */
    public static String pickExpiry(MobilePaymentGatewayActivity form) throws InterruptedException {
        form.findViewById(R.id.edt_date).performClick();
        View sheet = await(() -> {
            Fragment picker = form.getSupportFragmentManager().findFragmentByTag(MonthYearPickerSheet.class.getName());
            return picker == null ? null : picker.getView();
        });
        for (int wheel : new int[]{R.id.recycler_year, R.id.recycler_month}) {
            RecyclerView recycler = sheet.findViewById(wheel);
            // Scrolling by one child's height moves the wheel one row, and the idle lets the
            // scroll settle before the next wheel or before the date is read.
            recycler.smoothScrollBy(0, recycler.getChildAt(0).getHeight());
            idle(1000);
        }
        return text(form, R.id.edt_date);
    }

    /** Asks for the dynamic PIN and reads it from the "SMS" the gateway sent. */
    public static String requestOtp(MobilePaymentGatewayActivity form) throws InterruptedException {
        // Only log lines after this count is taken are searched, so a PIN texted for an earlier
        // order isn't picked up.
        int sent = Backend.log().size();
        form.findViewById(R.id.btn_otp).performClick();
        return await(() -> {
            for (Object line : Backend.log().subList(sent, Backend.log().size())) {
                // The first match among the new lines is taken.
                Matcher otp = Pattern.compile("dynamic PIN (\\d+)").matcher(String.valueOf(line));
                if (otp.find())
                    return otp.group(1);
            }
            return null;
        });
    }

    /** Fills the form with a card and pays (the bank takes the money when paid); the form's result. */
    public static Intent payByCard(MobilePaymentGatewayActivity form, String pan, boolean paid) throws InterruptedException {
        typePan(form, pan);
        pickExpiry(form);
        typeOnKeyboard(form, R.id.edt_cvv, "123");
        String otp = requestOtp(form);
        typeOnKeyboard(form, R.id.edt_pin, otp);
        if (paid)
            GatewayRoutes.markPaid(form.getIntent().getData().getQueryParameter("authority"));
        idle(2000);
        form.findViewById(R.id.btn_pay).performClick();
        // The result is read only once the form is finishing, and null keeps await polling.
        return await(() -> form.isFinishing() ? shadowOf(form).getResultIntent() : null);
    }

    public static String text(Activity activity, int id) {
        // The cast throws if the view isn't a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
