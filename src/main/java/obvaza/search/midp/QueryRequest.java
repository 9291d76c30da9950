package obvaza.search.midp;

/**
 * Description of a query, delivered to every RequestListener
 * before the query is sent.
 */

public class QueryRequest {

    /**
     * Fields mirror the query: kind is the type, text the payload, category the advanced type
     * character.
     */
    public byte   kind;
    public final String      text;
    public final int         offset;
    public final char        category;
    public final String[]    headers;
    public final char        flag;

    public QueryRequest(byte kind, String text, int offset,
                            char category, String[] headers, char flag) {
        this.kind  = kind;
        this.text   = text;
        this.offset = offset;
        this.category     = category;
        this.headers     = headers;
        this.flag        = flag;
    }
}
