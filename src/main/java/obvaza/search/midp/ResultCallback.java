/*
 * Single-method callback interface that is handed a SearchResult object.
 */
package obvaza.search.midp;

public interface ResultCallback {
    void onResult(SearchResult result);
}
