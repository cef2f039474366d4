/*
 * Checks the dialogs shown after a purchase: one for an order left unpaid at the gateway, and the
 * receipt rows DialogBuilder lays out from a JSON object of labels and values. The first test
 * starts an online pin purchase from the dashboard and waits for the gateway page it opens. It
 * then comes back to DialogActivity through that page's address and reads both the latest dialog
 * and the pin table. The second test builds receipts directly and looks up their rows by key.
 */
package com.brineno.app.charge.activity;

import static com.brineno.app.charge.activity.Steps.await;
import static com.brineno.app.charge.activity.Steps.backFromGateway;
import static com.brineno.app.charge.activity.Steps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.room.Room;

import com.brineno.app.charge.roomHelper.ChrDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.dortaro.DialogBuilder;
import app.dortaro.PurchaseSession;
import ir.farasan.app.R;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Test
    public void unpaidOrderEndsInTheFailureDialogWithNothingSaved() throws Exception {
        Activity screen = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        new PurchaseSession.OnlinePurchase().payOnlinePin("09121234567", "CC-MCI-10000", "", "Internet");
        // await returns once the purchase has started an activity, the gateway page in the
        // browser.
        Intent browser = await(() -> shadowOf(screen).getNextStartedActivity());
        // the user leaves the gateway page without paying
        Robolectric.buildActivity(DialogActivity.class, backFromGateway(browser.getDataString())).setup();

        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The collected text is passed as the assert message, so a failure shows the dialog's full
        // contents.
        assertTrue(shown, shown.contains("نا موفق") && shown.contains("پرداخت انجام نشد"));
        // Room opens the app's database file by its name, and main-thread queries are allowed
        // because the test reads it directly; an empty pin table means the failed order stored
        // nothing.
        assertEquals(0, Room.databaseBuilder(screen, ChrDatabase.class, "databases").allowMainThreadQueries().build().pinDao().getAll().size());
    }

    /** The receipt's rows when no order of keys is given, when a listed key has no value, and a link with nothing after its comma. */
    @Test
    public void receiptRowsAreFoundByTheValuesTheyShow() throws Exception {
        Activity screen = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        JSONObject details = new JSONObject().put("مبلغ", "10,000").put("رمز", "123456");

        DialogBuilder unordered = new DialogBuilder(screen, screen).setDialogType("purchaseDialog");
        unordered.setDetails(details);
        String shown = texts(unordered.show().getWindow().getDecorView());
        assertTrue(shown, shown.contains("10,000") && shown.contains("123456"));

        // a pin with no serial: the serial is listed but makes no row
        DialogBuilder receipt = new DialogBuilder(screen, screen).setDialogType("purchaseDialog");
        // The keys set the order of the rows, and the immutable List.of is copied into an
        // ArrayList.
        receipt.setKeys(new ArrayList<>(List.of("سریال", "مبلغ", "رمز")));
        receipt.setDetails(details);
        receipt.show();
        // The badge is added after show; getRowView then returns the ImageView for that key, and
        // the badge's parent row holds the value.
        receipt.addBadgeImage(R.drawable.ic_phone, "رمز");
        View badge = receipt.getRowView("رمز");
        assertTrue(badge instanceof ImageView);
        assertTrue(texts((View) badge.getParent()).contains("123456"));
        // The serial key has no value in details, so no row exists for it and the lookup gives
        // null.
        assertNull(receipt.getRowView("سریال"));

        DialogBuilder film = new DialogBuilder(screen, screen).setDialogType("purchaseDialog");
        film.setKeys(new ArrayList<>(List.of("لینک دانلود")));
        film.setHighlightKey("لینک دانلود");
        film.setDetails(new JSONObject().put("لینک دانلود", "دانلود فیلم,"));
        film.show();
        // A link value that ends in a comma shows only the text before the comma.
        assertEquals("دانلود فیلم", ((TextView) film.getRowView("لینک دانلود")).getText().toString());
    }
}
