package obvaza.search.midp;

/**
 * Handed to every EntryCallback after a page change; data is the page now current.
 */
public class EntryData {
    public final Object data;

    public EntryData(Object data) {
        this.data = data;
    }
}
