package com.vallanor.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric, its host here: `mvn -q test-compile exec:exec@start`.
 * -Dstart.activity names the activity to launch (the manifest's launcher when empty); the first screen is
 * saved as a PNG under target/ and its texts are printed (see StartScreen).
 */
public class StartApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
