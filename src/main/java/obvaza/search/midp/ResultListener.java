package obvaza.search.midp;

/**
 * Receives each finished query from QueryDispatcher.
 */
public interface ResultListener {
    void onResult(QueryResult result);
}
