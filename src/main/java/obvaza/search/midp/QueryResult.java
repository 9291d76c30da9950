/*
 * Carries one parsed reply to result listeners along with the parameters of the query that
 * produced it; result is null if the parser returned nothing or threw a non-format exception.
 */
package obvaza.search.midp;

public class QueryResult {

    public Object result;
    public byte   kind;
    public final String      text;
    public final int         offset;
    public final char        category;
    public final String[]    headers;
    public final char        flag;

    public QueryResult(Object  result, byte kind, String text,
                   int offset, char category, String[] headers, char flag) {
        this.result     = result;
        this.kind  = kind;
        this.text   = text;
        this.offset = offset;
        this.category     = category;
        this.headers     = headers;
        this.flag        = flag;
    }
}
