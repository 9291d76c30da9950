/*
 * Tests the BaseScreen page renderer on its own, without the server. build() makes a fresh screen
 * before each test, with a Style whose colours are small numbers (1 black, 4 blue, 7 dark blue, 3
 * light blue) so a recorded colour shows which was used, and a link listener that logs each click
 * as href@entryIndex. Pages are markup strings of space-separated words and tags, painted into
 * AppDriver's Drawing and checked by position, width and colour.
 */
package obvaza.aed.midp.s60;

import static obvaza.aed.midp.s60.AppDriver.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The layout and link rules of the page renderer.
 */
public class BaseScreenTest {

    BaseScreen screen;

    final List<String> clicked = new ArrayList<>();

    final Font font = ScreenHost.font1;

    @BeforeClass
    public static void start() {
        // The fonts and image taken from ScreenHost are used in build(), so the application is
        // started once first.
        startApp();
    }

    @Before
    public void build() {
        screen = new BaseScreen(0, 0, 0, 0, true);
        Style style = new Style();
        style.font1 = style.defaultFont = font;
        style.font2 = style.font3 = style.font4 = ScreenHost.font3;
        style.image3 = ScreenHost.image3;
        style.colorBlack = 1;
        style.colorBlue = 4;
        style.colorDarkBlue = 7;
        style.colorLightBlue = 3;
        style.lineGap = 2;
        style.wrapText = true;
        screen.setStyle(style);
        // Logs href and entry index joined by @, so a test can check both the link and the entry
        // it belongs to.
        screen.addLinkListener(ev -> clicked.add(ev.link.href + "@" + ev.link.entryIndex));
    }

    Drawing paint() {
        Drawing g = new Drawing();
        screen.paint(g);
        return g;
    }

    /** The position of a drawn word: x and bottom. */
    int[] at(Drawing g, String word) {
        // Looks up the first drawing of the word only; a word drawn twice gives its first record
        // of x, bottom and colour.
        return g.texts.get(g.words.indexOf(word));
    }

    @Test
    public void wordsWrapBetweenTheOffsetsAndBreaksGoDownALine() {
        // vs 20 puts the first line's bottom at 20; lo 10 and ro 20 set the left and right offsets
        // the words wrap between.
        screen.setContent("<vs> 20 <lo> 10 <ro> 20 one two three four five six seven eight nine ten <br> end");
        Drawing g = paint();
        int right = screen.getUsableWidth() - 20;
        assertArrayEquals(new int[] { 10, 20, 1 }, at(g, "one"));
        int lines = 0;
        // Every word but the last must fit between x 10 and the right offset; each word at x 10
        // starts a line, so more than one such word shows that wrapping happened.
        for (int i = 0; i < g.words.size() - 1; i++) {
            int[] t = g.texts.get(i);
            assertTrue(t[0] >= 10 && t[0] + font.stringWidth(g.words.get(i)) <= right);
            if (t[0] == 10)
                lines++;
        }
        assertTrue(lines > 1);
        int[] ten = at(g, "ten");
        // After br, end sits one font height plus the lineGap of 2 below ten, back at x 10.
        assertArrayEquals(new int[] { 10, ten[1] + font.getHeight() + 2, 1 }, at(g, "end"));
    }

    @Test
    public void centresBetweenTheOffsetsAndPlacesImagesBandsAndMoves() {
        screen.setContent("<vs> 30 <lo> 10 <ro> 10 <center> Hi </center> tail <mh> <hs> -15 <ig3> "
                + "<br> <ig3> after <vs> -4 <c4> <bg> 5 <hr>");
        Drawing g = paint();
        int usable = screen.getUsableWidth();
        // Hi is centred between the offsets: with usable 200 and width 12, x is 10 + (200 - 20 -
        // 12) / 2 = 94.
        assertEquals(10 + (usable - 20 - font.stringWidth("Hi")) / 2, at(g, "Hi")[0]);
        assertArrayEquals(new int[] { 10, 30, 1 }, at(g, "tail"));
        // After mh and hs -15, the first image sits 15 pixels left of the right edge set by ro 10,
        // that is at usable - 25, on line y 30.
        assertArrayEquals(new int[] { usable - 25, 30 }, g.images.get(0));
        // After br, the next line's bottom is 30 plus font height plus 2; the second image starts
        // it at x 10 and after follows right beside it.
        int y = 30 + font.getHeight() + 2;
        assertArrayEquals(new int[] { 10, y }, g.images.get(1));
        assertEquals(10 + ScreenHost.image3.getWidth(), at(g, "after")[0]);
        // the fuzzy list's score bar: from the left to the right offset, N high, y stays
        assertArrayEquals(new int[] { 10, y - 4, usable - 20, 5, 4 }, g.fills.get(1));
        // The rule from hr has the same x, y and width as the bar but height 1; both use colour 4
        // from c4 and sit 4 higher because of vs -4.
        assertArrayEquals(new int[] { 10, y - 4, usable - 20, 1, 4 }, g.fills.get(2));
    }

