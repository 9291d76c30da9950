/*
 * Asks for the server host and the user name in a form whose two fields start with the values
 * stored in Preferences. The command handler saves both fields, marks the first run done and
 * navigates to a new OptionsScreen, the home page.
 */
package obvaza.aed.midp.s60;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import obvaza.search.midp.Navigator;
import obvaza.search.midp.Preferences;

/**
 * Asked on the first run: the dictionary server's host and the user's name.
 */
public class WelcomeScreen extends Form implements CommandListener {

	private final TextField hostField, nameField;

	private final Command okCommand = new Command(Strings.ok, Command.OK, 0);

	public WelcomeScreen(ScreenHost screens) {
		super(Strings.welcomeText);
		final Preferences prefs = Preferences.getInstance();
		// A stored value longer than its limit of 100 or 50 characters makes the TextField
		// constructor throw IllegalArgumentException.
		this.hostField = new TextField(Strings.serverLabel, prefs.getServerHost(), 100, TextField.URL);
		this.nameField = new TextField(Strings.userLabel, prefs.getUserName(), 50, TextField.ANY);
		this.append(this.hostField);
		this.append(this.nameField);
		this.addCommand(this.okCommand);
		this.setCommandListener(this);
	}

	/**
	 * The command is not checked, since okCommand is the only command added.
	 */
	public void commandAction(Command c, Displayable d) {
		final Preferences prefs = Preferences.getInstance();
		prefs.updateSettings(this.hostField.getString(), this.nameField.getString(), true);
		prefs.markFirstRunDone();
		Navigator.navigate(new OptionsScreen());
	}
}
