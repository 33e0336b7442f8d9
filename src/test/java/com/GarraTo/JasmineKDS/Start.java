/*
 * Starts the app from SplashActivity under Robolectric and lets five seconds of simulated time
 * pass, one second at a time. After each second it follows the latest started activity by building
 * it in turn. It then prints the visible text of the top activity's window and of each dialog
 * still showing. print walks each view tree depth-first, and classOf turns a started intent back
 * into the activity class to build.
 */
package com.GarraTo.JasmineKDS;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The launcher: runs the app in Robolectric as a device would start it, from SplashActivity, and
 * prints what is on the screen. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity top = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Five passes of one second each give five seconds of simulated time; each pass takes at
        // most one started intent.
        for (int second = 0; second < 5; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(top).getNextStartedActivity();
            // setup() takes the new activity through create, start and resume, so its own delayed
            // work runs during the later idleFor calls.
            if (next != null) top = Robolectric.buildActivity(classOf(next), next).setup().get();
        }
        System.out.println("Activity on top: " + top.getClass().getSimpleName());
        print(top.getWindow().getDecorView(), "  ");
        // getShownDialogs also returns dialogs that were later dismissed, hence the isShowing
        // check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Works only with an explicit intent, whose component names the activity class.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        // A hidden or gone view cuts off its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Text wins over the hint; an empty field with hint "Name" prints "[Name]", and one
            // with neither prints nothing.
            String text = tv.getText().length() > 0 ? tv.getText().toString() : tv.getHint() == null ? "" : "[" + tv.getHint() + "]";
            if (!text.isEmpty()) System.out.println(indent + text.replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            // Children keep the parent's indent, so the output is a flat list in tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
