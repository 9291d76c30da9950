package obvaza.search.midp;

/**
 * Dictionary result: the entries of a word, or those that an id or advanced query asked for.
 * headerWords and headerKind name the words and section that an id or advanced query came from.
 */
public class DetailEntry {
    public WordEntry[] entries;
    public boolean     sorted;
    public String[]    headerWords;
    public char        headerKind;
}