    @Test
    public void linksBelongToEntriesAndUpdateEntryReplacesOne() {
        // me ends an entry, so link x belongs to entry 0 while links y z and w belong to entry 1.
        screen.setContent("<vs> 20 <a href=\"x\"> one </a> <me><br> <a href=\"y z\"> two </a> "
                + "<a href=\"w\"> three </a> <me> <br> last");
        // Nothing is selected until a key moves the selection: the first DOWN selects x, the
        // second y z.
        assertNull(screen.getSelectedLink());
        key(screen, Canvas.DOWN);
        key(screen, Canvas.DOWN);
        key(screen, Canvas.FIRE);
        key(screen, Canvas.UP);
        key(screen, Canvas.FIRE);
        assertEquals(List.of("y z@1", "x@0"), clicked);
        // The selected link, x at this point, is drawn in dark blue, 7.
        assertEquals(7, at(paint(), "one")[2]);

        // updateEntry swaps entry 1's markup, so two and three give way to THREE while one and
        // last stay, and link w becomes the selected link.
        screen.updateEntry("<br> <a href=\"w\"> THREE </a>", (short) 1, "w");
        Drawing g = paint();
        assertEquals(List.of("one", "THREE", "last"), g.words);
        assertEquals("w", screen.getSelectedLink().href);
        assertEquals(1, screen.getSelectedLink().entryIndex);
        // The second fill is drawn in light blue, 3.
        assertEquals(3, g.fills.get(1)[4]);

        // Two links share href a, one in each entry; after this setContent, one UP and FIRE must
        // click the one in entry 0.
        screen.setContent("<br> <a href=\"a\"> a </a> <me> <a href=\"a\"> a </a>", 0, "a", (short) 1);
        key(screen, Canvas.UP);
        key(screen, Canvas.FIRE);
        assertEquals("a@0", clicked.get(2));
    }

    @Test
    public void keysPagesAndDragsScrollAndATapClicks() {
        StringBuilder page = new StringBuilder("<br> <a href=\"top\"> top </a>");
        for (int i = 0; i < 40; i++)
            page.append(" <br> line").append(i);
        screen.setContent(page.toString());
        int line = font.getHeight() + 2;
        int[] top = at(paint(), "top");
        // Pressing and releasing at one point inside the top link's text, 2 pixels above its
        // bottom, counts as a click.
        screen.pointerPressed(top[0] + 1, top[1] - 2);
        screen.pointerReleased(top[0] + 1, top[1] - 2);
        assertEquals(List.of("top@0"), clicked);

        key(screen, Canvas.DOWN);
        // DOWN scrolls by exactly one line: font height plus the gap of 2.
        assertEquals(line, screen.getScrollPosition());
        screen.pageDown();
        // pageDown adds the screen height less one line, so consecutive pages share one line.
        assertEquals(line + screen.getHeight() - line, screen.getScrollPosition());
        screen.pageUp();
        // the selected link is no longer in view: up brings it back
        key(screen, Canvas.UP);
        // line - font height is just the gap of 2, so the view scrolls to y 2 to show the link
        // again.
        assertEquals(line - font.getHeight(), screen.getScrollPosition());
        screen.pageUp();

        // Dragging from y 100 to y 60 scrolls by the 40-pixel difference, and the drag must not
        // count as a click.
        screen.pointerPressed(50, 100);
        screen.pointerDragged(50, 60);
        screen.pointerReleased(50, 60);
        assertEquals(40, screen.getScrollPosition());
        assertEquals(1, clicked.size());
        for (int i = 0; i < 10; i++)
            screen.pageDown();
        // Scrolling stops where the view's bottom meets the end of the page: 41 lines, the top
        // link and 40 more, plus 2 pixels.
        assertEquals(41 * line + 2 - screen.getHeight(), screen.getScrollPosition());
    }
}
