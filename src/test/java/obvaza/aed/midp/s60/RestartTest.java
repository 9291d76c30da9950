/*
 * Checks that state survives a restart by running RestartProbe twice, each in its own JVM with the
 * same temporary user.home. The first run is given the server host; it sets up and searches. The
 * second run gets no arguments and prints the page and query it opens with, which the test then
 * matches.
 */
package obvaza.aed.midp.s60;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Exit saves the preferences, and the next run goes straight to the home page.
 */
public class RestartTest {

    static String run(File home, String... args) throws Exception {
        // Each child JVM gets the shared home directory, headless AWT and this JVM's classpath,
        // with the probe's arguments appended after its class name.
        String[] command = { System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                RestartProbe.class.getName() };
        String[] all = new String[command.length + args.length];
        System.arraycopy(command, 0, all, 0, command.length);
        System.arraycopy(args, 0, all, command.length, args.length);
        // Output and errors are merged and read to the end before waitFor, so a full pipe cannot
        // stall the child. A nonzero exit fails the test with that output as the message.
        Process process = new ProcessBuilder(all).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    @Test
    public void restartShowsTheHomePageWithTheSavedServerAndQuery() throws Exception {
        AppDriver.startServer();
        File home = Files.createTempDirectory("aed-home").toFile();
        String host = "localhost:" + AppDriver.port;
        // Only the exit code of the first run is checked, by run itself.
        run(home, host);
        String out = run(home);
        assertTrue(out, out.contains("PAGE " + Strings.welcomeTitle + " " + host));
        assertTrue(out, out.contains("QUERY dog"));
    }
}
