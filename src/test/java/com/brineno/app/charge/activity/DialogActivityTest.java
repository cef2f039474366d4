package com.brineno.app.charge.activity;

import static com.brineno.app.charge.activity.Steps.await;
import static com.brineno.app.charge.activity.Steps.backFromGateway;
import static com.brineno.app.charge.activity.Steps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.room.Room;

import com.brineno.app.charge.roomHelper.ChrDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.dortaro.PurchaseSession;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Test
    public void unpaidOrderEndsInTheFailureDialogWithNothingSaved() throws Exception {
        Activity screen = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        new PurchaseSession.OnlinePurchase().payOnlinePin("09121234567", "CC-MCI-10000", "", "Internet");
        Intent browser = await(() -> shadowOf(screen).getNextStartedActivity());
        // the user leaves the gateway page without paying
        Robolectric.buildActivity(DialogActivity.class, backFromGateway(browser.getDataString())).setup();

        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("نا موفق") && shown.contains("پرداخت انجام نشد"));
        assertEquals(0, Room.databaseBuilder(screen, ChrDatabase.class, "databases").allowMainThreadQueries().build().pinDao().getAll().size());
    }
}
