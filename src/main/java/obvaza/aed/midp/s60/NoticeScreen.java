package obvaza.aed.midp.s60;

/**
 * Page: the network error.
 */
public class NoticeScreen {
}
