/*
 * Drives the static Navigator history with plain strings and logs what its navigate and entry
 * listeners hear. It checks the back and forward limits, that a new page drops the forward
 * history, and the exact order of the notices.
 */
package obvaza.search.midp;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NavigatorTest {

    @Test
    public void keepsPageHistoryAndTellsListenersAroundEachChange() {
        List<String> heard = new ArrayList<>();
        // This listener reads current() when it is called, so it sees the page being left. The
        // first navigate logs "leave null" because there is no page yet.
        Navigator.addNavigateListener(r -> heard.add("leave " + Navigator.current()));
        Navigator.addEntryListener(e -> heard.add("enter " + e.data));
        assertFalse(Navigator.canGoBack() || Navigator.canGoForward());

        Navigator.navigate("a");
        Navigator.navigate("b");
        Navigator.navigate("c");
        Navigator.back();
        Navigator.back();
        assertEquals("a", Navigator.current());
        assertFalse(Navigator.canGoBack());
        assertTrue(Navigator.canGoForward());
        // A back from "a" has nowhere to go, and so does the forward after "d". The expected list
        // holds no notices for either.
        Navigator.back();

        // A new page drops the pages after the current one.
        Navigator.navigate("d");
        assertFalse(Navigator.canGoForward());
        Navigator.forward();
        Navigator.back();
        Navigator.forward();
        assertEquals("d", Navigator.current());

        assertEquals(Arrays.asList("leave null", "enter a", "leave a", "enter b", "leave b", "enter c",
                "leave c", "enter b", "leave b", "enter a", "leave a", "enter d", "leave d", "enter a",
                "leave a", "enter d"), heard);
    }
}
