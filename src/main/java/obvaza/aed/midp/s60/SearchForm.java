/*
 * Holds the query text field for dictionary searches and starts lookups from its commands. A
 * command normalises the typed text through Tokenizer, shows an error alert when it is empty,
 * registers this form as result listener and starts an exact, wildcard, fuzzy or favourites query
 * on the search engine. onResult unregisters the form and passes the result text to pendingResult,
 * the SearchScreen delivered last through the Navigator entry listener. loadEntry, run for each
 * such entry, restores the query text, sets the back and forward commands from the history state,
 * resets the displayed ClickHandler and shows the form with the input focused.
 */
package obvaza.aed.midp.s60;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import obvaza.search.midp.ChangeListener;
import obvaza.search.midp.EntryCallback;
import obvaza.search.midp.EntryData;
import obvaza.search.midp.Event;
import obvaza.search.midp.Navigator;
import obvaza.search.midp.Preferences;
import obvaza.search.midp.QueryResult;
import obvaza.search.midp.ResultListener;
import obvaza.aed.utils.Tokenizer;

public class SearchForm extends Form implements CommandListener, ResultListener {
   
   // The object that manages the screens
   private ScreenHost owner;
   
   private Vector entries = new Vector(2);
   
   // The input field
   private TextField input;
   
   // The object that handles query results
   private SearchScreen pendingResult;
   
   // The commands
   private final Command okCommand;
   private final Command searchCommand;
   private final Command previousCommand;
   private final Command nextCommand;
   private final Command clearCommand;
   private final Command helpCommand;
   private final Command favoritesCommand;
   private final Command optionsCommand;
   
   public SearchForm(ScreenHost owner) {
      super(Strings.searchTitle);
      this.owner = owner;
      // The field accepts up to 100 characters of any kind.
      input = new TextField(Strings.queryLabel, "", 100, TextField.ANY);
      append(input); 
      
      // Setup commands
      okCommand = new Command(Strings.ok, Command.OK, 0);
      searchCommand = new Command(Strings.search, Command.SCREEN, 1);
      clearCommand = new Command(Strings.clear, Command.SCREEN, 2);
      helpCommand = new Command(Strings.help, Command.SCREEN, 3);
      // Back-type command that steps back in history; updateCommands adds it only when that is
      // possible.
      previousCommand = new Command(Strings.close, Command.BACK, 4);
      nextCommand = new Command(Strings.forward, Command.SCREEN, 5);
      favoritesCommand = new Command(Strings.favorites, Command.SCREEN, 6);
      optionsCommand = new Command(Strings.options, Command.SCREEN, 8);
      addCommand(okCommand);
      addCommand(searchCommand);
      addCommand(clearCommand);
      addCommand(optionsCommand);
      // Touch devices get help and favourites at once; other devices only after the first settings
      // change, through the listener below.
      if (Device.isTouch()) {
         addCommand(helpCommand);
         addCommand(favoritesCommand);
      }
      setCommandListener(this);
      
      // Add as delivery callback to receive entries
      Navigator.addEntryListener(new EntryCallback() {
         @Override
         public void onEntry(EntryData entry) {
            loadEntry(entry);
         }
      });
      
      if (!Device.isTouch()) {
         Preferences.getInstance().addSettingsListener(new ChangeListener() {
            @Override
            public void onChange(Event event) {
               // Adding a command already on the form has no effect in MIDP, so repeated setting
               // changes do not duplicate these.
               addCommand(helpCommand);
               addCommand(favoritesCommand);
            }
         });
      }
   }

   /**
    * Retrieves and formats the current search query
    *
    * @return The search query
    */
   private final String getQuery() {
      // Get search query
      String query = input.getString();
      // Null or empty input returns "", which commandAction reports as an empty query.
      if (query == null || query.length() < 1) {
         return "";
      }
      
      // Process search string
      Tokenizer tokens = new Tokenizer(query);
      StringBuffer text = new StringBuffer();
      boolean first = true;
      while (tokens.hasMoreTokens()) {
         if (!first) {
            text.append(" ");
         }
         text.append(tokens.nextToken());
         first = false;
      }
      
      return text.toString();
   }
   
   /**
    * Checks if text contains wildcard characters (* or ?)
    *
    * @return 1 if text contains a wildcard, 0 otherwise
    */
   public final int hasWildcard(String text) {
      // "ab*c" returns 1 and "abc" returns 0; commandAction uses 0 to choose the exact search.
      int len = text.length();
      for (int i = 0; i < len; i++) {
         char ch = text.charAt(i);
         if (ch == '?' || ch == '*') {
            return 1;
         }
      }
      return 0;
   }
   
