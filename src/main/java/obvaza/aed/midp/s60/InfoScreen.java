package obvaza.aed.midp.s60;

/**
 * Page: the help.
 */
public class InfoScreen {
}
