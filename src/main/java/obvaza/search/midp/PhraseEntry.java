package obvaza.search.midp;

/**
 * Word list: the matches of a wildcard query, or a user's favourites.
 */
public class PhraseEntry {
    public String[] words;
    public String   query;
}
