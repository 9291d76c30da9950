package obvaza.search.midp;

/**
 * Description of a query, delivered to every RequestListener
 * before the query is sent.
 */

public class QueryRequest {

    /**
     * Fields mirror the query: kind is the type, text the payload, count the offset, separator the
     * advanced type character.
     */
    public byte   kind;
    public final String      text;
    public final int         count;
    public final char        separator;
    public final String[]    values;
    public final char        flags;

    public QueryRequest(byte kind, String text, int count,
                            char separator, String[] values, char flags) {
        this.kind  = kind;
        this.text   = text;
        this.count  = count;
        this.separator    = separator;
        this.values     = values;
        this.flags      = flags;
    }
}
