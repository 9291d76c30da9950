package obvaza.aed.midp.s60;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import obvaza.aed.utils.Tokenizer;

/**
 * Canvas that lays out and draws one page of markup. Tokens are split on spaces; a plain token is
 * a word, drawn with its bottom at the cursor and wrapped between the left and right offsets.
 * The tags:
 * <pre>
 * &lt;br&gt;                 new line: x to the left offset, y down by the font height and line gap
 * &lt;vs&gt; N, &lt;hs&gt; N         cursor down, right by N
 * &lt;lo&gt; N, &lt;ro&gt; N         left offset (x moves there), right offset from the usable width
 * &lt;fN&gt;, &lt;cN&gt;, &lt;igN&gt;      font, colour, image (top-left at the cursor, x moves past it)
 * &lt;bg&gt; N               band N high between the offsets, in the current colour
 * &lt;hr&gt;                 one-pixel rule between the offsets
 * &lt;mh&gt;, &lt;rh&gt;           x to the right offset, back to the left offset
 * &lt;center&gt; &lt;/center&gt;   the words between are centred between the offsets
 * &lt;a href="X"&gt; &lt;/a&gt;    the words between make link X of the current entry
 * &lt;me&gt;                 ends an entry; entries are numbered from 0
 * </pre>
 */
public class BaseScreen extends Canvas {

	// One piece of the laid-out page: a word, an image or a band, in page coordinates.
	private static final class Piece {
		int x, y, width, height, color;

		Font font;

		Image image;

		String text;

		Link link;
	}

	private static final int SCROLLBAR_WIDTH = 3;

	private Style style;

	// Tokens of each entry.
	private final Vector entries = new Vector();

	private Vector pieces = new Vector();

	private Vector links = new Vector();

	private final Vector linkListeners = new Vector(2);

	private int pageHeight, scroll, selected = -1;

	private int pressY, lastY;

	private boolean dragged;

	// Layout state, used only while laying out.
	private int x, y, left, right, color, centerFrom;

	private Font font;

	private Link link;

	/**
	 * The numbers and the flag are not needed by this renderer, which lays the page out from the
	 * canvas's own size.
	 */
	public BaseScreen(int padLeft, int padTop, int padRight, int padBottom, boolean flag) {
	}

	public final void setStyle(Style style) {
		this.style = style;
	}

	/**
	 * The page is laid out from the canvas's own size, which already follows the orientation.
	 */
	public final void setLayout(boolean portrait) {
	}

	public final void setContent(String markup) {
		this.setContent(markup, 0, null, (short) 0);
	}

	/**
	 * Shows a new page (none for null) scrolled to scroll, with the link selectedHref of entry
	 * selectedEntry selected.
	 */
	public final void setContent(String markup, int scroll, String selectedHref, short selectedEntry) {
		this.entries.removeAllElements();
		Vector tokens = tokens(markup == null ? "" : markup);
		Vector entry = new Vector();
		for (int i = 0; i < tokens.size(); i++) {
			if (tokens.elementAt(i).equals("<me>")) {
				this.entries.addElement(entry);
				entry = new Vector();
			} else {
				entry.addElement(tokens.elementAt(i));
			}
		}
		if (entry.size() > 0)
			this.entries.addElement(entry);
		this.layout();
		this.select(selectedHref, selectedEntry);
		this.scrollTo(scroll);
		this.repaint();
	}

	/**
	 * Replaces the markup of one entry, keeping the scroll, and selects its link href.
	 */
	public final void updateEntry(String entryMarkup, short entry, String href) {
		this.entries.setElementAt(tokens(entryMarkup), entry);
		this.layout();
		this.select(href, entry);
		this.scrollTo(this.scroll);
		this.repaint();
	}

	public final void addLinkListener(LinkClickListener listener) {
		this.linkListeners.addElement(listener);
	}

	public final int getScrollPosition() {
		return this.scroll;
	}

