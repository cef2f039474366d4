/*
 * Broadcasts a charge receipt as a raw 3GPP SMS PDU and checks how the app handles it with and
 * without a screen open. With G.topActivity null, the receipt is kept in the sms preferences'
 * report_list as a Pin-Offline purchase. With the dashboard open, the same text from the known
 * sender shows a dialog, copies the dial string to the clipboard and stores a Pin row in Room. The
 * same text from 5555 shows no dialog.
 */
package com.brineno.app.charge;

import static com.brineno.app.charge.activity.Steps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.room.Room;

import com.brineno.app.charge.activity.DashboardActivity;
import com.brineno.app.charge.roomHelper.ChrDatabase;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.data2.Pin;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    /**
     * Persian-labelled lines carry the kind, the amount 10000, a 16-digit pin and a tracking
     * number; the pin is expected back as *140*#<pin>#.
     */
    private static final String RECEIPT = "بانک\nرمز شارژ همراه اول\nمبلغ 10000\nرمز 1234567890123456\nپیگیری 987654";

    @Test
    public void chargeSmsIsKeptWithNoScreenAndShownAndSavedOnTheOpenOne() throws Exception {
        G.topActivity = null;
        receive("9000000000", RECEIPT);
        JSONArray kept = new JSONArray(G.appContext.getSharedPreferences("sms", Context.MODE_PRIVATE).getString("report_list", "[]"));
        assertEquals("Pin-Offline", kept.getJSONObject(0).getString("purchaseKind"));

        DashboardActivity open = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        receive("5555", RECEIPT);
        // No dialog appears for sender 5555 even though the body is the same.
        assertNull(ShadowDialog.getLatestDialog());
        receive("9000000000", RECEIPT);
        String receipt = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The dialog's texts must hold the dial string built from the pin, the tracking number
        // 987654 and the offline label بدون اینترنت.
        assertTrue(receipt, receipt.contains("*140*#1234567890123456#") && receipt.contains("987654") && receipt.contains("بدون اینترنت"));
        ClipboardManager clipboard = (ClipboardManager) G.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("*140*#1234567890123456#", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        List<Pin> history = Room.databaseBuilder(open, ChrDatabase.class, "databases").allowMainThreadQueries().build().pinDao().getAll();
        assertEquals("1234567890123456", history.get(0).pinCode);
        assertEquals("بدون اینترنت", history.get(0).purchaseType);
    }

    /** An SMS as the phone hands it over: one GSM deliver PDU in UCS-2. */
    private static void receive(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // A service-centre length of zero means the deliver header follows at once.
        pdu.write(0);
        pdu.write(0x04);
        // The sender length counts digits, not bytes, and 0x81 is the type-of-address byte for the
        // digits that follow.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are packed two per byte with nibbles swapped, and an odd count is padded with F;
        // for "9000000000", the pair 9,0 is written as 0x09.
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2)
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        // Protocol id 0 comes next, then data coding 0x08, the UCS-2 scheme that matches the
        // UTF-16BE bytes below, then the seven-byte timestamp field.
        pdu.write(0);
        pdu.write(0x08);
        pdu.write(new byte[]{0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // For UCS-2 the length byte counts octets, and write(int) keeps only the low eight bits,
        // so a body must stay within 255 bytes, or 127 UTF-16 units.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The PDU goes in the pdus extra with format 3gpp, and idling the main looper lets the
        // receiver run before the caller asserts.
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        G.appContext.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
