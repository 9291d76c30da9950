package obvaza.aed.midp.s60;

/**
 * Told of each link clicked on a BaseScreen page.
 */
public interface LinkClickListener {
	void onLinkClick(LinkEvent ev);
}
