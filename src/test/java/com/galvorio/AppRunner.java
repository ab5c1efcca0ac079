/*
 * Runs one long JUnit test from main, which drives the launched app from standard input until the
 * input ends or the activity finishes, printing one reply line per command.
 */
package com.galvorio;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the launcher activity in Robolectric with the stand-in servers, and does the
 * device's part, one command a line from standard input: tap X Y, drag X1 Y1 X2 Y2, click TEXT, type TEXT, back,
 * wait SECONDS, text, shot FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppRunner {

    public static void main(String[] args) {
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        // The process exits with 0 only when the test passed.
        System.exit(core.run(AppRunner.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandIns.start();
        Device device = Device.launch();
        System.out.println("started " + device.getActivity().getClass().getName());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // The line is read before the finishing check, so a line read after the activity has
        // finished is dropped without being run.
        while ((line = in.readLine()) != null && !device.getActivity().isFinishing()) {
            // A blank line splits into one empty word, which the empty case ignores.
            String[] word = line.trim().split("\\s+");
            // Missing or non-numeric arguments throw ArrayIndexOutOfBoundsException or
            // NumberFormatException, both caught below, so one bad line does not end the session.
            try {
                switch (word[0]) {
                    case "tap":
                        device.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
                        System.out.println("tapped " + word[1] + " " + word[2]);
                        break;
                    case "drag":
                        device.drag(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]), Float.parseFloat(word[4]));
                        System.out.println("dragged");
                        break;
                    case "click":
                        // click and type take the rest of the line, spaces included, rather than
                        // one word: "click New game" looks for the text "New game".
                        String text = line.trim().substring(5).trim();
                        System.out.println(device.click(text) ? "clicked " + text : "no view shows " + text);
                        break;
                    case "type":
                        String typed = line.trim().substring(4).trim();
                        System.out.println(device.type(typed) ? "typed " + typed : "no text field shown");
                        break;
                    case "back":
                        device.back();
                        System.out.println("back");
                        break;
                    case "wait":
                        device.idle(Double.parseDouble(word[1]));
                        System.out.println("waited " + word[1]);
                        break;
                    case "text":
                        for (String shown : device.texts()) {
                            System.out.println("  " + shown);
                        }
                        break;
                    case "shot":
                        // A checked exception from shot, such as an IOException while writing the
                        // file, is not caught here and ends the run.
                        device.shot(word[1]);
                        System.out.println("saved " + word[1]);
                        break;
                    case "":
                        break;
                    default:
                        System.out.println("unknown command " + word[0]);
                }
            } catch (RuntimeException e) {
                System.out.println("failed: " + e);
                e.printStackTrace(System.out);
            }
        }
        // The last line tells which of the two loop conditions stopped the session.
        System.out.println(device.getActivity().isFinishing() ? "activity finished" : "end of input");
    }
}
