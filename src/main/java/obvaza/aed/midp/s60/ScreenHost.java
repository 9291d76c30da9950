package obvaza.aed.midp.s60;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Switches the screens of the MIDlet, and holds the fonts and images the pages are drawn with.
 */
public class ScreenHost {

	// Body, bold, large bold and medium bold.
	public static final Font font1 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static final Font font2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	public static final Font font3 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

	public static final Font font4 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	// Blank placeholders for the icons and the logo, in the sizes the pages lay out with.
	// 1 and 2: closed and open section toggle.
	public static final Image image1 = Image.createImage(12, 12);

	public static final Image image2 = Image.createImage(12, 12);

	// 3: bullet in front of a heading row, a little higher than the text in it.
	public static final Image image3 = Image.createImage(8, font4.getHeight() + 6);

	// 4: not drawn by any page.
	public static final Image image4 = Image.createImage(1, 1);

	// 5: banner behind a heading.
	public static final Image image5 = Image.createImage(240, font4.getHeight() + 8);

	// 6: frame of a score bar.
	public static final Image image6 = Image.createImage(27, 9);

	// 7: logo.
	public static final Image image7 = Image.createImage(100, 40);

	private final Display display;

	public ScreenHost(MIDlet midlet) {
		this.display = Display.getDisplay(midlet);
	}

	public final void show(Displayable screen) {
		this.display.setCurrent(screen);
	}

	public final void showAlert(Alert alert, Displayable next) {
		this.display.setCurrent(alert, next);
	}

	/**
	 * Shows the screen and repaints it, for screens that drew a new page while already shown.
	 */
	public final void refresh(Displayable screen) {
		this.show(screen);
		if (screen instanceof Canvas)
			((Canvas) screen).repaint();
	}

	public final Displayable getCurrent() {
		return this.display.getCurrent();
	}
}
