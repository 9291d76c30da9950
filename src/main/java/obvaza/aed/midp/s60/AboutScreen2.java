package obvaza.aed.midp.s60;

/**
 * Page: the help, as the help commands open it.
 */
public class AboutScreen2 extends InfoScreen {
}
