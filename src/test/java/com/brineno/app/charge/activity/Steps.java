package com.brineno.app.charge.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The steps the flow tests share: starting a screen, waiting while the stand-in answers, reading and tapping it. */
public final class Steps {

    /** Starts the activity an intent names, as the system does: created, started, resumed. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name its component; an intent without one has a null component and fails
        // here.
        Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as the system would.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Work posted while the screen was set up runs before the caller looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper (its clock too) until the supplier gives a value. */
    public static <T> T await(Supplier<T> found) throws InterruptedException {
        // 500 rounds of 20 ms of looper clock make the 10 s the failure message names.
        for (int i = 0; i < 500; i++) {
            // Moving the looper clock lets delayed posts, such as timers, run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = found.get();
            // Null means "not yet", so a supplier whose answer is null never ends the wait early.
            if (value != null)
                return value;
            // Real time passes as well, so work on other threads can answer.
            Thread.sleep(20);
        }
        throw new AssertionError("nothing came in 10 s");
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // False becomes null, which keeps await waiting; true ends the wait.
        await(() -> condition.getAsBoolean() ? true : null);
    }

    /** What the stand-in serves at the url. */
    public static String read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The gateway page at the url, left by its link back to the app: the result UriActivity starts. */
    public static Intent backFromGateway(String url) throws IOException {
        String page = read(url);
        // Only a double-quoted href counts, and the first one on the page is taken as the way
        // back.
        Matcher back = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        // On failure, the message shows the page that came back.
        assertTrue(page, back.find());
        // The link opens UriActivity as a browser would: ACTION_VIEW with that URI.
        Activity uri = Robolectric.buildActivity(UriActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(back.group(1)))).setup().get();
        return shadowOf(uri).getNextStartedActivity();
    }

    /** The texts of every TextView under the view, one a line. */
    public static String texts(View view) {
        // Subclasses such as EditText and Button count as TextViews too.
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    /** The first TextView under the view showing exactly this text, or null. */
    public static TextView find(View view, String text) {
        // The search is depth first in child order and needs an exact match.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    public static void clickText(View view, String text) {
        // If no view shows the text, find gives null and this throws NullPointerException.
        find(view, text).performClick();
    }
}
