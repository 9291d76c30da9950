/*
 * Feeds raw reply strings to ResponseParser.parse and checks the typed result for each header. A D
 * reply with E and R lines gives a DetailEntry, F with M lines a FuzzyResult, P with W lines a
 * PhraseEntry, and N gives null. Malformed replies must throw ResponseFormatException.
 */
package obvaza.search.midp;

import static org.junit.Assert.*;

import org.junit.Test;

public class ResponseParserTest {

    @Test
    public void readsEachReplyKind() throws Exception {
        // The gloss is everything after the fourth bar, so "a pet|kept" stays whole. Each R line
        // joins the E line above it, and the \r\n ending still lets the next E line be read.
        DetailEntry detail = (DetailEntry) ResponseParser.parse(
                "D\nE|1|4|dog,domestic dog|a pet|kept\nR|b|2|canine,canid\nR|c|3|puppy\r\nE|22|5|dog|follow\n");
        assertEquals(2, detail.entries.length);
        WordEntry dog = detail.entries[0];
        assertEquals(1, dog.id);
        assertEquals('4', dog.pos);
        assertArrayEquals(new String[] { "dog", "domestic dog" }, dog.words);
        assertEquals("a pet|kept", dog.gloss);
        assertEquals(2, dog.forms.length);
        assertEquals('b', dog.forms[0].kind);
        assertEquals(2, dog.forms[0].id);
        assertArrayEquals(new String[] { "canine", "canid" }, dog.forms[0].words);
        assertEquals(0, detail.entries[1].forms.length);

        FuzzyResult fuzzy = (FuzzyResult) ResponseParser.parse("F|dgo\nM|2|dog\nM|3|dig\n");
        assertEquals("dgo", fuzzy.query);
        assertEquals("dog", fuzzy.matches[0].word);
        assertEquals(3, fuzzy.matches[1].score);

        PhraseEntry phrase = (PhraseEntry) ResponseParser.parse("P|*ow\nW|follow\nW|slow\n");
        assertEquals("*ow", phrase.query);
        assertArrayEquals(new String[] { "follow", "slow" }, phrase.words);

        assertNull(ResponseParser.parse("N\n"));
    }

    @Test
    public void rejectsWhatItCannotRead() {
        // Each of these must fail: a pos of 9 or of two characters, an R kind of s, an R line
        // before any E, a non-numeric id, an E line without a gloss, a line kind foreign to its
        // header, and a D, F or P header with no lines after it.
        String[] replies = { null, "", "\n", "X", "N\nW|w", "D", "D\nR|b|2|w", "D\nE|1|9|w|g",
                "D\nE|1|44|w|g", "D\nE|one|4|w|g", "D\nE|1|4|w", "D\nE|1|4|w|g\nR|s|2|w",
                "D\nE|1|4|w|g\nW|w", "F|q", "F|q\nM|x|w", "F|q\nW|w", "F", "P|q\nM|1|w", "P|q" };
        for (String reply : replies) {
            try {
                ResponseParser.parse(reply);
                fail("read " + reply);
            } catch (ResponseFormatException expected) {
            }
        }
    }
}
