package obvaza.search.midp;

/**
 * Link of kind 'a' to 'r' to the entry with this id, whose words it carries.
 */
public class WordForm {
    public char     kind;
    public int      id;
    public String[] words;
}
