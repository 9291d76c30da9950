package obvaza.search.midp;

/**
 * score is the edit distance from the query, so a closer match scores lower.
 */
public class FuzzyMatch {
    public String word;
    public int    score;
}
