/*
 * Single-method callback interface through which an EntryData object is passed.
 */
package obvaza.search.midp;

public interface EntryCallback {
    void onEntry(EntryData data);
}
