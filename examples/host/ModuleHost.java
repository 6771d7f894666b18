package host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Start of the module host: runs a call script through the modules under Robolectric and prints
 * every answer and event. Arguments: the script, and the app's widget folder (examples/host/widget
 * by default).
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleHost {
    public static void main(String[] args) {
        System.setProperty("host.script", args[0]);
        System.setProperty("host.widget", args.length > 1 ? args[1] : "examples/host/widget");
        Result result = new JUnitCore().run(ModuleHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = new Host(new File("examples/host"), new File(System.getProperty("host.widget")), System.out::println);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("host.script")))) {
            host.run(line);
        }
    }
}
