package obvaza.aed.midp.s60;

import static obvaza.aed.midp.s60.AppDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import obvaza.search.midp.Navigator;

/**
 * On S60 phones that report no keypad, the upgrade notice goes over the home page once.
 */
public class NoKeypadTest {

    @Test
    public void upgradeNoticeCoversTheFirstHomePage() throws Exception {
        System.setProperty("com.nokia.keyboard.type", "None");
        startApp();
        WelcomeScreen welcome = waitFor(WelcomeScreen.class);
        ((TextField) welcome.get(0)).setString("localhost:1");
        command(welcome, "OK");
        UpgradeScreen notice = waitFor(UpgradeScreen.class);
        assertEquals(Strings.noticeMessage, notice.getString());

        Navigator.navigate(new OptionsScreen());
        waitFor(ResultScreen.class);
        Thread.sleep(300);
        assertTrue(current() instanceof ResultScreen);
    }
}
