package obvaza.search.midp;

/**
 * One sense: its part of speech ('1' to '5'), words, gloss and the forms it links to.
 */
public class WordEntry {
    public int        id;
    public char       pos;
    public String[]   words;
    public String     gloss;
    public WordForm[] forms;
}
