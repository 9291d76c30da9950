package obvaza.aed.midp.s60;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * How BaseScreen draws a page. The numbered fonts, colours and images are what the markup's
 * <fN>, <cN> and <igN> select.
 */
public class Style {

	public int colorBlack, colorWhite, colorLightBlue, colorBlue, colorPaleBlue, colorRed,
			colorDarkBlue;

	public Font font1, font2, font3, font4, defaultFont;

	public Image image1, image2, image3, image4, image5, image6, image7;

	// Whether words wrap at the right offset.
	public boolean wrapText;

	public int lineGap, margin, padding;
}
