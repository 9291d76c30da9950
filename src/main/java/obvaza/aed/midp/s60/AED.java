/*
 * MIDlet entry point that builds the application's shared objects in a fixed order and then opens
 * the first screen. startApp reports each stage on a splash screen, then shows a welcome screen on
 * first run or the options screen otherwise. Other classes reach the screen host, history and
 * search dispatcher through the static instance that the constructor sets.
 */
package obvaza.aed.midp.s60;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import obvaza.search.midp.Navigator;
import obvaza.search.midp.Preferences;
import obvaza.search.midp.QueryDispatcher;

public class AED extends MIDlet {
	public AED() {
		// Set in the constructor so getInstance already works while startApp builds screens that
		// call it.
		AED.instance = this;
	}

	protected void startApp() throws MIDletStateChangeException {
		// A resume after pauseApp calls this again: the screens, history and current screen stay.
		if (screens != null)
			return;
		this.showSplash();

		new CoreInit();
		this.showStatus("Core");

		// Must exist before the ResultCanvas below, whose constructor reads it through
		// getSearchEngine.
		searchEngine = new QueryDispatcher();
		this.showStatus("Search engine");

		screens = new ScreenHost(this);
		AED.getInstance().showStatus("User interface");

		new ResultCanvas(screens);
		AED.getInstance().showStatus("Resources");
		
		new SearchForm(screens);
		AED.getInstance().showStatus("UI components");

		new ResultScreen(screens);
		AED.getInstance().showStatus("History");
		
		history = new History(searchEngine);
		
		if (!Device.hasKeypad())
			new UpgradeScreen(screens);
		
		if (!Preferences.getInstance().isFirstRunDone())
			screens.show(new WelcomeScreen(screens));
		else
			Navigator.navigate(new OptionsScreen());
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		// Saves preferences the same way as an exit chosen by the user.
		this.exit();
	}

	public void exit() {
		// Preferences are written before notifyDestroyed, after which the MIDlet may be stopped at
		// any time.
		Preferences.saveToStore();
		this.notifyDestroyed();
	}
	
	private static AED instance;
	
	public static final AED getInstance() {
		return instance;
	}
	
	private ScreenHost screens;
	
	public final ScreenHost getScreens() {
		return screens;
	}
	
	private History history;
	
	public final History getHistory() {
		return history;
	}
	
	private QueryDispatcher searchEngine;

	public final QueryDispatcher getSearchEngine() {
		return searchEngine;
	}

	// Shows start-up progress until the first screen is shown.
	private SplashScreen splashScreen;

	private void showSplash() {
		try {
			splashScreen = new SplashScreen();
			Display.getDisplay(this).setCurrent(splashScreen);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Does nothing when showSplash failed, because its exception is printed and the field stays
	 * null.
	 */
	public final void showStatus(String statusText) {
		if (splashScreen != null)
			splashScreen.setStatus(statusText);
	}

}