	public final Link getSelectedLink() {
		Vector links = this.links;
		return this.selected >= 0 && this.selected < links.size() ? (Link) links.elementAt(this.selected)
				: null;
	}

	public final void pageUp() {
		this.scrollTo(this.scroll - this.getHeight() + this.lineHeight());
		this.repaint();
	}

	public final void pageDown() {
		this.scrollTo(this.scroll + this.getHeight() - this.lineHeight());
		this.repaint();
	}

	public final int getScreenWidth() {
		return this.getWidth();
	}

	public final int getScreenHeight() {
		return this.getHeight();
	}

	/**
	 * The width pages are laid out in: the screen less the scroll bar.
	 */
	public final int getUsableWidth() {
		return this.getWidth() - SCROLLBAR_WIDTH;
	}

	private synchronized void layout() {
		Vector pieces = new Vector();
		Vector links = new Vector();
		this.x = this.y = this.left = this.right = 0;
		this.font = this.style.defaultFont;
		this.color = this.style.colorBlack;
		this.centerFrom = -1;
		this.link = null;
		int bottom = 0;
		final Style style = this.style;
		final Font[] fonts = { style.font1, style.font2, style.font3, style.font4 };
		final int[] colors = { style.colorBlack, style.colorWhite, style.colorLightBlue, style.colorBlue,
				style.colorPaleBlue, style.colorRed };
		final Image[] images = { style.image1, style.image2, style.image3, style.image4, style.image5,
				style.image6, style.image7 };
		for (int entry = 0; entry < this.entries.size(); entry++) {
			Vector tokens = (Vector) this.entries.elementAt(entry);
			for (int i = 0; i < tokens.size(); i++) {
				String token = (String) tokens.elementAt(i);
				// The digit of <fN>, <cN> and <igN>.
				char n = token.charAt(Math.max(0, token.length() - 2));
				if (token.equals("<br>")) {
					this.newLine(pieces);
				} else if (token.equals("<vs>")) {
					this.y += Integer.parseInt((String) tokens.elementAt(++i));
				} else if (token.equals("<hs>")) {
					this.x += Integer.parseInt((String) tokens.elementAt(++i));
				} else if (token.equals("<lo>")) {
					this.x = this.left = Integer.parseInt((String) tokens.elementAt(++i));
				} else if (token.equals("<ro>")) {
					this.right = Integer.parseInt((String) tokens.elementAt(++i));
				} else if (token.equals("<bg>")) {
					this.add(pieces, this.left, this.y, this.rightEdge() - this.left,
							Integer.parseInt((String) tokens.elementAt(++i)));
				} else if (token.equals("<hr>")) {
					this.add(pieces, this.left, this.y, this.rightEdge() - this.left, 1);
				} else if (token.equals("<mh>")) {
					this.x = this.rightEdge();
				} else if (token.equals("<rh>")) {
					this.x = this.left;
				} else if (token.equals("<center>")) {
					this.x = this.left;
					this.centerFrom = pieces.size();
				} else if (token.equals("</center>")) {
					this.center(pieces);
					this.centerFrom = -1;
					this.x = this.left;
				} else if (token.equals("<a")) {
					StringBuffer href = new StringBuffer((String) tokens.elementAt(++i));
					while (!href.toString().endsWith("\">"))
						href.append(' ').append(tokens.elementAt(++i));
					String attribute = href.toString();
					this.link = new Link(attribute.substring(attribute.indexOf('"') + 1,
							attribute.length() - 2), (short) entry);
					links.addElement(this.link);
				} else if (token.equals("</a>")) {
					this.link = null;
				} else if (token.length() == 4 && token.startsWith("<f") && n >= '1' && n <= '4') {
					this.font = fonts[n - '1'];
				} else if (token.length() == 4 && token.startsWith("<c") && n >= '1' && n <= '6') {
					this.color = colors[n - '1'];
				} else if (token.length() == 5 && token.startsWith("<ig") && n >= '1' && n <= '7') {
					Piece piece = this.add(pieces, this.x, this.y, images[n - '1'].getWidth(),
							images[n - '1'].getHeight());
					piece.image = images[n - '1'];
					this.x += piece.width;
					bottom = Math.max(bottom, piece.y + piece.height);
				} else {
					int width = this.font.stringWidth(token);
					if (this.style.wrapText && this.x > this.left && this.x + width > this.rightEdge())
						this.newLine(pieces);
					Piece piece = this.add(pieces, this.x, this.y - this.font.getHeight(), width,
							this.font.getHeight());
					piece.text = token;
					piece.font = this.font;
					if (this.link != null)
						piece.color = this.style.colorDarkBlue;
					this.x += width + this.font.charWidth(' ');
				}
				bottom = Math.max(bottom, this.y);
			}
		}
		this.center(pieces);
		this.pieces = pieces;
		this.links = links;
		this.pageHeight = bottom + this.style.lineGap;
		this.selected = -1;
	}

