package obvaza.aed.midp.s60;

/**
 * Page: a search result, with the open sections, scroll and selected link that ResultCanvas keeps
 * for it.
 */
public class ViewState {

	public final Object content;

	public boolean[][] expanded;

	public int scrollPosition;

	public String selectedHref;

	public short selectedEntry;

	public ViewState(Object content) {
		this.content = content;
	}
}
