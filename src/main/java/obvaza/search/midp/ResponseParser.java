package obvaza.search.midp;

import java.util.Vector;

/**
 * Reads the dictionary server's replies. A reply is lines of fields split on '|'; word lists are
 * split on ','. Its first line names its kind:
 * <pre>
 * N                       not found: parse returns null
 * D                       a DetailEntry, then one line per entry, each followed by its forms:
 * E|id|pos|words|gloss      an entry; pos is '1' to '5', the gloss runs to the line's end
 * R|kind|id|words           a form of kind 'a' to 'r', linking to entry id with those words
 * F|query                 a FuzzyResult, then one line per match, nearest first:
 * M|score|word              score is the edit distance from the query
 * P|query                 a PhraseEntry, then one line per word:
 * W|word
 * </pre>
 * Anything else, or a result with no items, throws ResponseFormatException.
 */
public class ResponseParser {

    public static Object parse(String raw) throws ResponseFormatException {
        if (raw == null) {
            throw new ResponseFormatException("no reply");
        }
        Vector lines = new Vector();
        String[] all = split(raw, '\n', 0);
        for (int i = 0; i < all.length; i++) {
            String line = all[i];
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (line.length() > 0) {
                lines.addElement(line);
            }
        }
        if (lines.size() == 0) {
            throw new ResponseFormatException("empty reply");
        }
        String[] head = split((String) lines.elementAt(0), '|', 2);
        try {
            if (head[0].equals("N") && head.length == 1 && lines.size() == 1) {
                return null;
            } else if (head[0].equals("D") && head.length == 1) {
                return parseDetail(lines);
            } else if (head[0].equals("F") && head.length == 2) {
                FuzzyResult fuzzy = new FuzzyResult();
                fuzzy.query = head[1];
                fuzzy.matches = new FuzzyMatch[items(lines)];
                for (int i = 0; i < fuzzy.matches.length; i++) {
                    String[] f = fields(lines, i + 1, "M", 3);
                    fuzzy.matches[i] = new FuzzyMatch();
                    fuzzy.matches[i].score = Integer.parseInt(f[1]);
                    fuzzy.matches[i].word = f[2];
                }
                return fuzzy;
            } else if (head[0].equals("P") && head.length == 2) {
                PhraseEntry phrase = new PhraseEntry();
                phrase.query = head[1];
                phrase.words = new String[items(lines)];
                for (int i = 0; i < phrase.words.length; i++) {
                    phrase.words[i] = fields(lines, i + 1, "W", 2)[1];
                }
                return phrase;
            }
        } catch (NumberFormatException e) {
            throw new ResponseFormatException("bad number: " + e.getMessage());
        }
        throw new ResponseFormatException("unknown reply: " + lines.elementAt(0));
    }

    private static DetailEntry parseDetail(Vector lines) throws ResponseFormatException {
        Vector entries = new Vector();
        Vector forms = new Vector();
        items(lines);
        for (int i = 1; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (line.startsWith("E|")) {
                endEntry(entries, forms);
                String[] f = fields(lines, i, "E", 5);
                if (f[2].length() != 1 || "12345".indexOf(f[2].charAt(0)) < 0) {
                    throw new ResponseFormatException("bad part of speech: " + line);
                }
                WordEntry entry = new WordEntry();
                entry.id = Integer.parseInt(f[1]);
                entry.pos = f[2].charAt(0);
                entry.words = split(f[3], ',', 0);
                entry.gloss = f[4];
                entries.addElement(entry);
            } else {
                String[] f = fields(lines, i, "R", 4);
                if (entries.size() == 0 || f[1].length() != 1
                        || f[1].charAt(0) < 'a' || f[1].charAt(0) > 'r') {
                    throw new ResponseFormatException("bad form: " + line);
                }
                WordForm form = new WordForm();
                form.kind = f[1].charAt(0);
                form.id = Integer.parseInt(f[2]);
                form.words = split(f[3], ',', 0);
                forms.addElement(form);
            }
        }
        endEntry(entries, forms);
        DetailEntry detail = new DetailEntry();
        detail.entries = new WordEntry[entries.size()];
        entries.copyInto(detail.entries);
        return detail;
    }

    // Hands the forms gathered so far to the last entry.
    private static void endEntry(Vector entries, Vector forms) {
        if (entries.size() > 0) {
            WordEntry last = (WordEntry) entries.lastElement();
            last.forms = new WordForm[forms.size()];
            forms.copyInto(last.forms);
        }
        forms.removeAllElements();
    }

    // Number of lines after the first; a result must have at least one.
    private static int items(Vector lines) throws ResponseFormatException {
        if (lines.size() < 2) {
            throw new ResponseFormatException("no items");
        }
        return lines.size() - 1;
    }

    // The fields of line i, which must start with tag and have count fields.
    private static String[] fields(Vector lines, int i, String tag, int count)
            throws ResponseFormatException {
        String[] f = split((String) lines.elementAt(i), '|', count);
        if (f.length != count || !f[0].equals(tag)) {
            throw new ResponseFormatException("bad line: " + lines.elementAt(i));
        }
        return f;
    }

    // Splits s at sep into at most max parts (0 for no limit); the last part keeps the rest.
    private static String[] split(String s, char sep, int max) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        while ((max == 0 || parts.size() < max - 1) && (at = s.indexOf(sep, start)) >= 0) {
            parts.addElement(s.substring(start, at));
            start = at + 1;
        }
        parts.addElement(s.substring(start));
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }
}
