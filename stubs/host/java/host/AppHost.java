// Host side, not the app: the start command's main class. Surefire passes no standard input,
// so the app runs as a program through JUnitCore: AppSession (a Robolectric class) starts the
// app in its host and reads commands from standard input. Arguments reach it as host.args.
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class AppHost {
    private AppHost() {
    }

    public static void main(String[] args) {
        System.setProperty("host.args", String.join("\u0000", args));
        Result result = new JUnitCore().run(AppSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("host: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
