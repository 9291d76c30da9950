/*
 * Notified with each query's parameters on its worker thread, before sending.
 */
package obvaza.search.midp;

public interface RequestListener {
    void onRequest(QueryRequest event);
}
