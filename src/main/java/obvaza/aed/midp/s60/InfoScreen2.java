package obvaza.aed.midp.s60;

/**
 * Page: a query that gave no result.
 */
public class InfoScreen2 {

	public final String message;

	public InfoScreen2(String message) {
		this.message = message;
	}
}
