package obvaza.search.midp;

/**
 * One per finished query. The result may be null; the other fields repeat the query's type, text,
 * offset, type character, headers and flag.
 */
public class QueryResult {

    public Object result;
    public byte   kind;
    public final String      text;
    public final int         count;
    public final char        separator;
    public final String[]    values;
    public final char        flags;

    public QueryResult(Object  result, byte kind, String text,
                   int count, char separator, String[] values, char flags) {
        this.result     = result;
        this.kind  = kind;
        this.text   = text;
        this.count  = count;
        this.separator    = separator;
        this.values     = values;
        this.flags      = flags;
    }
}
