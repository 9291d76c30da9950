package obvaza.aed.midp.s60;

import static obvaza.aed.midp.s60.AppDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

import obvaza.search.midp.Navigator;

/**
 * On S60 phones that report no keypad, the upgrade notice goes over the home page once and
 * stays until it is dismissed.
 */
public class NoKeypadTest {

    @Test
    public void upgradeNoticeCoversTheFirstHomePage() throws Exception {
        System.setProperty("com.nokia.keyboard.type", "None");
        startApp();
        WelcomeScreen welcome = waitFor(WelcomeScreen.class);
        ((TextField) welcome.get(0)).setString("localhost:1");
        // On the event thread, as the phone delivers commands.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> command(welcome, "OK"));
        UpgradeScreen notice = waitFor(UpgradeScreen.class);
        assertEquals(Strings.noticeMessage, notice.getString());
        Thread.sleep(300);
        assertSame(notice, current());

        command(notice, "OK");
        ResultScreen home = waitFor(ResultScreen.class);
        assertTrue(Navigator.current() instanceof OptionsScreen);
        assertTrue(text(home).contains("localhost:1"));

        Navigator.navigate(new OptionsScreen());
        waitFor(ResultScreen.class);
        Thread.sleep(300);
        assertTrue(current() instanceof ResultScreen);
    }
}
