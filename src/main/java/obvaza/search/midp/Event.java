/*
 * Carries one settings change as three fixed values: the record version, the sort mode and the
 * user name.
 */
package obvaza.search.midp;

/**
 * Settings change, as Preferences reports it.
 */
public class Event {
    public final int    recordVersion;
    public final int    sortMode;
    public final String userName;

    public Event(int recordVersion, int sortMode, String userName) {
        this.recordVersion = recordVersion;
        this.sortMode      = sortMode;
        this.userName      = userName;
    }
}
