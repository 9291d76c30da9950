package obvaza.aed.midp.s60;

/**
 * Page: a short notice with a title and a text; highlighted ones are drawn in red.
 */
public class AlertScreen {

	public final String title, text;

	public final boolean highlighted;

	public AlertScreen(String title, String text, boolean highlighted) {
		this.title = title;
		this.text = text;
		this.highlighted = highlighted;
	}
}
