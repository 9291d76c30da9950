/*
 * Draws full-screen markup pages (welcome, version, help, notice, message, network error and
 * alert) chosen by whichever history entry the Navigator last delivered. An entry listener passes
 * each entry to handleMessage, which keeps it in current only if it is one of seven screen types
 * and then calls refresh. refresh picks a show method, which builds a markup string, often
 * vertically centred from image and font heights, passes it to setContent, clears the commands and
 * adds its own set; refresh then asks the host to redraw. Key presses and commands lead to
 * Navigator calls, and sizeChanged re-renders only while this screen is the one on display.
 */
package obvaza.aed.midp.s60;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import obvaza.search.midp.EntryCallback;
import obvaza.search.midp.EntryData;
import obvaza.search.midp.EventListener;
import obvaza.search.midp.HitBuffer;
import obvaza.search.midp.Navigator;
import obvaza.search.midp.Preferences;
import obvaza.aed.utils.Tokenizer;

public class ResultScreen extends BaseScreen 
   implements CommandListener, ClickHandler {

   // The object that handles screen switching
   private ScreenHost host;   
   
   // The style for this form
   private Style style = new Style();
   
   // The current screen (history entry)
   private Object current = null;
   
   // The commands
   private final Command backCommand = 
      new Command(Strings.back, Command.SCREEN, 0);
   private final Command infoCommand = 
      new Command(Strings.info, Command.SCREEN, 1);
   private final Command homeCommand = 
      new Command(Strings.ok, Command.SCREEN, 0);
   private final Command retryCommand = 
      new Command(Strings.retry, Command.SCREEN, 0);
   private final Command searchCommand = 
      new Command(Strings.search, Command.SCREEN, 1);
   private final Command helpCommand = 
      new Command(Strings.help, Command.SCREEN, 2);
   private final Command closeCommand = 
      new Command(Strings.close, Command.SCREEN, 3);
   private final Command aboutCommand = 
      new Command(Strings.about, Command.SCREEN, 4);
   /**
    * The EXIT type lets the device put this command where it places exit actions, apart from the
    * SCREEN commands.
    */
   private final Command exitCommand = 
      new Command(Strings.exit, Command.EXIT, 5);
   
   public ResultScreen(ScreenHost host) {
      super(10, 100, 100, 100, true);
      this.host = host;
      
      // Default style
      style.lineGap = 0;
      style.colorWhite = 0xffffff;
      style.colorBlack = 0x003085;
      style.colorBlue = 0x0082d3;
      style.colorPaleBlue = 0xdfe9f2;
      style.colorRed = 0xff0000;
      style.font1 = ScreenHost.font1;
      style.font2 = ScreenHost.font2;
      style.font3 = ScreenHost.font3;
      style.font4 = ScreenHost.font4;
      style.image3 = ScreenHost.image3;
      style.image1 = ScreenHost.image1;
      style.image2 = ScreenHost.image2;
      style.image5 = ScreenHost.image5;
      style.image7 = ScreenHost.image7;
      style.wrapText = true;
      style.defaultFont = ScreenHost.font2;
      style.margin = 30;
      style.padding = 2;
      // Applied only after every style field is filled, so the base class receives the complete
      // style.
      setStyle(style);
      setCommandListener(this);
      
      // Register for message changes
      Navigator.addEntryListener(new EntryCallback() {
         @Override
         public void onEntry(EntryData data) {
            handleMessage(data);
         }
      });
      
      // Listen for search results
      AED.getInstance().getSearchEngine().addLookupListener(new EventListener() {
         @Override
         public void onEvent(HitBuffer event) {
            Navigator.navigate(new NoticeScreen());
         }
      });
   }

   /**
    * Updates this screen with the current history entry
    */
   private final void refresh() {
      // Before the first matching entry arrives there is nothing to draw, and the host is not
      // asked to refresh.
      if (current == null) {
         return;
      }
      // Each branch fills the content first and only then calls host.refresh, so the host redraws
      // the new page; the type-to-page pairing here must match the list in handleMessage.
      if (current instanceof AlertScreen) {
         showEntry((AlertScreen)current);
         host.refresh(this);
      }
      else if (current instanceof InfoScreen2) {
         // InfoScreen2 entries carry their own text, which showMessage centres under the message
         // title.
         showMessage(((InfoScreen2)current).message);
         host.refresh(this);
      }
      else if (current instanceof StartScreen) {
         showNotice();
         host.refresh(this);
      }
      else if (current instanceof AboutScreen) {
         showVersion();
         host.refresh(this);
      }
      else if (current instanceof InfoScreen) {
         showHelp();
         host.refresh(this);
      }
      else if (current instanceof OptionsScreen) {
         showWelcome();
         host.refresh(this);
      }
      else if (current instanceof NoticeScreen) {
         showNetworkError();
         host.refresh(this);
      }
   }  
    
   /**
    * Shows the welcome message
    */
   public void showWelcome() {
      // Check layout
      if (ScreenSize.isPortrait()) {
         // Every show method except showEntry picks portrait layout from the last size stored by
         // sizeChanged; square screens count as portrait.
         setLayout(true);
      }
      else {
         setLayout(false);
      }
      
      // Wrap content in markup tags
      StringBuffer content = new StringBuffer();
      // x centres the logo horizontally: a 240-pixel screen and a 100-pixel image give x = 70.
      int imageWidth = style.image7.getWidth();
      int imageHeight = style.image7.getHeight();
      int screenWidth = getScreenWidth();
      int screenHeight = getScreenHeight();
      int x = (screenWidth - imageWidth) / 2;
      
      if (Device.isTouch()) {
         if (!Device.isLarge()) {
            // Room is kept for the logo plus two text lines of font1 height and padding; with a
            // 320-pixel screen, a 100-pixel image, 16-pixel font and padding 2, needed is 136 and
            // y is 92.
            int space_needed = imageHeight + (style.font1.getHeight() + style.padding) * 2;
            int space_available = screenHeight;
            
            int y = (space_available - space_needed) / 2;
            // When the content is taller than the screen, y would be negative, so it is clamped to
            // the top.
            if (y < 0) {
               y = 0;
            }
            // Markup is a space-separated token stream with numbers given as the token after their
            // tag; the second <vs> takes the image height so the text is spaced below the logo.
            content.append("<vs> ");
            content.append(y);
            content.append(" <hs> ");
            content.append(x);
            content.append(" <ig7> ");
            content.append("<vs> ");
            content.append(imageHeight);
            content.append(" <f1> <br> <center> ");
            content.append(Strings.welcomeTitle);
            content.append(" </center> <br> <center> ");
            content.append(Preferences.getInstance().getServerHost());
            content.append(" </center> ");
         }
         else {
            // Large touch screens show only the logo, centred on its own height.
            int space_needed = imageHeight;
            int space_available = screenHeight;
            
            int y = (space_available - space_needed) / 2;
            if (y < 0) {
               y = 0;
            }
            content.append("<vs> ");
            content.append(y);
            content.append(" <hs> ");
            content.append(x);
            content.append(" <ig7> ");
         }
      }
      else {      
         // Same centring as the small touch case, but the two lines are the welcome text and hint
         // instead of the title and server host.
         int space_needed = imageHeight + (style.font1.getHeight() + style.padding) * 2;
         int space_available = screenHeight;
         
         int y = (space_available - space_needed) / 2;
         if (y < 0) {
            y = 0;
         }
         content.append("<vs> ");
         content.append(y);
         content.append(" <hs> ");
         content.append(x);
         content.append(" <ig7> ");
         content.append("<vs> ");
         content.append(imageHeight);
         content.append(" <f1> <br> <center> ");
         content.append(Strings.welcomeText);
         content.append(" </center> <br> <center> ");
         content.append(Strings.welcomeHint);
         content.append(" </center> ");
      }
      content.append("<me>");      
      setContent(content.toString());
      
      // Set commands
      clearCommands();
      // Non-touch devices get back, which opens the history list; touch devices get help instead.
      if (!Device.isTouch()) {
         addCommand(backCommand);
      }
      else {
         addCommand(helpCommand);
      }
      addCommand(searchCommand);
      addCommand(aboutCommand);
      addCommand(exitCommand);
   }
   
   /**
    * Shows the version message
    */
   public void showVersion() {
      // Check layout
      if (ScreenSize.isPortrait()) {
         setLayout(true);
      }
      else {
         setLayout(false);
      }
            
      // Add logo, version and welcome text
      StringBuffer content = new StringBuffer();
      int imageWidth = style.image7.getWidth();
      int imageHeight = style.image7.getHeight();
      int screenWidth = getScreenWidth();
      int x = (screenWidth - imageWidth) / 2;      
      // The version page starts at a fixed 10-pixel gap instead of being centred, since the about
      // text below makes it taller than the screen.
      content.append("<vs> 10 <hs> ");
      content.append(x);
      content.append(" <ig7> ");
      content.append("<vs> ");
      content.append(imageHeight);
      content.append(" <lo> ");
      content.append(2);
      content.append(" <ro> ");
      content.append(2);
      content.append(" <c1> <f1> <br> <center> ");
      content.append("version ");
      content.append("4.0");
      content.append(" </center> ");
      // The welcome lines are left out only on large touch devices; other touch devices show title
      // and server host, non-touch ones the welcome text and hint.
      if (!Device.isTouch() || !Device.isLarge()) {
         content.append(" <f1> <br> <br> <center> ");
         if (Device.isTouch()) {
            content.append(Strings.welcomeTitle);
            content.append(" </center> <br> <center> ");
            content.append(Preferences.getInstance().getServerHost());
            content.append(" </center> ");
         }
         else {
            content.append(Strings.welcomeText);
            content.append(" </center> <br> <center> ");
            content.append(Strings.welcomeHint);
            content.append(" </center> ");
         }
      }
      
      // Add about text
      content.append(" <f2> <br> <br> ");
      content.append(Strings.aboutBody);
      content.append(" <br> <f1> ");
      content.append("lexiconsoft.example");
      content.append(" <br> <br> ");
      content.append("Copyright \u00a9 2003-2008 Lexicon Soft.");
      content.append(" <br> ");
      content.append(Strings.aboutFooter);
      content.append("<me>");
      setContent(content.toString());
      
      // Set commands
      clearCommands();
      // Close goes back in history; non-touch devices also get back (history list) and info.
      addCommand(closeCommand);
      if (!Device.isTouch()) {
         addCommand(backCommand);
         addCommand(infoCommand);
      }
   }
   
   /**
    * Shows the help
    */
   public void showHelp() {
      // Check layout
      if (ScreenSize.isPortrait()) {
         setLayout(true);
      }
      else {
         setLayout(false);
      }
      
      // Process help text
      StringBuffer content = new StringBuffer();
      Tokenizer tokens = new Tokenizer(Strings.helpText);
      int listHeight = style.image3.getHeight();
      int titleHeight = style.font1.getHeight();
      // Places bullets relative to the list image: with image3 20 pixels high and font1 14, the
      // offset is 3 + 14 - 2 = 15.
      int bulletOffset = (listHeight - titleHeight) / 2 + titleHeight - 2;
      while (tokens.hasMoreTokens()) {
         String token = tokens.nextToken();
         // The first-character test skips the full string comparison for most tokens; only the
         // exact token "_BULLETOFFSET" is replaced by the computed number.
         if (token.charAt(0) == '_' && token.equals("_BULLETOFFSET")) {
            content.append(bulletOffset);
         }
         else {
            content.append(token);
         }
         // Every token is followed by one space, so words stay separate tokens; unlike the other
         // pages no "<me>" is appended here.
         content.append(" ");
      }
      setContent(content.toString());
      
      // Set commands
      clearCommands();
      addCommand(closeCommand);
      // Back is offered only when history exists and the current history entry is not the history
      // list itself.
      if (Navigator.canGoBack() && !(Navigator.current() instanceof HistoryScreen)) {
         addCommand(backCommand);
      }
   }
  
   /**
    * Shows the introduction notice
    */
   public void showNotice() {
      // Check layout
      if (ScreenSize.isPortrait()) {
         setLayout(true);
      }
      else {
         setLayout(false);
      }

      // Wrap content in markup tags
      StringBuffer content = new StringBuffer();
      // Unlike the other pages the notice is not centred; it starts at a fixed 12-pixel gap.
      content.append("<vs> 12 <ig2> <c1> <f4> <br> <vs> 2 ");
      content.append(Strings.introText);     
      content.append(" <f3> <br> <br> <lo> ");
      content.append("2");
      content.append(" <ro> ");
      content.append("2");
      content.append(" ");
      content.append(Strings.introFooter);
      content.append(" <me>");      
      setContent(content.toString());
      
      // Set commands
      clearCommands();
      // Home opens a new search screen, close goes back in history and back opens the history
      // list.
      addCommand(homeCommand);
      addCommand(closeCommand);
      addCommand(backCommand);
   }
   
   /**
    * Shows information message
    *
    * @param message The message to display
    */
   public void showMessage(String message) {
      // Check layout
      if (ScreenSize.isPortrait()) {
         setLayout(true);
      }
      else {
         setLayout(false);
      }
      
      // Center message
      int y = 0;
      try {
         // Room for two font4 lines; if any call here throws, y stays 0 and the message is drawn
         // at the top.
         int space_needed = style.font4.getHeight() * 2;
         int space_available = getScreenHeight();
         y = (space_available - space_needed) / 2;
      }
      catch (Exception e) {}
      if (y < 0) {
         y = 0;
      }
      
      // Wrap content in markup tags
      StringBuffer content = new StringBuffer();
      content.append("<vs> ");
      content.append(y);
      content.append(" <c4> <bg> 1 <vs> 1 <c5> <bg> 400 <f3> <br> <c1> <center> ");
      content.append(Strings.messageTitle);
      content.append(" </center> <br> <f4> <center> ");
      content.append(message);
      content.append(" </center> <vs> 1 <c4> <bg> 1 <vs> 1 <c2> <bg> 400 <me>");      
      setContent(content.toString());
      
      // Set commands
      clearCommands();
      // Both retry and home lead to a new SearchScreen in commandAction.
      addCommand(closeCommand);
      addCommand(retryCommand);
   }

   /**
    * Shows a network error message
    */
   public void showNetworkError() {
      // Check layout
      if (ScreenSize.isPortrait()) {
         setLayout(true);
      }
      else {
         setLayout(false);
      }
      
      // Calculate spacing
      int y = 0;
      try {
         // The error page holds a single font3 line, so only that height is centred.
         int space_needed = style.font3.getHeight();
         int space_available = getScreenHeight();
         y = (space_available - space_needed) / 2;
      }
      catch (Exception e) {}
      if (y < 0) {
         y = 0;
      }
      
      // Wrap content in markup tags
      StringBuffer content = new StringBuffer();
      content.append("<vs> ");
      content.append(y);
      content.append(" <c4> <bg> 1 <vs> 1 <c5> <bg> 400 <f3> <br> <c1> <center> ");
      content.append("Network error!");      
      content.append(" </center> <vs> 1 <c4> <bg> 1 <vs> 1 <c2> <bg> 400 <me>");      
      setContent(content.toString());
      
      // Set commands
      clearCommands();
      addCommand(closeCommand);
      addCommand(retryCommand);
   }

   /**
    * Shows an alert screen
    *
    * @param alert The alert to display
    */
   public final void showEntry(AlertScreen alert) {
      // Determine layout
      try {
         // Alerts always use the non-portrait layout, whatever the orientation.
         setLayout(false);
         
         // Check parameters
         String title = alert.title;
         String text = alert.text;
         // StringBuffer.append would add the text "null" for a null string, so missing parts
         // become empty.
         if (title == null) {
            title = "";
         }
         if (text == null) {
            text = "";
         }
         
         // Determine layout based on screen size
         StringBuffer content = new StringBuffer();
         // Highlighted alerts start with the <c6> tag instead of <c1>.
         if (alert.highlighted) {
            content.append("<c6> ");
         }
         else {
            content.append("<c1> ");
         }
         int screenHeight = getScreenHeight();
         // Three layouts by height: at least 110 shows title, image and text; 85 to 109 only the
         // image; below 85 title and text without the image. With height 200, image5 60 and font4
         // 20, needed is 100 and y is 50.
         if (screenHeight >= 110) {
            int space_needed;
            int space_available;
            int y;
            // 85 survives only if style.image5.getHeight fails, and in that case y is 5.
            int textHeight = 85;
            try {
               textHeight = style.image5.getHeight();
               space_needed = textHeight + style.font4.getHeight() * 2;
               space_available = screenHeight;
               y = (space_available - space_needed) / 2;
            }
            catch (Exception e) {
               y = 5; 
            }
            content.append("<vs> ");
            content.append(y);
            content.append(" <f4> <br> <center> ");
            content.append(title);
            content.append(" </center> <center> ");
            content.append("<ig5>");
            content.append(" </center> ");
            content.append("<vs> ");
            content.append(textHeight);
            content.append(" <br> <center> ");
            content.append(text);
            content.append(" </center> <me>");
            setContent(content.toString());
         }
         else if (screenHeight >= 85) {
            int space_needed;
            int space_available;
            int y;
            try {
               space_needed = style.image5.getHeight();
               space_available = screenHeight;
               y = (space_available - space_needed) / 2;
            }
            catch (Exception e) {
               y = 0; 
            }
            content.append("<vs> ");
            content.append(y);
            content.append(" <center> ");
            content.append("<ig5>");
            content.append(" </center> <me>");
            setContent(content.toString());
         }
         else {
            int space_needed;
            int space_available;
            int y;
            try {
               // The smallest layout centres two font1 lines; if that fails it falls back to a
               // 15-pixel gap.
               space_needed = style.font1.getHeight() * 2;
               space_available = screenHeight;
               y = (space_available - space_needed) / 2;
            }
            catch (Exception e) {
               y = 15; 
            }
            content.append("<vs> ");
            content.append(y);
            content.append(" <f1> <br> <center> ");
            content.append(title);
            content.append(" </center> <br> <center> ");
            content.append(text);
            content.append(" </center> <me>");
            setContent(content.toString());
         }
         
         // Remove commands
         clearCommands();
      }
      catch (Throwable t) {}
   }

   /**
    * Removes all commands from this form
    */
   private void clearCommands() {
      // Each removal sits in its own try so one failure cannot stop the rest; every show method
      // calls this before adding its own set, so commands from the previous page never remain.
      try {
         removeCommand(closeCommand);
      }
      catch (Exception e) {}
      try {
         removeCommand(homeCommand);
      }
      catch (Exception e) {}
      try {
         removeCommand(retryCommand);
      }
      catch (Exception e) {}
      try {
         removeCommand(searchCommand);
      }
      catch (Exception e) {}
      try {
         removeCommand(helpCommand);
      }
      catch (Exception e) {}
      try {
         removeCommand(backCommand);
      }
      catch (Exception e) {}
      try {
         removeCommand(infoCommand);
      }
      catch (Exception e) {}
      try {
         removeCommand(aboutCommand);
      }
      catch (Exception e) {}
      try {
         removeCommand(exitCommand);
      }
      catch (Exception e) {}
   }
   
   /**
    * This methods resets this screen
    */
   public void reset() {
      // Called by SearchForm before it shows itself, so this screen keeps no page content in the
      // meantime.
      setContent(null);
   }
   
   /**
    * Handles key presses
    *
    * @param keyCode The key code
    */
   protected void keyPressed(int keyCode) {  
      // FIRE on the start page opens a search; LEFT and RIGHT move through history when possible;
      // any other key, or a move that is not possible, goes to the base class.
      int action = getGameAction(keyCode);
      if (action == FIRE) {
         // Check what command to perform
         if (current instanceof StartScreen) {
            Navigator.navigate(new SearchScreen());
            return;
         }
      }
      else if (action == LEFT) {
         // Check if we have a previous item
         if (Navigator.canGoBack()) {
            Navigator.back();
            return;
         }
      }
      else if (action == RIGHT) {
         // Check if we have a next item
         if (Navigator.canGoForward()) {
            Navigator.forward();
            return;
         }
      }
      
      // Fall through
      super.keyPressed(keyCode);
   }
   
   /**
    * Handles command actions
    *
    * @param c The command
    * @param d The target displayable
    */
   public void commandAction(Command c, Displayable d) {
      // With no history to return to, close does nothing.
      if (c == closeCommand) {
         if (Navigator.canGoBack()) {
            Navigator.back();
         }
      }
      else if (c == searchCommand) {
         // Non-touch devices go through the StartScreen notice page first, whose home or FIRE then
         // opens the search; touch devices open the search at once.
         if (!Device.isTouch()) {
            Navigator.navigate(new StartScreen());
         }
         else {
            Navigator.navigate(new SearchScreen());
         }
      }
      else if (c == homeCommand || c == retryCommand) {
         Navigator.navigate(new SearchScreen());
      }
      else if (c == helpCommand) {
         Navigator.navigate(new AboutScreen2());
      }
      else if (c == aboutCommand) {
         Navigator.navigate(new AboutScreen());
      }
      else if (c == exitCommand) {
         AED.getInstance().exit();
      }
      else if (c == backCommand) {
         // Back opens the history list rather than stepping back, which the close command does.
         Navigator.navigate(new HistoryScreen());
      }
      else if (c == infoCommand) {
         Navigator.navigate(new InfoScreen());
      }
   }
   
   /**
    * Update this screen if necessary
    *
    * @param entry The entry to display
    */
   private void handleMessage(EntryData entry) {      
      // Entries of other types leave current unchanged, so the page last shown stays in place.
      if (entry == null || entry.data == null) {
         return;
      }
      else if (entry.data instanceof AlertScreen ||
      		entry.data instanceof InfoScreen2 ||
            entry.data instanceof StartScreen ||
            entry.data instanceof AboutScreen ||
            entry.data instanceof InfoScreen ||
            entry.data instanceof OptionsScreen ||
            entry.data instanceof NoticeScreen) {
         current = entry.data;
         refresh();
      }
   }
   
   /**
    * Updates screen size parameters
    */
   protected void sizeChanged(int width, int height) {
      super.sizeChanged(width, height);
      
      // Update result screen based on screen size
      ScreenSize.setSize(width, height);
      if (Display.getDisplay(AED.getInstance()).getCurrent() == this) {
         refresh();
      }
   }
}
