package obvaza.aed.midp.s60;

/**
 * A click on a link of a BaseScreen page.
 */
public class LinkEvent {

	public final Link link;

	public LinkEvent(Link link) {
		this.link = link;
	}
}
