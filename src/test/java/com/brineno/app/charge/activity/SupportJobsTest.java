/*
 * Drives the support screens under Robolectric against the Backend and SupportRoutes stubs. Each
 * test seeds server-side maps (users, tokens, tickets) and the user_identifier_variable
 * preferences the app reads. It then builds activities directly, acts on their views and waits
 * with Steps.waitFor, which idles the main looper until the app's replies arrive. Login is either
 * written straight into both sides by signIn or done for real through askCode and the SMS line
 * read back from Backend.log. Navigation is checked through the next started intent Robolectric
 * records, so follow-up screens are built from those intents by the test itself.
 */
package com.brineno.app.charge.activity;

import static com.brineno.app.charge.activity.Steps.clickText;
import static com.brineno.app.charge.activity.Steps.texts;
import static com.brineno.app.charge.activity.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brineno.app.charge.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.base.PurchaseActivity;
import ir.farasan.app.R;
import stubs.Backend;
import stubs.SupportRoutes;

@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {

    @Test
    public void supportCallsBadgeAndOnlineSupport() throws Exception {
        // Nothing in this test writes the support preferences, so the wait lets whatever fills
        // them finish before the screen reads the number it shows.
        SharedPreferences support = app().getSharedPreferences("support", 0);
        waitFor(() -> support.contains("phone"));
        // Sets the unread-ticket count, which is why the badge below is expected visible and
        // reading 2.
        prefs().edit().putInt("ticket_count", 2).commit();
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        assertEquals("02188776655", text(activity, R.id.txtSupport));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTicketCount).getVisibility());
        assertEquals("2", text(activity, R.id.txtTicketCount));

        // The call tap must only prepare a dial intent, not place a call, with a tel: URI built
        // from the same number the screen shows.
        activity.findViewById(R.id.layoutCallSupport).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02188776655", dial.getDataString());

        // Not logged in yet, so the tap leads to login, with parent_activity support carried
        // along; the back-press test shows that extra travelling on to verification and back.
        activity.findViewById(R.id.layoutOnlineSupport).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("support", login.getStringExtra("parent_activity"));
        // The activity was created before signIn, so the second tap going straight to the online
        // list shows the login state is read at tap time.
        signIn("09121000001");
        activity.findViewById(R.id.layoutOnlineSupport).performClick();
        assertEquals(SupportOnlineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithTheSmsCodeAfterAResend() throws Exception {
        VerificationActivity verification = askCode("09121000002", "support");
        // Kept to tell the resent code apart; smsCode always returns the latest matching log line.
        String firstCode = smsCode("09121000002");
        assertEquals(View.GONE, verification.findViewById(R.id.txtResend).getVisibility());
        // Advancing the looper clock 61 seconds runs out the resend countdown, so the link is
        // showing for the next taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // offline, the tap asks for nothing and the link stays for another try
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored after the offline tap.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the resend tap must not call the server, and the link stays
        // visible.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        verification.findViewById(R.id.txtResend).performClick();
        assertEquals(View.VISIBLE, verification.findViewById(R.id.txtResend).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Online again, the tap requests a new code; the wait ends once a later SMS line carries a
        // different code.
        verification.findViewById(R.id.txtResend).performClick();
        waitFor(() -> !smsCode("09121000002").equals(firstCode));

        ((EditText) verification.findViewById(R.id.edtVerificationCode)).setText(smsCode("09121000002"));
        // Setting the text is enough to submit, no button is tapped; the screen finishes once the
        // server accepts the code.
        waitFor(verification::isFinishing);
        assertTrue(prefs().getBoolean("is_login", false));
        // The stored token must be one Backend's tokens map ties to this phone, and the stored uid
        // the one its users map holds for it.
        assertEquals("09121000002", Backend.map("tokens").get(prefs().getString("token", "")));
        assertEquals(Backend.map("users").get("09121000002"), prefs().getString("uid", ""));
        // With parent support, a successful login goes on to the online support list.
        Intent back = shadowOf(verification).getNextStartedActivity();
        assertEquals(SupportOnlineActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void wrongCodeKeepsTheUserOutAndBackReturnsTheNumber() throws Exception {
        VerificationActivity verification = askCode("09121000003", "support");
        String code = smsCode("09121000003");
        // Builds a wrong code of the same six-digit shape: one more than the real code, wrapped
        // below a million and zero-padded, e.g. 012345 gives 012346 and 999999 gives 000000.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        ((EditText) verification.findViewById(R.id.edtVerificationCode)).setText(wrong);
        // The toast is the only sign of rejection; the screen must stay open and no login be
        // stored.
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verification.isFinishing());
        assertFalse(prefs().getBoolean("is_login", false));

        // Back from verification returns to login with the same parent, and the login screen built
        // from that intent refills the number.
        verification.onBackPressed();
        Intent back = shadowOf(verification).getNextStartedActivity();
        assertEquals("support", back.getStringExtra("parent_activity"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        assertEquals("09121000003", text(login, R.id.edtPhoneNumber));
    }

    @Test
    public void ticketsInTabsOpenMessengerAndNewTicket() throws Exception {
        String phone = "09121000004";
        signIn(phone);
        // close edits the stored status of the first ticket, leaving two tickets open.
        close(SupportRoutes.openTicket(phone, "Old question", "Hello"));
        SupportRoutes.openTicket(phone, "Top-up missing", "Not received");
        int answered = SupportRoutes.openTicket(phone, "Refund", "Charged twice");
        // Only the ticket with a staff reply should carry the new-message icon.
        SupportRoutes.reply(answered, "7", "Sara", "We are checking");

        SupportOnlineActivity activity = Robolectric.buildActivity(SupportOnlineActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rclTicket);
        // The open tab shows two rows, the later-opened, answered ticket first.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Refund", text(list.getChildAt(0), R.id.txtTicketTitle));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imgNewMessage).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.imgNewMessage).getVisibility());

        activity.findViewById(R.id.layoutClosedTicket).performClick();
        // The count and the title are checked together, since a one-row list alone could still be
        // a stale view of the old data.
        waitFor(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.txtTicketTitle).equals("Old question"));
        activity.findViewById(R.id.layoutOpenTicket).performClick();
        waitFor(() -> list.getChildCount() == 2);

        // Opening a row passes the ticket id as a string and its status string to the messenger.
        list.getChildAt(0).performClick();
        Intent messenger = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessengerActivity.class.getName(), messenger.getComponent().getClassName());
        assertEquals(String.valueOf(answered), messenger.getStringExtra("ticket_id"));
        assertEquals("باز", messenger.getStringExtra("ticket_status"));
        activity.findViewById(R.id.layoutCreateNewTicket).performClick();
        assertEquals(CreateTicketActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thirdPageOfTicketsLoadsOnScroll() throws Exception {
        String phone = "09121000005";
        signIn(phone);
        // 25 tickets split into pages of 10, 10 and 5.
        for (int i = 1; i <= 25; i++)
            SupportRoutes.openTicket(phone, "Ticket " + i, "Message " + i);
        SupportOnlineActivity activity = Robolectric.buildActivity(SupportOnlineActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rclTicket);
        // The adapter is null until the first page arrives, hence the null check; each far scroll
        // then loads the next page, 10 to 20 to 25.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        // The last row ends up being the first ticket opened, so the list runs from newest to
        // oldest.
        list.scrollBy(0, 100000);
        waitFor(() -> text(list.getChildAt(list.getChildCount() - 1), R.id.txtTicketTitle).equals("Ticket 1"));
    }

    @Test
    public void messengerPagesAvatarsSendAndClose() throws Exception {
        String phone = "09121000006";
        signIn(phone);
        int ticket = SupportRoutes.openTicket(phone, "Card charged twice", "First message");
        // Eleven replies plus the opening message make 12 messages, more than one page.
        for (int i = 1; i <= 11; i++)
            SupportRoutes.reply(ticket, "8", "Sara", "Answer " + i);
        // the push of the answer put the ticket in the unread set
        prefs().edit().putStringSet("values", Set.of(String.valueOf(ticket))).putInt("ticket_count", 1).commit();

        MessengerActivity activity = Robolectric.buildActivity(MessengerActivity.class, new Intent(app(), MessengerActivity.class)
                .putExtra("ticket_id", String.valueOf(ticket)).putExtra("ticket_status", "باز").putExtra("message", "")).setup().get();
        assertEquals(0, prefs().getInt("ticket_count", -1));
        assertTrue(app().getSharedPreferences("user_identifier_variable", 0).getStringSet("values", null).isEmpty());
        ViewGroup messages = activity.findViewById(R.id.layoutMessage);
        // Only the 10 newest load first; the two oldest wait for the next page.
        waitFor(() -> messages.getChildCount() == 10);
        // The ticket title is shown in PurchaseActivity's static logoText.
        assertEquals("Card charged twice", PurchaseActivity.logoText.getText().toString());
        // Every reply comes from staff id 8, yet the avatar is cached as images/8.png and the log
        // shows exactly one download of it, so it is fetched once.
        assertTrue(new File(activity.getCacheDir(), "images/8.png").exists());
        assertEquals(1, Backend.log().stream().filter(line -> String.valueOf(line).contains("avatars/staff-8.png")).count());

        // down to the newest, then up again for the older ones
        View scroll = activity.findViewById(R.id.scrollTicket);
        // The scroll is retried inside the wait because the layout has no height until it is laid
        // out; a positive scrollY shows it has been.
        waitFor(() -> {
            scroll.scrollTo(0, messages.getHeight());
            return scroll.getScrollY() > 0;
        });
        scroll.scrollTo(0, 0);
        // Back at the top the older page loads: 12 messages, the opening message at index 0.
        waitFor(() -> messages.getChildCount() == 12);
        assertTrue(texts(messages.getChildAt(0)).contains("First message"));

        ((EditText) activity.findViewById(R.id.edtMessage)).setText("Thank you");
        activity.findViewById(R.id.imgSendMessage).performClick();
        // The sent message is appended as the 13th view, index 12.
        waitFor(() -> messages.getChildCount() == 13);
        assertTrue(texts(messages.getChildAt(12)).contains("Thank you"));

        // Closing needs a yes in the confirm dialog; afterwards the server-side status is the same
        // closed value the close helper writes.
        PurchaseActivity.closeText.performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.yes));
        waitFor(activity::isFinishing);
        assertEquals("بسته شده", ticket(ticket).get("status"));
    }

    @Test
    public void leavingTheMessengerWhileAvatarsLoadStopsItsLoader() throws Exception {
        String phone = "09121000009";
        signIn(phone);
        int ticket = SupportRoutes.openTicket(phone, "Late charge", "Not received yet");
        // Replies from two staff ids give the messenger two avatars to fetch.
        SupportRoutes.reply(ticket, "31", "Ali", "Checking");
        SupportRoutes.reply(ticket, "32", "Reza", "Sent again");
        ActivityController<MessengerActivity> controller = Robolectric.buildActivity(MessengerActivity.class, new Intent(app(), MessengerActivity.class)
                .putExtra("ticket_id", String.valueOf(ticket)).putExtra("ticket_status", "باز").putExtra("message", "")).setup();
        // the first avatar's wait is shown, and the user goes back
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        // The user leaves while the first avatar is loading, and the activity is torn down fully.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // The layout is still reachable after destroy, so it can show whether anything was added
        // later.
        ViewGroup messages = controller.get().findViewById(R.id.layoutMessage);
        // Gives a loader that kept running about 6 s of real time (30 × 200 ms), idling the looper
        // each round so its callbacks would run.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No further wait dialog appeared and no message views were added, so the loader stopped
        // with the screen.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(0, messages.getChildCount());
    }

    @Test
    public void newTicketIsSentAndListed() throws Exception {
        signIn("09121000007");
        CreateTicketActivity create = Robolectric.buildActivity(CreateTicketActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.edtTitle)).setText("Internet package");
        // With only a title, sending is refused with the fill-all toast and the screen stays open.
        create.findViewById(R.id.btnSend).performClick();
        assertEquals(create.getString(R.string.please_fill_all_blanks), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.edtMessage)).setText("The package is not active");
        create.findViewById(R.id.btnSend).performClick();
        // With both fields filled the ticket is sent and the screen finishes.
        waitFor(create::isFinishing);

        SupportOnlineActivity activity = Robolectric.buildActivity(SupportOnlineActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rclTicket);
        waitFor(() -> list.getChildCount() == 1);
        // The new ticket is the only one for this phone, so it is the single row listed.
        assertEquals("Internet package", text(list.getChildAt(0), R.id.txtTicketTitle));
    }

    @Test
    public void expiredTokenLogsOutAndLoginIsAskedAgain() throws Exception {
        String phone = "09121000008";
        String token = signIn(phone);
        int ticket = SupportRoutes.openTicket(phone, "Bill", "Paid but not settled");
        // Dropping the token from Backend's map makes the server reject the token the device still
        // holds.
        Backend.map("tokens").remove(token);

        MessengerActivity messenger = Robolectric.buildActivity(MessengerActivity.class, new Intent(app(), MessengerActivity.class)
                .putExtra("ticket_id", String.valueOf(ticket)).putExtra("ticket_status", "باز").putExtra("message", "")).setup().get();
        waitFor(messenger::isFinishing);
        // The default true makes the check meaningful: is_login must have been written false, and
        // the token stored as an empty string rather than removed.
        assertFalse(prefs().getBoolean("is_login", true));
        assertEquals("", prefs().getString("token", null));
        // The messenger forwards to the online list, which, finding no login, starts login and
        // finishes itself.
        Intent online = shadowOf(messenger).getNextStartedActivity();
        SupportOnlineActivity supportOnline = Robolectric.buildActivity(SupportOnlineActivity.class, online).setup().get();
        Intent login = shadowOf(supportOnline).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(supportOnline.isFinishing());

        // A null parent here logs in without a parent_activity value.
        VerificationActivity verification = askCode(phone, null);
        ((EditText) verification.findViewById(R.id.edtVerificationCode)).setText(smsCode(phone));
        waitFor(verification::isFinishing);
        SupportOnlineActivity again = Robolectric.buildActivity(SupportOnlineActivity.class).setup().get();
        RecyclerView list = again.findViewById(R.id.rclTicket);
        waitFor(() -> list.getChildCount() == 1);
        // After the new login the list loads the ticket and the screen stays open.
        assertFalse(again.isFinishing());
    }

    @Test
    public void rulesFromTheInitDataAndAbout() throws Exception {
        SharedPreferences rules = app().getSharedPreferences("rules_preferences", 0);
        // Nothing in this test writes the rules preferences, so the wait lets whatever fills them
        // finish before the rules screen reads them.
        waitFor(() -> rules.contains("rules_text"));
        RulesActivity rulesActivity = Robolectric.buildActivity(RulesActivity.class).setup().get();
        assertTrue(text(rulesActivity, R.id.txtRules).startsWith("قوانین و مقررات"));

        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The about screen shows G.appName, a version ending in 1.0, and opens G.appUrl in a view
        // intent.
        assertEquals(G.appName, text(about, R.id.txtAboutUsLink));
        assertTrue(text(about, R.id.txtAboutVersion).endsWith("1.0"));
        about.findViewById(R.id.lnrGoToSite).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(G.appUrl, site.getDataString());
    }

    // ---- helpers

    /** Login step one for the number, returning the verification screen it leads to. */
    private VerificationActivity askCode(String phone, String parent) throws InterruptedException {
        // parent may be null, as in the expired-token test.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app(), LoginActivity.class)
                .putExtra("parent_activity", parent)).setup().get();
        ((EditText) login.findViewById(R.id.edtPhoneNumber)).setText(phone);
        login.findViewById(R.id.btnNextStep).performClick();
        // Login finishes once the server accepts the number; the verification intent it started
        // must carry the phone.
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(phone, next.getStringExtra("phone_number"));
        return Robolectric.buildActivity(VerificationActivity.class, next).setup().get();
    }

    /** The last code the stand-in "sent by SMS" to the number. */
    private static String smsCode(String phone) {
        // Stays empty when no code was sent. The log is walked through a toArray copy and the last
        // match wins, so after a resend the newest code is returned; the code is the line's last
        // six characters.
        String code = "";
        for (Object line : Backend.log().toArray())
            if (String.valueOf(line).startsWith("SMS to " + phone + ": verification code "))
                code = String.valueOf(line).substring(String.valueOf(line).length() - 6);
        return code;
    }

    /** An account the server knows, logged in on this device; returns its token. */
    private static String signIn(String phone) {
        // The uid is the phone from index 7 on, the last four digits of an 11-digit number.
        // putIfAbsent keeps the uid an earlier sign-in stored, while each call adds a fresh token,
        // so one phone may own several.
        String token = UUID.randomUUID().toString();
        Backend.map("users").putIfAbsent(phone, phone.substring(7));
        Backend.map("tokens").put(token, phone);
        prefs().edit().putString("token", token).putString("uid", phone.substring(7)).putString("cellphone", phone)
                .putBoolean("is_login", true).commit();
        return token;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> ticket(int id) {
        // Tickets are keyed by the id as a string; the map returned is the stored one, so close
        // edits it in place.
        return (Map<String, Object>) Backend.map("tickets").get(String.valueOf(id));
    }

    private static void close(int id) {
        ticket(id).put("status", "بسته شده");
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; these preferences hold the login state the app reads and clears.
        return app().getSharedPreferences("user_identifier_variable", 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
