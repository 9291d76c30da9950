/*
 * Drives the application end to end for tests. startServer launches a local dictionary server
 * process on a free port, startApp runs AED in headless MicroEmulator, and the other helpers fill
 * forms, choose commands, press keys and poll until the expected screen shows. startServer must
 * run before firstRun, because the first-run form is given the server's host and port. Screens are
 * read by painting them into Drawing, which records each string, fill and image with its position
 * and colour instead of drawing pixels.
 */
package obvaza.aed.midp.s60;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import obvaza.search.midp.Navigator;

/**
 * Test helper: starts the dictionary server stand-in and AED in headless MicroEmulator, and reads
 * and drives the screens as a user would.
 */
final class AppDriver {

    static int port;

    static Process server;

    /** Starts the stand-in from stubs/ on a free port, as the README says. */
    static void startServer() throws Exception {
        // Binding port 0 makes the OS choose a free port; the socket is closed at once and only
        // its number is kept for the server process.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Runs the server's source file with the java launcher of the JDK running the tests,
        // passing the port as its only argument; inheritIO sends the server's output to the test
        // console.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DictionaryServer.java", String.valueOf(port))
                .inheritIO().start();
        // The hook kills the server when the test JVM exits, since nothing else stops it.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls until a TCP connection to the port succeeds, which means the server is listening;
        // a refused connection returns false and is tried again.
        waitUntil(() -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    static void startApp() {
        // Uses an in-memory record store, so saved settings last only as long as the JVM, and the
        // system class loader, so the tests see the same classes and static state, such as
        // Navigator's history, as the application.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", AED.class.getName() });
    }

    /** Answers the first-run form and waits for the home page. */
    static void firstRun(String host, String user) {
        // Fields 0 and 1 of the welcome form take the host and the user name, in that order.
        Form welcome = waitFor(WelcomeScreen.class);
        ((TextField) welcome.get(0)).setString(host);
        ((TextField) welcome.get(1)).setString(user);
        command(welcome, "OK");
        // The home page is recognised as a ResultScreen whose painted text includes the host just
        // entered.
        waitUntil(() -> current() instanceof ResultScreen && text(current()).contains(host));
    }

    /** Opens the search form, enters the text and chooses the command. */
    static void search(String text, String command) {
        Navigator.navigate(new SearchScreen());
        SearchForm form = waitFor(SearchForm.class);
        ((TextField) form.get(0)).setString(text);
        command(form, command);
    }

    /** Waits for a new result page and returns it. */
    static ResultCanvas result(Runnable action) {
        // Change is detected by identity: the wait ends only when Navigator holds a different page
        // object that is a ViewState and the display shows a ResultCanvas.
        Object before = Navigator.current();
        action.run();
        waitUntil(() -> Navigator.current() != before && Navigator.current() instanceof ViewState
                && current() instanceof ResultCanvas);
        return (ResultCanvas) current();
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static <T> T waitFor(Class<T> type) {
        waitUntil(() -> type.isInstance(current()));
        return type.cast(current());
    }

    static void waitUntil(BooleanSupplier condition) {
        // Each wait gets 15 seconds, checked every 50 ms; past that, assertTrue fails the test
        // with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Chooses the command with this label, as the phone's menu does. */
    static void command(Displayable screen, String label) {
        try {
            // The command list and listener are reached through non-public Displayable methods by
            // reflection, and the listener is then called as the phone's menu would call it.
            java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
            java.lang.reflect.Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
            commands.setAccessible(true);
            listener.setAccessible(true);
            for (Object c : (Vector<?>) commands.invoke(screen)) {
                // The first command whose label matches is chosen; if none matches, the method
                // ends with an AssertionError naming the label and the screen.
                if (((Command) c).getLabel().equals(label)) {
                    ((CommandListener) listener.invoke(screen)).commandAction((Command) c, screen);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    static void key(BaseScreen canvas, int gameAction) {
        // Turns the game action into this canvas's key code and presses it, as a phone key would.
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    /** What the screen shows, with the words it draws separated by spaces. */
    static String text(Displayable screen) {
        Drawing g = new Drawing();
        // Only BaseScreen and SplashScreen are painted; any other screen gives an empty string.
        if (screen instanceof BaseScreen)
            ((BaseScreen) screen).paint(g);
        else if (screen instanceof SplashScreen)
            ((SplashScreen) screen).paint(g);
        return String.join(" ", g.words);
    }

    /** What a whole page draws, paged through from the top, in page coordinates. */
    static Drawing draw(BaseScreen screen) {
        Drawing g = new Drawing();
        // Scrolls to the top first, so the first paint covers scroll position 0.
        while (screen.getScrollPosition() > 0)
            screen.pageUp();
        // Paints once per page with offset set to the scroll position, so recorded y values are
        // page coordinates; the loop ends when pageDown leaves the position unchanged, meaning the
        // last page was painted.
        for (int last = -1; last != screen.getScrollPosition(); screen.pageDown()) {
            last = g.offset = screen.getScrollPosition();
            screen.paint(g);
        }
        // Returns to the top so later key presses and clicks start from a known position.
        while (screen.getScrollPosition() > 0)
            screen.pageUp();
        return g;
    }

    static String page(BaseScreen screen) {
        return String.join(" ", draw(screen).words);
    }

    /** Graphics that records what is drawn. */
    static final class Drawing extends Graphics {
        /**
         * words and texts run in parallel: entry i of texts holds x, y and colour of word i.
         */
        final List<String> words = new ArrayList<>();
        final List<int[]> texts = new ArrayList<>(), fills = new ArrayList<>(), images = new ArrayList<>();
        int color, offset;

        public void setColor(int color) {
            this.color = color;
        }

        /**
         * Font changes are ignored; only strings, fills and images are recorded.
         */
        public void setFont(javax.microedition.lcdui.Font font) {
        }

        public void fillRect(int x, int y, int w, int h) {
            // Each fill records x, y shifted by offset, width, height and the colour set last.
            fills.add(new int[] { x, y + offset, w, h, color });
        }

        public void drawString(String s, int x, int y, int anchor) {
            words.add(s);
            texts.add(new int[] { x, y + offset, color });
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            images.add(new int[] { x, y + offset });
        }
    }
}
