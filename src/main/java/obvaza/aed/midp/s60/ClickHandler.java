package obvaza.aed.midp.s60;

/**
 * A screen that SearchForm clears when it takes over.
 */
public interface ClickHandler {
	void reset();
}
