package obvaza.aed.midp.s60;

/**
 * A link on a BaseScreen page: its target and the entry it belongs to. top and bottom are the page
 * rows it covers.
 */
public class Link {

	public final String href;

	public final short entryIndex;

	int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;

	Link(String href, short entryIndex) {
		this.href = href;
		this.entryIndex = entryIndex;
	}
}
