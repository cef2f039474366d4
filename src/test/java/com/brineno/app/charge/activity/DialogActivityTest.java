package com.brineno.app.charge.activity;

import static com.brineno.app.charge.activity.TopUpActivityTest.await;
import static com.brineno.app.charge.activity.TopUpActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.room.Room;

import com.brineno.app.charge.roomHelper.ChrDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.dortaro.PurchaseSession;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Test
    public void unpaidOrderEndsInTheFailureDialogWithNothingSaved() throws Exception {
        Activity screen = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        new PurchaseSession.OnlinePurchase().payOnlinePin("09121234567", "CC-MCI-10000", "", "Internet");
        Intent browser = await(() -> shadowOf(screen).getNextStartedActivity());
        // the user leaves the gateway page without paying
        String page;
        try (InputStream in = new URL(browser.getDataString()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1")));
        Activity uri = Robolectric.buildActivity(UriActivity.class, back).setup().get();
        Intent result = shadowOf(uri).getNextStartedActivity();
        Robolectric.buildActivity(DialogActivity.class, result).setup();

        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("نا موفق") && shown.contains("پرداخت انجام نشد"));
        assertEquals(0, Room.databaseBuilder(screen, ChrDatabase.class, "databases").allowMainThreadQueries().build().pinDao().getAll().size());
    }
}
