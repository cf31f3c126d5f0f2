// main() for `mvn -q test-compile exec:java` (the README's start command): runs LaunchApp under Robolectric, exit code 0/1.
package com.welberel.wellfit_ya.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Lives in src/run/java (a test source root added by build-helper), so surefire never runs it. */
public final class RunApp {
    private RunApp() {}

    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTestHeader());
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }
}
