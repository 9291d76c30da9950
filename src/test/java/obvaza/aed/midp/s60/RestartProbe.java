package obvaza.aed.midp.s60;

import static obvaza.aed.midp.s60.AppDriver.*;

import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

import obvaza.search.midp.Navigator;

/**
 * Test helper for RestartTest: runs AED once, in a JVM of its own, with record stores on disk.
 * Given a server host, it answers the first run, looks up "dog" and exits; without, it prints
 * the first page and the search form's query.
 */
public class RestartProbe {

    public static void main(String[] args) {
        Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", AED.class.getName() });
        if (args.length > 0) {
            firstRun(args[0], "ann");
            result(() -> search("dog", "OK"));
            Navigator.navigate(new OptionsScreen());
            command(waitFor(ResultScreen.class), Strings.exit);
        } else {
            waitUntil(() -> Navigator.current() instanceof OptionsScreen && current() instanceof ResultScreen);
            System.out.println("PAGE " + text(current()));
            Navigator.navigate(new SearchScreen());
            System.out.println("QUERY " + ((TextField) waitFor(SearchForm.class).get(0)).getString());
        }
        System.exit(0);
    }
}
