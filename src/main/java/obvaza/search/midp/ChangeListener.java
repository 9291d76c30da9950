package obvaza.search.midp;

/**
 * Told by Preferences when the settings change.
 */
public interface ChangeListener {
    void onChange(Event event);
}
