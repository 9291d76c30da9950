package obvaza.aed.midp.s60;

/**
 * Page: the introduction notice.
 */
public class StartScreen {
}
