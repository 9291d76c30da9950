package obvaza.aed.midp.s60;

import obvaza.search.midp.Preferences;

/**
 * Page: the search form, holding the query it shows. A new one starts with the last query.
 */
public class SearchScreen {

	private String query = Preferences.getInstance().getLastQuery();

	public final String getQuery() {
		return query;
	}

	/**
	 * Keeps the text searched from this page as its query and as the last query.
	 */
	public final void receiveResult(String text) {
		query = text;
		Preferences.getInstance().setLastQuery(text);
	}
}
