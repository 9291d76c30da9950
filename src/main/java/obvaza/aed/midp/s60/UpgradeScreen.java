package obvaza.aed.midp.s60;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import obvaza.search.midp.EntryCallback;
import obvaza.search.midp.EntryData;
import obvaza.search.midp.Navigator;

/**
 * Notice for phones without a keypad, put over the home page the first time it is shown.
 */
public class UpgradeScreen extends Alert {

	private boolean shown = false;

	public UpgradeScreen(final ScreenHost screens) {
		super(Strings.noticeTitle, Strings.noticeMessage, null, AlertType.INFO);
		this.setTimeout(Alert.FOREVER);
		Navigator.addEntryListener(new EntryCallback() {
			public void onEntry(EntryData ev) {
				if (!shown && ev.data instanceof OptionsScreen) {
					shown = true;
					// Screen changes are queued: the notice waits until the home page is shown.
					Display.getDisplay(AED.getInstance()).callSerially(new Runnable() {
						public void run() {
							screens.showAlert(UpgradeScreen.this, screens.getCurrent());
						}
					});
				}
			}
		});
	}
}
