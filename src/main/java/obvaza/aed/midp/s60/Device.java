package obvaza.aed.midp.s60;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * What the phone offers: a touch screen, a large screen, a keypad.
 */
public class Device {

	// Never shown; it only answers for the phone's canvases.
	private static final Canvas probe = new Canvas() {
		protected void paint(Graphics g) {
		}
	};

	public static boolean isTouch() {
		return probe.hasPointerEvents();
	}

	/**
	 * Large screens have at least 320 pixels on their shorter side.
	 */
	public static boolean isLarge() {
		return Math.min(probe.getWidth(), probe.getHeight()) >= 320;
	}

	/**
	 * Only S60 phones that report the keyboard type "None" have no keypad.
	 */
	public static boolean hasKeypad() {
		return !"None".equals(System.getProperty("com.nokia.keyboard.type"));
	}
}
