package obvaza.search.midp;

/**
 * Words nearest the query, nearest first.
 */
public class FuzzyResult {
    public FuzzyMatch[] matches;
    public String       query;
}
