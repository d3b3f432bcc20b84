/*
 * Replays the -Dsteps list against one Host and saves a PNG of the screen after each step. Frames
 * 00 and 01 are taken 0.5 s and 3 s after launch; the steps then count from 02.
 */
package com.ly.a08;

import android.app.AlertDialog;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app with the user's steps from -Dsteps and writes the screen after each one
 * to target/screens/NN.png. Steps, separated by spaces: tap:X,Y  drag:X1,Y1,X2,Y2  back  volup
 * voldown  yes  no (the latest dialog's buttons)  pause  resume (the activity)  wait:MS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        Host host = new Host();
        File dir = new File("target/screens");
        host.waitFor(500);
        host.saveScreen(new File(dir, "00.png"));
        host.waitFor(2500);
        host.saveScreen(new File(dir, "01.png"));
        System.out.println("01 started: logo, then the main menu");
        // Without -Dsteps the list is one empty string, which the isEmpty check skips.
        String[] steps = System.getProperty("steps", "").trim().split("\\s+");
        int n = 2;
        for (String step : steps) {
            if (step.isEmpty())
                continue;
            // Splits on ':' and ',': "tap:100,200" gives tap, 100, 200; a missing number throws
            // ArrayIndexOutOfBoundsException.
            String[] a = step.split("[:,]");
            switch (a[0]) {
                case "tap": host.tap(i(a[1]), i(a[2])); break;
                case "drag": host.drag(i(a[1]), i(a[2]), i(a[3]), i(a[4])); break;
                case "back": host.key(KeyEvent.KEYCODE_BACK); break;
                case "volup": host.key(KeyEvent.KEYCODE_VOLUME_UP); break;
                case "voldown": host.key(KeyEvent.KEYCODE_VOLUME_DOWN); break;
                case "yes": host.dialog(AlertDialog.BUTTON_POSITIVE); break;
                case "no": host.dialog(AlertDialog.BUTTON_NEGATIVE); break;
                case "pause": host.controller.pause(); break;
                case "resume": host.controller.resume(); break;
                case "wait": break;
                // An unknown step fails the run before host.stop is reached.
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            // Each step gets 300 ms to settle, except wait:MS, which waits MS.
            host.waitFor(a[0].equals("wait") ? i(a[1]) : 300);
            // Two-digit names keep the files in order up to 99.
            String name = String.format("%02d", n++);
            host.saveScreen(new File(dir, name + ".png"));
            System.out.println(name + " " + step);
        }
        host.stop();
    }

    private static int i(String s) {
        // Throws NumberFormatException on a non-integer, which ends the run.
        return Integer.parseInt(s);
    }
}
