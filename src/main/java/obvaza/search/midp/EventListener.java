package obvaza.search.midp;

/**
 * Told by QueryDispatcher when a query could not be sent or its reply could not be read.
 */
public interface EventListener {
    void onEvent(HitBuffer event);
}
