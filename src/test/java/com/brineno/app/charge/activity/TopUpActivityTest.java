package com.brineno.app.charge.activity;

import static com.brineno.app.charge.activity.Steps.await;
import static com.brineno.app.charge.activity.Steps.backFromGateway;
import static com.brineno.app.charge.activity.Steps.clickText;
import static com.brineno.app.charge.activity.Steps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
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

import java.util.List;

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
        clickText(topUp.getWindow().getDecorView(), topUp.getString(R.string.buy_charge));

        // the browser opens the gateway page; the test pays there, then follows its link back
        Intent browser = await(() -> shadowOf(topUp).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        PurchaseRoutes.markPaid(Uri.parse(browser.getDataString()).getLastPathSegment());
        Robolectric.buildActivity(DialogActivity.class, backFromGateway(browser.getDataString())).setup();

        String receipt = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(receipt, receipt.contains("ایرانسل") && receipt.contains("09351234567") && receipt.contains("20,000"));
        List<TopUp> history = Room.databaseBuilder(topUp, ChrDatabase.class, "databases").allowMainThreadQueries().build().topUpDao().getAll();
        assertEquals(1, history.size());
        assertEquals("09351234567", history.get(0).cellphone);
        assertEquals("ایرانسل", history.get(0).operator);
    }
}
