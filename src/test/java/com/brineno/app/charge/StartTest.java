/*
 * Drives the app from its launcher entry through the splash, the first-run user info form and the
 * dashboard under Robolectric, and checks where each launch lands and what the saved settings
 * hold. launch builds the launcher intent. next runs out the main looper's two-second wait and
 * starts whatever the previous screen asked for. save fills in the form, and the tests chain these
 * so each screen comes from the one before. Preferences kept in G carry the saved phone and the
 * saved flag between a test's two launches.
 */
package com.brineno.app.charge;

import static com.brineno.app.charge.activity.Steps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brineno.app.charge.activity.DashboardActivity;
import com.brineno.app.charge.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.base.PurchaseActivity;
import ir.farasan.app.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher's tap on the app icon: the manifest's MAIN/LAUNCHER activity. */
    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the activity the manifest marks as launcher, and
        // Steps.start is handed that intent to produce the running screen.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The screen an activity started last, with the splash's two-second wait run out. */
    static Activity next(Activity from) throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // getNextStartedActivity consumes the intent it returns, so each call of next moves
        // exactly one screen on.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** The user types a phone number into the user info form and taps save. */
    static void save(Activity userInfo, String phone) {
        ((EditText) userInfo.findViewById(R.id.editPhone)).setText(phone);
        userInfo.findViewById(R.id.layoutSave).performClick();
    }

    @Test
    public void firstRunSavesUserInfoThenLaunchesGoStraightToTheDashboard() throws Exception {
        // With no user info saved yet, the first launch goes from the splash to the user info
        // form.
        Activity userInfo = next(launch());
        assertTrue(userInfo instanceof UserInfoActivity);
        save(userInfo, "09121234567");
        assertEquals("09121234567", G.userInfoPrefs.getString("phone", null));
        assertTrue(next(userInfo) instanceof DashboardActivity);

        // The second launch, after the save, skips the form and lands on the dashboard.
        assertTrue(next(launch()) instanceof DashboardActivity);
    }

    @Test
    public void settingsSavedUntouchedKeepTheRoamingOperator() throws Exception {
        G.userInfoPrefs.edit().putString("phone", "09121234567").putString("email", "").putString("tarabord_operator", "MTN").commit();
        // The flag marks the info as already saved, the state a completed first run leaves.
        G.saveUserInfoFlag(true);
        Activity settings = start(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class));
        assertTrue(((CheckBox) settings.findViewById(R.id.chkTarabord)).isChecked());
        settings.findViewById(R.id.layoutSave).performClick();
        // Saving with the roaming box left checked keeps the stored operator instead of clearing
        // it.
        assertEquals("MTN", G.userInfoPrefs.getString("tarabord_operator", null));
    }

    @Test
    public void eachDashboardEntryOpensItsScreen() throws Exception {
        G.userInfoPrefs.edit().putString("phone", "09121234567").putString("email", "").commit();
        G.saveUserInfoFlag(true);
        Activity dashboard = next(launch());
        // The entries are the siblings of the top-up button, and every child of that parent is
        // cast to Button, so any other kind of view there fails the test.
        ViewGroup buttons = (ViewGroup) dashboard.findViewById(R.id.btnTopUp).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button entry = (Button) buttons.getChildAt(i);
            entry.performClick();
            // logoText is static on PurchaseActivity, so it holds the label set by the screen just
            // started; the assert message names that screen's class.
            Activity screen = start(shadowOf(dashboard).getNextStartedActivity());
            // each screen titles its action bar with the entry's label
            assertEquals(screen.getClass().getSimpleName(), entry.getText().toString(),
                    PurchaseActivity.logoText.getText().toString());
        }
    }
}
