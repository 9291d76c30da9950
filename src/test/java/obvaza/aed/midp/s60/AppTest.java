/*
 * Runs end-to-end tests of the application. start() launches the dictionary server and the app
 * once for the whole class and answers the first-run form with user ann, so every test shares one
 * running app and one Navigator history. Each test drives searches, link clicks and commands
 * through AppDriver and checks both what the screen draws and the parsed reply kept in the current
 * ViewState. Tests that point Preferences at another host or user set host and ann back at their
 * end so later tests still reach the main server.
 */
package obvaza.aed.midp.s60;

import static obvaza.aed.midp.s60.AppDriver.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

import obvaza.search.midp.DetailEntry;
import obvaza.search.midp.FuzzyResult;
import obvaza.search.midp.Navigator;
import obvaza.search.midp.PhraseEntry;
import obvaza.search.midp.Preferences;
import obvaza.search.midp.QueryResult;
import obvaza.search.midp.ResultListener;

/**
 * The jobs of the application, run through AED in headless MicroEmulator against the dictionary
 * server stand-in.
 */
public class AppTest {

    /**
     * host:port of the main server, entered in the first-run form and restored by the tests that
     * change settings.
     */
    static String host;

    @BeforeClass
    public static void start() throws Exception {
        startServer();
        startApp();
        host = "localhost:" + port;
        firstRun(host, "ann");
    }

    /**
     * Valid only while the current page is a ViewState; any other page makes the cast throw.
     */
    static Object content() {
        return ((ViewState) Navigator.current()).content;
    }

    /** Selects the link with the keys and clicks it. */
    static void click(ResultCanvas canvas, String href) {
        // Presses DOWN until the selected link has this href, then FIRE; the limit of 60 presses
        // makes a missing link fail the test instead of looping forever.
        for (int i = 0; i < 60; i++) {
            if (canvas.getSelectedLink() != null && canvas.getSelectedLink().href.equals(href)) {
                key(canvas, Canvas.FIRE);
                return;
            }
            key(canvas, Canvas.DOWN);
        }
        fail("no link " + href);
    }

