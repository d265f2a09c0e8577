/*
 * Walks the app from LaunchActivity through StartActivity into MainActivity under Robolectric,
 * with native graphics on a 360×640dp xhdpi screen. The test does each handover by hand: it passes
 * each started Intent to the next activity, agrees to the privacy dialog and taps the five tabs.
 * After each step, show prints the visible text of the current window and saves a PNG of it under
 * target/screens, named after the step.
 */
package net.prinelin.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.prinelin.www.activity.LaunchActivity;
import net.prinelin.www.activity.MainActivity;
import net.prinelin.www.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): runs the app from LaunchActivity through StartActivity into MainActivity
 * against the stand-in server, doing the device's part and no more, and prints what each screen
 * shows and saves it as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + TestEnv.server().baseUrl());
        TestEnv.deviceProcess();
        TestEnv.installDeviceCertificate();

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Waits until LaunchActivity has started its next activity; peek leaves that Intent queued
        // for the getNextStartedActivity call below.
        TestEnv.await(() -> shadowOf(launch).peekNextStartedActivity() != null);
        show("1-launch", launch.getWindow().getDecorView());

        Intent next = shadowOf(launch).getNextStartedActivity();
        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        // The privacy dialog is taken to be the last dialog shown during StartActivity's setup.
        Dialog privacy = ShadowDialog.getLatestDialog();
        show("2-privacy", privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.dialog_agree).performClick();

        // MainActivity is built from the Intent that agreeing to the dialog started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity())
                .setup().get();
        // The array order sets the file names 3-main-tab1 to 3-main-tab5.
        int[] tabs = {R.id.tab_homepage, R.id.tab_tools, R.id.tab_more, R.id.tab_market, R.id.tab_stroe};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            TestEnv.await(() -> true);
            // Three seconds of wall-clock time per tab, counted from after the click.
            long until = System.currentTimeMillis() + 3000;
            TestEnv.await(() -> System.currentTimeMillis() > until);
            show("3-main-tab" + (i + 1), main.getWindow().getDecorView());
        }
        // Waits for any dialog other than the privacy one, which is then saved as 4-update.
        TestEnv.await(() -> ShadowDialog.getLatestDialog() != privacy);
        show("4-update", ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    public static void show(String name, View root) throws Exception {
        System.out.println("== " + name + " ==");
        print(root);
        // Falls back to 720×1280 for a root that has not been laid out; that is 360×640dp at
        // xhdpi's density of 2, the configured screen.
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void print(View view) {
        // A hidden or fully clipped view is skipped together with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so text prints in view-tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
