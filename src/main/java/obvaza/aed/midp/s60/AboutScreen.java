package obvaza.aed.midp.s60;

/**
 * Page: the about page.
 */
public class AboutScreen {
}
