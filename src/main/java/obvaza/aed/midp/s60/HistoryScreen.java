package obvaza.aed.midp.s60;

/**
 * Page: the list of past queries.
 */
public class HistoryScreen {
}
