package obvaza.aed.midp.s60;

import obvaza.search.midp.Preferences;

/**
 * Loads the preferences before any screen reads them.
 */
public class CoreInit {

	public CoreInit() {
		Preferences.getInstance();
	}
}
