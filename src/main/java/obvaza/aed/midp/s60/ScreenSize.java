package obvaza.aed.midp.s60;

/**
 * Last size passed to ResultScreen.sizeChanged. Both values are 0 until then, and 0x0 counts as
 * portrait.
 */
public class ScreenSize {

   // Screen width and height
   private static int width;
   private static int height;
   static {
      width = 0;
      height = 0;
   }
   
   /**
    * Sets screen size parameters
    *
    * @param width The screen width
    * @param height The screen height
    */
   public final static void setSize(int width, int height) {
      ScreenSize.width = width;
      ScreenSize.height = height;
   }
   
   /**
    * Returns the screen width
    *
    * @return The screen width
    */
   public final static int getWidth() {
      return width;
   }
   
   /**
    * Checks if screen is in portrait mode
    *
    * @return true if screen is in portrait mode
    */
   public final static boolean isPortrait() {
      // Square screens count as portrait
      if (height >= width) {
         return true;
      }
      return false;
   }
}