	/**
	 * Splits markup into tokens at white space and between tags written together, as in
	 * "<me><f2>".
	 */
	private static Vector tokens(String markup) {
		Vector tokens = new Vector();
		Tokenizer words = new Tokenizer(markup);
		while (words.hasMoreTokens()) {
			String word = words.nextToken();
			int at;
			while ((at = word.indexOf("><")) >= 0) {
				tokens.addElement(word.substring(0, at + 1));
				word = word.substring(at + 1);
			}
			tokens.addElement(word);
		}
		return tokens;
	}

	private Piece add(Vector pieces, int x, int y, int width, int height) {
		Piece piece = new Piece();
		piece.x = x;
		piece.y = y;
		piece.width = width;
		piece.height = height;
		piece.color = this.color;
		piece.link = this.link;
		if (this.link != null) {
			this.link.top = Math.min(this.link.top, y);
			this.link.bottom = Math.max(this.link.bottom, y + height);
		}
		pieces.addElement(piece);
		return piece;
	}

	private int rightEdge() {
		return this.getUsableWidth() - this.right;
	}

	private void newLine(Vector pieces) {
		this.center(pieces);
		this.x = this.left;
		this.y += this.font.getHeight() + this.style.lineGap;
	}

	// Centres the words and images of the line being centred between the offsets.
	private void center(Vector pieces) {
		if (this.centerFrom < 0)
			return;
		int lineRight = this.left;
		for (int i = this.centerFrom; i < pieces.size(); i++) {
			Piece piece = (Piece) pieces.elementAt(i);
			if (piece.text != null || piece.image != null)
				lineRight = Math.max(lineRight, piece.x + piece.width);
		}
		int shift = (this.rightEdge() - lineRight) / 2;
		for (int i = this.centerFrom; i < pieces.size(); i++) {
			Piece piece = (Piece) pieces.elementAt(i);
			if (piece.text != null || piece.image != null)
				piece.x += shift;
		}
		this.centerFrom = pieces.size();
	}

	private int lineHeight() {
		return this.style.defaultFont.getHeight() + this.style.lineGap;
	}

	private void scrollTo(int scroll) {
		this.scroll = Math.max(0, Math.min(scroll, this.pageHeight - this.getHeight()));
	}

	private void select(String href, short entry) {
		Vector links = this.links;
		for (int i = 0; href != null && i < links.size(); i++) {
			Link link = (Link) links.elementAt(i);
			if (link.entryIndex == entry && link.href.equals(href)) {
				this.selected = i;
				return;
			}
		}
	}

	private boolean isVisible(Link link) {
		return link.bottom > this.scroll && link.top < this.scroll + this.getHeight();
	}