   /**
    * Updates command list based on application's state (history)
    */
   private void updateCommands() {
      // Both commands are removed first, each in its own try, and then re-added only as the
      // current history allows, so stale entries never remain.
      try {
         removeCommand(previousCommand);
      }
      catch (Exception e) {}
      try {
         removeCommand(nextCommand);
      }
      catch (Exception e) {}
      if (Navigator.canGoBack()) {
         addCommand(previousCommand);
      }
      if (Navigator.canGoForward()) {
         addCommand(nextCommand);
      }
   }

   /**
    * Loads a search result
    *
    * @param entry The entry to load
    */
   private final void loadEntry(EntryData entry) {
      // Load input data
      if (entry == null || entry.data == null || !(entry.data instanceof SearchScreen)) {
         return;
      }   
      // A later SearchScreen entry replaces this one, so a result still pending goes to the latest
      // entry.
      pendingResult = (SearchScreen)entry.data;
      try {
         String text = pendingResult.getQuery();
         // Failures while reading or setting the query are ignored so the form is still shown.
         if (text != null) {
            input.setString(text);
         }
      }
      catch (Throwable e) {}

      // Update history navigation commands
      updateCommands();
      
      // Reset the current screen if it supports it
      try {
         // A ClickHandler on display, such as ResultScreen, has its content cleared before the
         // form replaces it.
         if (Display.getDisplay(AED.getInstance()).getCurrent() instanceof ClickHandler) {
            ((ClickHandler)Display.getDisplay(AED.getInstance()).getCurrent()).reset();
         }
      }
      catch (Throwable x) {}
      
      // Show the form, then focus on the input field (MicroEmulator ignores setCurrentItem)
      owner.show(this);
      // Focus is set after show so it applies to the form now on display.
      Display.getDisplay(AED.getInstance()).setCurrentItem(input);
   }   
   
   /**
    * Handles command actions
    */
   public void commandAction(Command c, Displayable d) {
      // okCommand is the only OK-type command here; the normalised text is written back so the
      // field shows what is searched.
      if (c.getCommandType() == Command.OK || c == searchCommand) {
         String text = getQuery();
         input.setString(text);
         if (text.length() < 1) {
            Alert alert = new Alert(null);
            alert.setType(AlertType.ERROR);
            alert.setString(Strings.emptyQueryError);
            owner.showAlert(alert, this);              
            return;
         }
         if (c.getCommandType() == Command.OK) {
            // The form registers for each query and unregisters in onResult, so it receives one
            // result per query started.
            AED.getInstance().getSearchEngine().addResultListener(this);
            if (hasWildcard(text) == 0) {
               // Text without "*" or "?" goes to a plain search, whose second argument is true
               // only on non-touch devices; otherwise the wildcard query is used.
               AED.getInstance().getSearchEngine().startSearch(text, !Device.isTouch());
            }
            else {
               AED.getInstance().getSearchEngine().startWildcardQuery(text);
            }
         }
         else {
            // The search command lists the nearest words rather than looking the text up.
            AED.getInstance().getSearchEngine().addResultListener(this);
            AED.getInstance().getSearchEngine().startFuzzyQuery(text);
         }
      }
      else if (c == previousCommand) {
         if (Navigator.canGoBack()) {
            Navigator.back();
         }
      }
      else if (c == nextCommand) {
         if (Navigator.canGoForward()) {
            Navigator.forward();
         }
      }
      else if (c == helpCommand) {
         Navigator.navigate(new AboutScreen2());
      }
      else if (c == clearCommand) {
         input.setString("");
         Display.getDisplay(AED.getInstance()).setCurrentItem(input);
      }
      else if (c == favoritesCommand) {
         // Show "My Favorites"
         AED.getInstance().getSearchEngine().addResultListener(this);
         // A null query with true requests the favourites list, and its result arrives through
         // onResult like any search.
         AED.getInstance().getSearchEngine().startSearch(null, true);
      }
      else if (c == optionsCommand) {
         Navigator.navigate(new OptionsScreen());
      }
   }
   
   /**
    * Receives a query result
    *
    * @param result The query result
    */
   public void onResult(QueryResult result) {
      try {
         // Unregistering first stops this form receiving later results from the engine, even if
         // delivering this one throws.
         AED.getInstance().getSearchEngine().removeResultListener(this);
         if (pendingResult != null) {
            pendingResult.receiveResult(result.text);
         }
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }
}
