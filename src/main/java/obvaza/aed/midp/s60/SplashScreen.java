/*
 * A canvas that shows one status line, centred on a white background. setStatus stores the text
 * and asks for a repaint, and paint draws the text stored last.
 */
package obvaza.aed.midp.s60;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shown while the application starts, with the step it has reached.
 */
public class SplashScreen extends Canvas {

	private String status = "";

	public final void setStatus(String status) {
		this.status = status;
		this.repaint();
	}

	protected void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(0);
		g.setFont(Font.getDefaultFont());
		g.drawString(this.status, this.getWidth() / 2, this.getHeight() / 2,
				Graphics.HCENTER | Graphics.BASELINE);
	}
}
