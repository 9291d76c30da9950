/*
 * Keeps one app-wide page history in static fields: a list of pages and the index of the current
 * one. navigate drops any forward pages and appends the new one; back and forward only move the
 * index. Every change first calls each navigate listener with a new SearchResult, then moves, then
 * calls each entry listener with the page now current.
 */
package obvaza.search.midp;

import java.util.Vector;

/**
 * Static page history. Navigate listeners hear of every page change before it happens, entry
 * listeners after it, with the page now current.
 */
public class Navigator {

    private static final Vector pages             = new Vector(16);
    private static final Vector navigateListeners = new Vector(4);
    private static final Vector entryListeners    = new Vector(4);
    /**
     * -1 means the history is empty, and current then returns null.
     */
    private static int          index             = -1;

    public static void addNavigateListener(ResultCallback l) {
        navigateListeners.addElement(l);
    }

    public static void addEntryListener(EntryCallback l) {
        entryListeners.addElement(l);
    }

    /**
     * Drops the pages after the current one, then appends the page and makes it current.
     */
    public static void navigate(Object page) {
        fireNavigate();
        // With pages A, B, C and index 0, B and C are removed, so the new page lands at index 1.
        while (pages.size() > index + 1) {
            pages.removeElementAt(pages.size() - 1);
        }
        pages.addElement(page);
        index = pages.size() - 1;
        fireEntry();
    }

    public static void back() {
        if (canGoBack()) {
            fireNavigate();
            index--;
            fireEntry();
        }
    }

    public static void forward() {
        if (canGoForward()) {
            fireNavigate();
            index++;
            fireEntry();
        }
    }

    public static boolean canGoBack() {
        // Index 0 is the oldest page, so going back needs at least one page before the current
        // one.
        return index > 0;
    }

    public static boolean canGoForward() {
        return index < pages.size() - 1;
    }

    public static Object current() {
        return index < 0 ? null : pages.elementAt(index);
    }

    private static void fireNavigate() {
        for (int i = 0; i < navigateListeners.size(); i++) {
            ((ResultCallback) navigateListeners.elementAt(i)).onResult(new SearchResult());
        }
    }

    private static void fireEntry() {
        Object page = current();
        for (int i = 0; i < entryListeners.size(); i++) {
            ((EntryCallback) entryListeners.elementAt(i)).onEntry(new EntryData(page));
        }
    }
}
