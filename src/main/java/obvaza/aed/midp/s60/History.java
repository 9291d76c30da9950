/*
 * Keeps the texts of past queries in a list, newest first, and shows that list for HistoryScreen
 * pages. A listener on the dispatcher inserts each request that has text at index 0. A Navigator
 * listener puts the list on the display whenever the entry's data is a HistoryScreen. Choosing an
 * item searches for its text again, and Back goes back through Navigator.
 */
package obvaza.aed.midp.s60;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import obvaza.search.midp.EntryCallback;
import obvaza.search.midp.EntryData;
import obvaza.search.midp.Navigator;
import obvaza.search.midp.QueryDispatcher;
import obvaza.search.midp.QueryRequest;
import obvaza.search.midp.RequestListener;

/**
 * The texts of the queries made so far, newest first, shown for HistoryScreen pages. Choosing one
 * looks it up again.
 */
public class History extends List implements CommandListener {

	private final QueryDispatcher engine;

	private final Command backCommand = new Command(Strings.back, Command.BACK, 1);

	public History(QueryDispatcher engine) {
		super(Strings.historyTitle, List.IMPLICIT);
		this.engine = engine;
		this.addCommand(this.backCommand);
		this.setCommandListener(this);

		// The listener is added in the constructor, so queries made before this list is built are
		// never recorded.
		engine.addRequestListener(new RequestListener() {
			public void onRequest(QueryRequest ev) {
				// Id, advanced and favourites queries carry no text.
				if (ev.text != null && ev.text.length() > 0)
					History.this.insert(0, ev.text, null);
			}
		});

		Navigator.addEntryListener(new EntryCallback() {
			public void onEntry(EntryData ev) {
				if (ev.data instanceof HistoryScreen)
					AED.getInstance().getScreens().show(History.this);
			}
		});
	}

	public void commandAction(Command c, Displayable d) {
		if (c == this.backCommand) {
			Navigator.back();
		} else if (c == List.SELECT_COMMAND && this.getSelectedIndex() >= 0) {
			this.engine.startSearch(this.getString(this.getSelectedIndex()), false);
		}
	}
}
