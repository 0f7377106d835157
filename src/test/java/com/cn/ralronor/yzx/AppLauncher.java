/*
 * Drives the app from SplashAct through whatever screens it starts, the way a user would, against
 * the local test server. launch follows up to ten started activities. When nothing has been
 * started, it taps the enter button if the screen has one, then lets the main looper run four
 * seconds for delayed starts, and stops once neither yields an intent. If the last screen reached
 * has the tab group, each tab is tapped, given three seconds, captured, and any activity it starts
 * is opened and captured too. show gathers text through texts, a depth-first walk that skips
 * hidden views.
 */
package com.cn.ralronor.yzx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.ralronor.yzx.ui.login.SplashAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's start, as a phone opens it, with the stand-in server on this machine:
 * SplashAct, then each screen that gets started. It prints the text each screen shows and saves a
 * picture of it under target/screens. Run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {
    /**
     * A relative path, so it resolves against the process's working directory.
     */
    private final File dir = new File("target/screens");

    @Test
    public void launch() throws IOException {
        dir.mkdirs();
        Activity screen = Robolectric.buildActivity(SplashAct.class).setup().get();
        show(screen, "SplashAct");
        // The ten-step cap ends the walk even if screens keep starting one another.
        for (int step = 0; step < 10; step++) {
            android.content.Intent next = nextStarted();
            // Only screens with an enter button get the tap; it moves the welcome screen on.
            if (next == null && screen.findViewById(R.id.btnEnter) != null) {
                screen.findViewById(R.id.btnEnter).performClick();
                next = nextStarted();
            }
            if (next == null) {
                // Four seconds of looper time covers the splash screen's delayed start, which
                // StartTest sees after three.
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
                next = nextStarted();
            }
            if (next == null) {
                break;
            }
            // Each screen is built fresh through setup; the previous one is left where it was.
            screen = open(next);
            show(screen, screen.getClass().getSimpleName());
        }
        RadioGroup tabs = screen.findViewById(R.id.rgTab);
        if (tabs != null) {
            for (int i = 0; i < tabs.getChildCount(); i++) {
                tabs.getChildAt(i).performClick();
                // waitFor with a clock-only condition lets the looper run for about three seconds
                // in 20 ms steps, so server replies can reach the tab before it is captured.
                long end = System.currentTimeMillis() + 3000;
                waitFor(() -> System.currentTimeMillis() > end);
                // The picture is named after the tab's label; the cast assumes every child of the
                // group is a TextView.
                show(screen, "MainAct-" + ((TextView) tabs.getChildAt(i)).getText());
                android.content.Intent started = nextStarted();
                if (started != null) {
                    Activity other = open(started);
                    show(other, "MainAct-" + ((TextView) tabs.getChildAt(i)).getText() + "-" + other.getClass().getSimpleName());
                }
            }
        }
    }

    private void show(Activity screen, String name) throws IOException {
        View root = screen.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        texts(root, text);
        System.out.println("== " + name + ": " + text);
        // createBitmap rejects a width or height of zero, which a decor view that was never laid
        // out can report, so both sizes are at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws.
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void texts(View v, StringBuilder out) {
        // isShown also checks every ancestor, so a hidden parent keeps its whole subtree out of
        // the text.
        if (v.getVisibility() != View.VISIBLE || !v.isShown()) {
            return;
        }
        // Empty texts are skipped, so " | " only follows real text.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
