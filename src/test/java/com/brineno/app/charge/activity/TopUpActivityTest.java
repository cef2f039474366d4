/*
 * Exercises the top-up purchase screen under Robolectric against the Backend and PurchaseRoutes
 * stubs. The paid test follows the whole path: the screen places an order and starts a browser
 * intent at the gateway URL, the test marks that order paid and follows the page's link back
 * through UriActivity. It then shows the result in DialogActivity and checks both the receipt
 * dialog and the Room history. The other tests stop earlier, at the type an order records or the
 * number the phone field holds; orders are looked up in Backend by the gateway URL's last path
 * segment.
 */
package com.brineno.app.charge.activity;

import static com.brineno.app.charge.activity.Steps.await;
import static com.brineno.app.charge.activity.Steps.backFromGateway;
import static com.brineno.app.charge.activity.Steps.clickText;
import static com.brineno.app.charge.activity.Steps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.room.Room;

import com.brineno.app.charge.G;
import com.brineno.app.charge.roomHelper.ChrDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.data2.TopUp;
import ir.farasan.app.R;
import stubs.Backend;
import stubs.PurchaseRoutes;

@RunWith(RobolectricTestRunner.class)
public class TopUpActivityTest {

    @Test
    public void topUpPaidAtTheGatewayComesBackAsReceiptAndHistory() throws Exception {
        // The stored own number differs from the one entered, so the receipt and history must
        // carry the entered one.
        G.userInfoPrefs.edit().putString("phone", "09121234567").commit();
        TopUpActivity topUp = Robolectric.buildActivity(TopUpActivity.class).setup().get();
        ((EditText) topUp.findViewById(R.id.editPhone)).setText("09351234567");
        ((SeekBar) topUp.findViewById(R.id.SeekBar)).setProgress(1);
        // Progress 1 selects 20,000, shown with a thousands separator.
        assertEquals("20,000", ((TextView) topUp.findViewById(R.id.SeekBarToolTip)).getText().toString());
        clickText(topUp.getWindow().getDecorView(), topUp.getString(R.string.buy_charge));

        // the browser opens the gateway page; the test pays there, then follows its link back
        Intent browser = await(() -> shadowOf(topUp).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The gateway URL's last path segment is the order id the stub keys its orders by.
        PurchaseRoutes.markPaid(Uri.parse(browser.getDataString()).getLastPathSegment());
        // backFromGateway gives the intent UriActivity starts; building DialogActivity from it
        // shows the receipt dialog.
        Robolectric.buildActivity(DialogActivity.class, backFromGateway(browser.getDataString())).setup();

        String receipt = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The receipt text is the assertion message, so a failure prints what was shown.
        assertTrue(receipt, receipt.contains("ایرانسل") && receipt.contains("09351234567") && receipt.contains("20,000"));
        // Opens the app's Room file, named databases, allowing main-thread queries so the test can
        // read the history directly.
        List<TopUp> history = Room.databaseBuilder(topUp, ChrDatabase.class, "databases").allowMainThreadQueries().build().topUpDao().getAll();
        assertEquals(1, history.size());
        assertEquals("09351234567", history.get(0).cellphone);
        assertEquals("ایرانسل", history.get(0).operator);
    }

    @Test
    public void wimaxIsOrderedAsWiMaxAndAnUncheckedAmazingChargeAsPlain() throws Exception {
        G.userInfoPrefs.edit().putString("phone", "09121234567").remove("tarabord_operator").commit();
        TopUpActivity wimax = Robolectric.buildActivity(TopUpActivity.class,
                new Intent(G.appContext, TopUpActivity.class).putExtra("activityName", "WiMax")).setup().get();
        ((EditText) wimax.findViewById(R.id.editPhone)).setText("09401234567");
        // Started with activityName WiMax, the order goes out with the WiMax type.
        assertEquals("TopUp-WiMax", orderedType(wimax));

        TopUpActivity pushed = Robolectric.buildActivity(TopUpActivity.class,
                new Intent(G.appContext, TopUpActivity.class).putExtra("title", "شارژ")).setup().get();
        ((EditText) pushed.findViewById(R.id.editPhone)).setText("09351234567");
        // Two taps turn the amazing-charge option on and off again, so the order goes out as a
        // plain top-up.
        pushed.findViewById(R.id.AmazingCharge).performClick();
        pushed.findViewById(R.id.AmazingCharge).performClick();
        assertEquals("TopUp-MTN", orderedType(pushed));

        // a cancelled permission request has no results
        pushed.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(pushed.getString(R.string.access_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedContactLosesOnlyItsCountryPrefix() throws Exception {
        MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
        contact.addRow(new Object[]{"7", "Sara", "1"});
        MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER});
        phones.addRow(new Object[]{ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "+98 912 981 2345"});
        // Answers every contacts query: URIs whose path mentions phones get the number cursor, all
        // others the contact row, so both the lookup by contact id and the phone query resolve.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                return uri.getPath().contains("phones") ? phones : contact;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        G.userInfoPrefs.edit().putString("phone", "09121234567").commit();
        TopUpActivity topUp = Robolectric.buildActivity(TopUpActivity.class).setup().get();
        // Request code 1 with a contact URI plays a finished contact pick.
        topUp.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The +98 prefix becomes a leading 0 and the spaces are dropped; the other digits stay.
        assertEquals("09129812345", ((EditText) topUp.findViewById(R.id.editPhone)).getText().toString());
    }

    /** Buys on the screen and gives the type of the order the stand-in took. */
    @SuppressWarnings("unchecked")
    private static String orderedType(TopUpActivity topUp) throws Exception {
        clickText(topUp.getWindow().getDecorView(), topUp.getString(R.string.buy_charge));
        // Order placement returns before the browser starts, so await polls for the recorded
        // intent.
        Intent browser = await(() -> shadowOf(topUp).getNextStartedActivity());
        // The orders map is keyed by the gateway URL's last path segment, each entry a map holding
        // the order's type.
        return (String) ((Map<String, Object>) Backend.map("orders").get(Uri.parse(browser.getDataString()).getLastPathSegment())).get("type");
    }
}