	/**
	 * Selects the next link in the direction (1 down, -1 up) and scrolls it into view; where there
	 * is none, scrolls by a line.
	 */
	private void move(int direction) {
		Vector links = this.links;
		int next = -1;
		Link current = this.getSelectedLink();
		if (current != null && this.isVisible(current)) {
			next = this.selected + direction;
		} else {
			// Nothing selected in view: start from the first link in view that way.
			for (int i = 0; i < links.size(); i++) {
				Link link = (Link) links.elementAt(i);
				if (direction > 0 && link.top >= this.scroll) {
					next = i;
					break;
				}
				if (direction < 0 && link.bottom <= this.scroll + this.getHeight())
					next = i;
			}
		}
		if (next >= 0 && next < links.size()) {
			this.selected = next;
			Link link = (Link) links.elementAt(next);
			if (link.top < this.scroll)
				this.scrollTo(link.top);
			else if (link.bottom > this.scroll + this.getHeight())
				this.scrollTo(link.bottom - this.getHeight());
		} else {
			this.scrollTo(this.scroll + direction * this.lineHeight());
		}
		this.repaint();
	}

	private void click(Link link) {
		for (int i = 0; i < this.linkListeners.size(); i++)
			((LinkClickListener) this.linkListeners.elementAt(i)).onLinkClick(new LinkEvent(link));
	}

	protected void keyPressed(int keyCode) {
		int action = this.getGameAction(keyCode);
		if (action == Canvas.UP || action == Canvas.DOWN) {
			this.move(action == Canvas.DOWN ? 1 : -1);
		} else if (action == Canvas.FIRE && this.getSelectedLink() != null) {
			this.click(this.getSelectedLink());
		}
	}

	protected void pointerPressed(int x, int y) {
		this.pressY = this.lastY = y;
		this.dragged = false;
	}

	protected void pointerDragged(int x, int y) {
		// Moves of a few pixels still count as a tap.
		if (!this.dragged && Math.abs(y - this.pressY) <= 3)
			return;
		this.dragged = true;
		this.scrollTo(this.scroll + this.lastY - y);
		this.lastY = y;
		this.repaint();
	}

	protected void pointerReleased(int x, int y) {
		if (this.dragged)
			return;
		Vector pieces = this.pieces;
		for (int i = 0; i < pieces.size(); i++) {
			Piece piece = (Piece) pieces.elementAt(i);
			if (piece.link != null && x >= piece.x && x < piece.x + piece.width
					&& y + this.scroll >= piece.y && y + this.scroll < piece.y + piece.height) {
				this.selected = this.links.indexOf(piece.link);
				this.repaint();
				this.click(piece.link);
				return;
			}
		}
	}

	protected void sizeChanged(int w, int h) {
		Link current = this.getSelectedLink();
		this.layout();
		if (current != null)
			this.select(current.href, current.entryIndex);
		this.scrollTo(this.scroll);
	}

	protected void paint(Graphics g) {
		final int height = this.getHeight();
		final Vector pieces = this.pieces;
		final Link selectedLink = this.getSelectedLink();
		g.setColor(this.style.colorWhite);
		g.fillRect(0, 0, this.getWidth(), height);
		for (int i = 0; i < pieces.size(); i++) {
			Piece piece = (Piece) pieces.elementAt(i);
			int top = piece.y - this.scroll;
			if (top + piece.height < 0 || top > height)
				continue;
			if (piece.link != null && piece.link == selectedLink) {
				g.setColor(this.style.colorLightBlue);
				g.fillRect(piece.x, top, piece.width, piece.height);
			}
			if (piece.text != null) {
				g.setFont(piece.font);
				g.setColor(piece.color);
				g.drawString(piece.text, piece.x, top + piece.height, Graphics.LEFT | Graphics.BOTTOM);
			} else if (piece.image != null) {
				g.drawImage(piece.image, piece.x, top, Graphics.LEFT | Graphics.TOP);
			} else {
				g.setColor(piece.color);
				g.fillRect(piece.x, top, piece.width, piece.height);
			}
		}
		// Scroll bar, where the page is longer than the screen.
		if (this.pageHeight > height) {
			g.setColor(this.style.colorBlue);
			g.fillRect(this.getUsableWidth(), this.scroll * height / this.pageHeight, SCROLLBAR_WIDTH,
					Math.max(height * height / this.pageHeight, 4));
		}
	}
}
