/*
 * Robolectric tests of operator service screens, the code input dialog, the call permission path,
 * the other-products catalog and the remote activation switch. The helpers walk the screens by
 * label. details taps an operator button and a service group. click taps a label's row and idles
 * the main looper. start builds the activity the last tap started, and dialled reads the call
 * intent a tap produced. getNextStartedActivity removes the intent it returns, so each check reads
 * the intent of the tap just before it. Tests that change Backend.map("init") undo the change in a
 * finally block.
 */
package com.brineno.app.charge.activity;

import static com.brineno.app.charge.activity.Steps.await;
import static com.brineno.app.charge.activity.Steps.find;
import static com.brineno.app.charge.activity.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brineno.app.charge.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ir.farasan.app.R;
import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class OperatorsAndProductsTest {

    @Test
    public void operatorServicesDialGuideGroupAndScreens() throws Exception {
        // Granting CALL_PHONE up front lets each code row dial at once instead of asking first.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        ServiceDetailsActivity charge = details("btnMci", "خدمات شارژ");
        click(charge, "مانده حساب");
        // A code row dials its USSD string, with '#' percent-encoded as %23.
        assertEquals("tel:*140*1%23", dialled(charge));
        click(charge, "راهنما");
        // The guide row shows the guide panel instead of dialling.
        assertEquals(View.VISIBLE, charge.findViewById(R.id.layoutGuide).getVisibility());
        assertEquals("کدهای شارژ همراه اول", ((TextView) charge.findViewById(R.id.txtGuide)).getText().toString().trim());

        ServiceDetailsActivity songs = details("btnMci", "آهنگ پیشواز");
        click(songs, "خدمات دیگر");
        // Further codes sit in a dialog, and tapping one of its rows dials just like a row on the
        // screen.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "لغو آهنگ");
        assertEquals("tel:*140*3*0%23", dialled(songs));

        ServiceDetailsActivity internet = details("btnMtn", "اینترنت");
        // Some rows open screens instead: the package row passes the operator name, and the WiMax
        // row opens TopUpActivity with activityName "WiMax".
        click(internet, "خرید بسته اینترنت");
        Intent packages = shadowOf(internet).getNextStartedActivity();
        assertEquals(InternetPackageActivity.class.getName(), packages.getComponent().getClassName());
        assertEquals("mtn", packages.getStringExtra("operatorName"));
        click(internet, "خرید شارژ وایمکس");
        Intent wimax = shadowOf(internet).getNextStartedActivity();
        assertEquals(TopUpActivity.class.getName(), wimax.getComponent().getClassName());
        assertEquals("WiMax", wimax.getStringExtra("activityName"));
    }

    @Test
    public void inputDialogRefusesAWrongNumberAndTwoEqualNumbers() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        ServiceDetailsActivity calls = details("btnMci", "تماس");
        click(calls, "تغییر شماره");
        Dialog input = ShadowDialog.getLatestDialog();
        // The dialog's EditTexts come back in layout order.
        List<EditText> fields = fields(input.getWindow().getDecorView(), new ArrayList<>());
        // A first number that is not of this operator is refused. Once it is fixed, the same
        // number in both fields is refused too.
        fields.get(0).setText("09351234567");
        fields.get(1).setText("09121234567");
        input.findViewById(R.id.btnConfirm).performClick();
        assertEquals(app().getString(R.string.incorrect_mci_cellphone), ShadowToast.getTextOfLatestToast());
        fields.get(0).setText("09121234567");
        input.findViewById(R.id.btnConfirm).performClick();
        assertEquals(app().getString(R.string.same_cellphone), ShadowToast.getTextOfLatestToast());
        // Neither refusal dials or closes the dialog.
        assertNull(shadowOf(calls).getNextStartedActivity());
        assertTrue(input.isShowing());

        // a new dialog starts empty: what the closed one held is not dialled
        ServiceDetailsActivity charge = details("btnMci", "خدمات شارژ");
        click(charge, "انتقال شارژ");
        input = ShadowDialog.getLatestDialog();
        fields = fields(input.getWindow().getDecorView(), new ArrayList<>());
        fields.get(0).setText("1234");
        fields.get(1).setText("50000");
        fields.get(2).setText("09121234567");
        // After the filled dialog is dismissed, the reopened one must be empty: confirming at once
        // asks for all blanks instead of dialling the old values.
        input.dismiss();
        click(charge, "انتقال شارژ");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals(app().getString(R.string.please_fill_all_blanks), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(charge).getNextStartedActivity());
    }

    @Test
    public void filledTemplateIsDialledOnceTheCallPermissionIsGranted() throws Exception {
        // With CALL_PHONE denied, confirming a filled template goes through the explanation dialog
        // and PermissionsResultActivity.
        shadowOf(app()).denyPermissions(Manifest.permission.CALL_PHONE);
        ServiceDetailsActivity charge = details("btnMci", "خدمات شارژ");
        click(charge, "انتقال شارژ");
        Dialog input = ShadowDialog.getLatestDialog();
        List<EditText> fields = fields(input.getWindow().getDecorView(), new ArrayList<>());
        fields.get(0).setText("1234");
        fields.get(1).setText("50000");
        fields.get(2).setText("09121234567");
        input.findViewById(R.id.btnConfirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUnderstand).performClick();

        Intent ask = shadowOf(charge).getNextStartedActivity();
        // The fields fill the template in reverse order: typing 1234, 50000 and 09121234567 into
        // fields 0, 1 and 2 gives *140*2*09121234567*50000*1234#.
        assertEquals("*140*2*09121234567*50000*1234#", ask.getStringExtra("operator"));
        PermissionsResultActivity host = Robolectric.buildActivity(PermissionsResultActivity.class, ask).setup().get();
        // The request the host made is answered with its own request code and permissions, so the
        // result matches what it asked for.
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The host itself dials the template and then finishes.
        assertEquals("tel:*140*2*09121234567*50000*1234%23", dialled(host));
        assertTrue(host.isFinishing());

        // a cancelled request has empty results
        PermissionsResultActivity cancelled = Robolectric.buildActivity(PermissionsResultActivity.class, ask).setup().get();
        // Empty arrays, as a cancelled request delivers them, give the access-denied toast and
        // still finish the host.
        cancelled.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertEquals(app().getString(R.string.access_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void freeProductIsDownloadedAndAPricedOneReachesThePurchase() throws Exception {
        // The catalog is built from G.products, which the startup init data fills.
        waitFor(() -> G.products != null);
        G.userInfoPrefs.edit().putString("phone", "09121234567").commit();
        OtherProductsActivity other = Robolectric.buildActivity(OtherProductsActivity.class).setup().get();
        ((View) find(other.findViewById(R.id.layRoot), "آنتی ویروس").getParent()).performClick();
        ProductActivity kinds = (ProductActivity) start(other);
        kinds.findViewById(R.id.layFirst).performClick();
        ProductDetailsActivity avast = (ProductDetailsActivity) start(kinds);
        ViewGroup main = avast.findViewById(R.id.layoutMain);
        // The last child of the details list is the action. For a free product, it opens the
        // download link.
        main.getChildAt(main.getChildCount() - 1).performClick();
        // await polls because the download intent is started after asynchronous work.
        Intent download = await(() -> shadowOf(avast).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://main-api.example/downloads/AN-Avast-1U-Free.apk", download.getDataString());

        kinds.findViewById(R.id.laySecond).performClick();
        ProductDetailsActivity eset = (ProductDetailsActivity) start(kinds);
        // The second kind first shows its first variant's price.
        assertEquals("150,000", ((TextView) eset.findViewById(R.id.txtAmount)).getText().toString());
        ((ViewGroup) eset.findViewById(R.id.chrSpinner)).getChildAt(0).performClick();
        // The spinner's choices show in a popup window. The first child of its content holds one
        // row per variant, and row 1 is the second variant.
        ViewGroup variants = (ViewGroup) ((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(0);
        variants.getChildAt(1).performClick();
        assertEquals("350,000", ((TextView) eset.findViewById(R.id.txtAmount)).getText().toString());
        main = eset.findViewById(R.id.layoutMain);
        ((ViewGroup) main.getChildAt(main.getChildCount() - 1)).getChildAt(0).performClick();
        // the order the stand-in took is for the variant picked
        waitFor(() -> Backend.map("orders").values().stream()
                .anyMatch(order -> "AN-Eset-3U-1Y".equals(((Map<?, ?>) order).get("type"))));
    }

    @Test
    public void theFreeVariantShownIsTheOneDownloaded() throws Exception {
        // The init products are replaced with one kind holding a single variant priced "0".
        Backend.map("init").put("products", List.of(Map.of("key", "antivirus", "values", List.of(Map.of("key", "AN-Kaspersky",
                "values", List.of(Map.of("id", "AN-Kaspersky-1U-Free", "name", "نسخه رایگان", "price", "0")))))));
        try {
            Intent intent = new Intent(app(), ProductDetailsActivity.class).putExtra("name", "کسپرسکی")
                    .putExtra("productKey", "AN-Kaspersky").putExtra("productKind", "آنتی ویروس")
                    .putExtra("value", "[{\"id\":\"AN-Kaspersky-1U-Free\",\"name\":\"نسخه رایگان\",\"price\":\"0\"}]");
            ProductDetailsActivity free = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
            ViewGroup main = free.findViewById(R.id.layoutMain);
            main.getChildAt(main.getChildCount() - 1).performClick();
            Intent download = await(() -> shadowOf(free).getNextStartedActivity());
            // The download link is built from the variant's id.
            assertEquals("https://main-api.example/downloads/AN-Kaspersky-1U-Free.apk", download.getDataString());
        } finally {
            // Removing the replaced products restores the default init data for later tests.
            Backend.map("init").remove("products");
        }
    }

    @Test
    public void otherProductsRetryOfflineAndAfterFailedData() throws Exception {
        waitFor(() -> G.products != null);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the screen show its no-internet layout.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        OtherProductsActivity offline = Robolectric.buildActivity(OtherProductsActivity.class).setup().get();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.layoutNoInternetAccess).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Clearing G.products makes the retry fetch the products again instead of reusing the
        // loaded ones.
        G.products = null;
        offline.findViewById(R.id.btnTryAgain).performClick();
        waitFor(() -> G.products != null);
        // Idling two seconds of main-looper time runs the work posted after the fetch, so the
        // rebuilt rows exist before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(((ViewGroup) offline.findViewById(R.id.layRoot)).getChildCount() > 0);

        G.products = null;
        // With the network back but G.products null when the screen is built, the connection-error
        // layout shows. Its retry loads the products and fills the list.
        OtherProductsActivity failed = Robolectric.buildActivity(OtherProductsActivity.class).setup().get();
        assertEquals(View.VISIBLE, failed.findViewById(R.id.layoutConnectionError).getVisibility());
        failed.findViewById(R.id.tryAgain).performClick();
        waitFor(() -> G.products != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(((ViewGroup) failed.findViewById(R.id.layRoot)).getChildCount() > 0);
    }

    @Test
    public void remoteKillSwitchClosesTheScreensThroughTheExitDialog() throws Exception {
        waitFor(() -> app().getSharedPreferences("share_preferences", 0).contains("data"));
        // The init response now reports the service as inactive, with a message.
        // initializeProducts fetches it again, and the stored disable flag turns true.
        Backend.map("init").put("activation", Map.of("status", false, "message", "سرویس متوقف است"));
        try {
            G.initializeProducts();
            waitFor(() -> app().getSharedPreferences("disable_preferences", 0).getBoolean("disable", false));
        } finally {
            // Only the activation entry is removed, which restores the default response.
            Backend.map("init").remove("activation");
        }
        OperatorsActivity operators = Robolectric.buildActivity(OperatorsActivity.class).setup().get();
        // With the flag set, building the operators screen opens the exit dialog that carries the
        // message.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertNotNull(find(exit.getWindow().getDecorView(), "سرویس متوقف است"));
        ((View) find(exit.getWindow().getDecorView(), app().getString(R.string.closeApp))).performClick();
        // The close button sends DashboardActivity an intent with Exit set to true, and the
        // dashboard built from it finishes at once.
        Intent dashboard = shadowOf(operators).getNextStartedActivity();
        assertTrue(dashboard.getBooleanExtra("Exit", false));
        assertTrue(Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get().isFinishing());
    }

    // ---- helpers

    /** The operator button, then the service group: the screen listing the group's codes. */
    private static ServiceDetailsActivity details(String operatorButton, String group) throws Exception {
        OperatorsActivity operators = Robolectric.buildActivity(OperatorsActivity.class).setup().get();
        // getIdentifier resolves the button's id name at run time, which is why callers pass the
        // name as a string.
        operators.findViewById(operators.getResources().getIdentifier(operatorButton, "id", operators.getPackageName())).performClick();
        Activity services = start(operators);
        click(services, group);
        // The group's row must start ServiceDetailsActivity, or the cast fails.
        return (ServiceDetailsActivity) start(services);
    }

    private static Activity start(Activity from) throws ClassNotFoundException {
        // Takes the intent that the last tap on from started and hands it to Steps.start.
        return Steps.start(shadowOf(from).getNextStartedActivity());
    }

    private static void click(Activity screen, String label) {
        click(screen.getWindow().getDecorView(), label);
    }

    /** Taps the row holding the label (the label's parent carries the listener). */
    private static void click(View root, String label) {
        ((View) find(root, label).getParent()).performClick();
        // Idling the main looper runs work the tap posted, such as showing a dialog or starting a
        // screen, before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<EditText> fields(View view, List<EditText> found) {
        // A recursive pre-order walk adds to found, so the fields come back in layout order.
        if (view instanceof EditText)
            found.add((EditText) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                fields(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    private static String dialled(Activity from) {
        // Fails unless the next started intent is a call. The tel data is returned still encoded.
        Intent call = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getDataString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