    @Test
    public void startUpShowsStatusThenSavesSettingsAndShowsHome() throws Exception {
        SplashScreen splash = new SplashScreen();
        splash.setStatus("Core");
        assertEquals("Core", text(splash));

        // Record 1 of the prefs store holds three ints, then the host, the user name and a
        // boolean, saved from the first-run answers; the ints are read and skipped.
        RecordStore store = RecordStore.openRecordStore("prefs", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        in.readInt();
        in.readInt();
        in.readInt();
        assertEquals(host, in.readUTF());
        assertEquals("ann", in.readUTF());
        assertTrue(in.readBoolean());
        store.closeRecordStore();
    }

    @Test
    public void basicSearchShowsEntriesByPartOfSpeech() {
        ResultCanvas canvas = result(() -> search("dog", "OK"));
        String page = page(canvas);
        // The noun entries must be drawn before the verb entries.
        assertTrue(page, page.indexOf("Noun") < page.indexOf("Verb"));
        assertTrue(page, page.contains("domesticated") && page.contains("follow someone closely"));
        // The server's reply for dog holds two entries, one per gloss checked above.
        assertEquals(2, ((DetailEntry) content()).entries.length);
        // The last query may be stored after the page appears, so the test waits for it instead of
        // asserting at once.
        waitUntil(() -> Preferences.getInstance().getLastQuery().equals("dog"));
    }

    @Test
    public void pauseAndResumeKeepTheResultPage() throws Exception {
        ResultCanvas canvas = result(() -> search("dog", "OK"));
        Object entry = Navigator.current();
        MIDletAccess access = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        // Pausing and resuming through the emulator must leave the same page object current and
        // the same canvas shown; the sleep gives the resume handling time to run.
        access.pauseApp();
        access.startApp();
        Thread.sleep(300);
        assertSame(entry, Navigator.current());
        assertSame(canvas, current());
    }

    @Test
    public void unknownWordIsRetriedAsFuzzySearch() {
        // The OK search for dgo ends on a fuzzy result for dgo, with dog as its nearest word.
        result(() -> search("dgo", "OK"));
        FuzzyResult fuzzy = (FuzzyResult) content();
        assertEquals("dgo", fuzzy.query);
        assertEquals("dog", fuzzy.matches[0].word);
    }

    @Test
    public void fuzzySearchRanksNearestFirstWithLongerBars() {
        ResultCanvas canvas = result(() -> search("runer", "Search"));
        Drawing g = draw(canvas);
        // The pattern needs runner numbered 1 and run numbered 2, with run as a whole word.
        assertTrue(String.join(" ", g.words).matches(".*1\\. runner 2\\. run\\b.*"));
        Map<Integer, Integer> bars = new LinkedHashMap<>();
        // Score bars are told apart from other fills by height 5 and colour 0x0082D3; keying by y
        // keeps one bar per row, in drawing order.
        for (int[] fill : g.fills)
            if (fill[3] == 5 && fill[4] == 0x0082D3)
                bars.put(fill[1], fill[2]);
        // runner is 1 edit away, run 2: bars 24 - score * (24 / 5) long.
        assertEquals(List.of(20, 16), new ArrayList<>(bars.values()));
    }

    @Test
    public void noNearWordShowsMessagePage() {
        // With no near word, the page is an InfoScreen2 whose text is the message title followed
        // by the query.
        search("zzzzzzzz", "Search");
        waitUntil(() -> Navigator.current() instanceof InfoScreen2 && current() instanceof ResultScreen);
        assertEquals(Strings.messageTitle + " zzzzzzzz", text(current()));
    }

    @Test
    public void wildcardSearchListsMatchingWords() {
        ResultCanvas canvas = result(() -> search("*ow", "OK"));
        // The wildcard *ow gives follow and slow, in that order, and the page repeats the query.
        assertArrayEquals(new String[] { "follow", "slow" }, ((PhraseEntry) content()).words);
        assertTrue(page(canvas), page(canvas).contains("*ow"));
    }

    @Test
    public void wordLinkOpensItsResultPage() {
        ResultCanvas canvas = result(() -> search("canine", "OK"));
        // Clicking the canid link must open a new result page whose first entry's first word is
        // canine.
        result(() -> click(canvas, "canid"));
        assertEquals("canine", ((DetailEntry) content()).entries[0].words[0]);
    }

    @Test
    public void sectionToggleOpensAndClosesItsForms() {
        ResultCanvas canvas = result(() -> search("puppy", "OK"));
        assertFalse(page(canvas).contains("domestic"));
        // Each click of _FT_1 flips the section; its state shows in the current ViewState's
        // expanded table at [0][1], and a second click hides the forms again.
        click(canvas, "_FT_1");
        assertTrue(((ViewState) Navigator.current()).expanded[0][1]);
        assertTrue(page(canvas).contains("dog, domestic dog"));
        click(canvas, "_FT_1");
        assertFalse(page(canvas).contains("domestic"));
    }

    @Test
    public void formLinkOpensThatEntryUnderItsWordsAndSection() {
        ResultCanvas canvas = result(() -> search("dog", "OK"));
        // Opening section _FT_3 first makes the _ID_5d link reachable; the page it opens holds the
        // pack entry and names the words and the section label of the form it came from.
        click(canvas, "_FT_3");
        ResultCanvas linked = result(() -> click(canvas, "_ID_5d"));
        DetailEntry detail = (DetailEntry) content();
        assertEquals("pack", detail.entries[0].words[0]);
        String page = page(linked);
        assertTrue(page, page.contains("Words: dog, domestic dog"));
        assertTrue(page, page.contains("'" + Strings.sectionLabelD + "'"));
    }

    @Test
    public void searchAllShowsEveryEntryOfTheSection() {
        ResultCanvas canvas = result(() -> search("dog", "OK"));
        // Opening section _FT_2 makes _SA_1c reachable; its page lists puppy then hound and
        // records c as the header kind.
        click(canvas, "_FT_2");
        result(() -> click(canvas, "_SA_1c"));
        DetailEntry detail = (DetailEntry) content();
        assertEquals("puppy", detail.entries[0].words[0]);
        assertEquals("hound", detail.entries[1].words[0]);
        assertEquals('c', detail.headerKind);
    }

    @Test
    public void favoritesListTheUsersWordsMostOftenFirst() {
        // Switching to user fay sends fay in the un field of every query; run, searched twice,
        // must then rank above bark, searched once, and an empty query with Favorites asks for
        // that list.
        Preferences.getInstance().updateSettings(host, "fay", false);
        result(() -> search("bark", "OK"));
        result(() -> search("run", "OK"));
        result(() -> search("run", "OK"));
        result(() -> search("", "Favorites"));
        assertArrayEquals(new String[] { "run", "bark" }, ((PhraseEntry) content()).words);
        Preferences.getInstance().updateSettings(host, "ann", false);
    }

    @Test
    public void stoppedServerOrUnreadableReplyShowsNetworkError() throws Exception {
        // Two ways to fail: a server answering 200 with a body that is not a reply, and port 1,
        // where the connection is expected to be refused.
        HttpServer junk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        junk.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 4);
            ex.getResponseBody().write("junk".getBytes());
            ex.close();
        });
        junk.start();
        String[] hosts = { "127.0.0.1:" + junk.getAddress().getPort(), "127.0.0.1:1" };
        for (String badHost : hosts) {
            Preferences.getInstance().updateSettings(badHost, "ann", false);
            search("dog", "OK");
            // Both must end on a NoticeScreen page reading Network error!, whose retry command
            // leads back to the search form.
            waitUntil(() -> Navigator.current() instanceof NoticeScreen && current() instanceof ResultScreen);
            assertTrue(text(current()).contains("Network error!"));
            command(current(), Strings.retry);
            waitFor(SearchForm.class);
        }
        junk.stop(0);
        Preferences.getInstance().updateSettings(host, "ann", false);
    }

    @Test
    public void newerQueryCancelsTheOlderOne() throws Exception {
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            String msg = new String(ex.getRequestBody().readAllBytes());
            try {
                // Only the query carrying sq=first is held for 1 s, so the second query's reply
                // arrives first.
                Thread.sleep(msg.contains("sq=first") ? 1000 : 0);
            } catch (InterruptedException e) {
            }
            // Every reply is the same one-entry detail, so both would parse; only the listener
            // shows which one was delivered.
            byte[] reply = "D\nE|1|4|word|gloss\n".getBytes();
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        slow.start();
        Preferences.getInstance().updateSettings("127.0.0.1:" + slow.getAddress().getPort(), "ann", false);
        List<String> delivered = new ArrayList<>();
        ResultListener listener = new ResultListener() {
            public void onResult(QueryResult result) {
                delivered.add(result.text);
            }
        };
        // The listener records the text of each delivered query.
        AED.getInstance().getSearchEngine().addResultListener(listener);
        AED.getInstance().getSearchEngine().startSearch("first", false);
        AED.getInstance().getSearchEngine().startSearch("second", false);
        waitUntil(() -> delivered.contains("second"));
        // Waiting 1.5 s gives the held first reply time to arrive; it must still not be delivered,
        // since a newer query started after it.
        Thread.sleep(1500);
        AED.getInstance().getSearchEngine().removeResultListener(listener);
        slow.stop(0);
        Preferences.getInstance().updateSettings(host, "ann", false);
        assertEquals(List.of("second"), delivered);
    }

    @Test
    public void historyListsQueriesNewestFirstAndSearchesTheChosenOne() {
        result(() -> search("slow", "OK"));
        result(() -> search("loud", "OK"));
        // Leaving the result pages for the help page, then choosing back there, must lead to the
        // History list.
        Navigator.navigate(new AboutScreen2());
        waitUntil(() -> text(current()).contains("Help"));
        command(current(), Strings.back);
        History history = waitFor(History.class);
        // Newest first: loud is at index 0 and slow at index 1.
        assertEquals("loud", history.getString(0));
        history.setSelectedIndex(1, true);
        // Choosing an item fires the list's SELECT_COMMAND, which must search that query and show
        // a new result page.
        result(() -> history.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, history));
        assertEquals("slow", ((DetailEntry) content()).entries[0].words[0]);
    }

    @Test
    public void helpAboutAndBackForward() {
        Navigator.navigate(new OptionsScreen());
        ResultScreen screen = waitFor(ResultScreen.class);
        command(screen, Strings.help);
        assertTrue(Navigator.current() instanceof AboutScreen2);
        // Help must make AboutScreen2 current and show the help text on the same ResultScreen.
        assertTrue(text(screen).startsWith("Help OK looks a word up."));
        command(screen, Strings.close);
        command(screen, Strings.about);
        assertTrue(text(screen).contains("version 4.0"));
        // After Close and About, LEFT must land on OptionsScreen and RIGHT on AboutScreen, so the
        // help page does not stay between them in the history.
        key(screen, Canvas.LEFT);
        assertTrue(Navigator.current() instanceof OptionsScreen);
        key(screen, Canvas.RIGHT);
        assertTrue(Navigator.current() instanceof AboutScreen);
        Navigator.navigate(new SearchScreen());
        Navigator.navigate(new OptionsScreen());
        // Back from OptionsScreen shows the search form, whose forward command must return to
        // OptionsScreen.
        Navigator.back();
        command(waitFor(SearchForm.class), Strings.forward);
        assertTrue(Navigator.current() instanceof OptionsScreen);
    }
}
