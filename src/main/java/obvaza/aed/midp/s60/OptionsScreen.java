package obvaza.aed.midp.s60;

/**
 * Page: the home page.
 */
public class OptionsScreen {
}
