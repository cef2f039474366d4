package com.brineno.app.charge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Supplier;

import app.data2.TopUp;
import ir.farasan.app.R;
import stubs.PurchaseRoutes;

@RunWith(RobolectricTestRunner.class)
public class TopUpActivityTest {

    @Test
    public void topUpPaidAtTheGatewayComesBackAsReceiptAndHistory() throws Exception {
        G.userInfoPrefs.edit().putString("phone", "09121234567").commit();
        TopUpActivity topUp = Robolectric.buildActivity(TopUpActivity.class).setup().get();
        ((EditText) topUp.findViewById(R.id.editPhone)).setText("09351234567");
        ((SeekBar) topUp.findViewById(R.id.SeekBar)).setProgress(1);
        assertEquals("20,000", ((TextView) topUp.findViewById(R.id.SeekBarToolTip)).getText().toString());
        click(topUp.getWindow().getDecorView(), topUp.getString(R.string.buy_charge));

        // the browser opens the gateway page; the test pays there, then follows its link back
        Intent browser = await(() -> shadowOf(topUp).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        PurchaseRoutes.markPaid(Uri.parse(browser.getDataString()).getLastPathSegment());
        String page;
        try (InputStream in = new URL(browser.getDataString()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1")));
        Activity uri = Robolectric.buildActivity(UriActivity.class, back).setup().get();
        Robolectric.buildActivity(DialogActivity.class, shadowOf(uri).getNextStartedActivity()).setup();

        String receipt = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(receipt, receipt.contains("ایرانسل") && receipt.contains("09351234567") && receipt.contains("20,000"));
        List<TopUp> history = Room.databaseBuilder(topUp, ChrDatabase.class, "databases").allowMainThreadQueries().build().topUpDao().getAll();
        assertEquals(1, history.size());
        assertEquals("09351234567", history.get(0).cellphone);
        assertEquals("ایرانسل", history.get(0).operator);
    }

    static <T> T await(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = found.get();
            if (value != null)
                return value;
            Thread.sleep(20);
        }
        throw new AssertionError("nothing came in 5 s");
    }

    static void click(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            root.performClick();
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                click(((ViewGroup) root).getChildAt(i), text);
    }

    static String texts(View root) {
        if (root instanceof TextView)
            return ((TextView) root).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                all.append(texts(((ViewGroup) root).getChildAt(i)));
        return all.toString();
    }
}
