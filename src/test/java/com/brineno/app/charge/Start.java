/*
 * Walks a first run through the StartTest helpers: launch, move to the next screen, save a phone
 * number, then move on again, printing each screen along the way. collect walks the view tree
 * depth first. For each TextView it records the text, or the hint when the text is empty, in
 * brackets.
 */
package com.brineno.app.charge;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command of the README (mvn test -Dtest=Start): the app from its launcher activity, with
 * the backend stand-in, printing what each screen shows on a first run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Activity splash = StartTest.launch();
        print(splash);
        Activity userInfo = StartTest.next(splash);
        print(userInfo);
        System.out.println("(typed 09121234567 and tapped save)");
        StartTest.save(userInfo, "09121234567");
        print(StartTest.next(userInfo));
    }

    private static void print(Activity screen) {
        StringBuilder shown = new StringBuilder();
        collect(screen.getWindow().getDecorView(), shown);
        System.out.println("== " + screen.getClass().getSimpleName() + ":" + shown);
    }

    private static void collect(View view, StringBuilder shown) {
        // The return comes before any children are visited, so a view that isn't VISIBLE hides its
        // whole subtree from the printout.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            // Views whose text and hint are both empty add nothing.
            if (text != null && text.length() > 0)
                shown.append(" [").append(text).append(']');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), shown);
    }
}
