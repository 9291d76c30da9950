package obvaza.search.midp;

/**
 * Checked exception raised while parsing a server response.
 */
public class ResponseFormatException extends Exception {
    /**
     * QueryDispatcher treats this as a failed lookup and delivers no result.
     */
    public ResponseFormatException() { super(); }
    public ResponseFormatException(String message) { super(message); }
}
