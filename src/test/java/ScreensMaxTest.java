import org.junit.Test;

/**
 * The "max" skin on a 240x320 phone (MicroEmulator's resizable device): it loads, fits the screen and draws the pages.
 */
public class ScreensMaxTest extends InPhone
{
    @Test
    public void maxSkinFitsTheScreen() throws Exception
    {
        newCard();
        wav("music/one.wav", 61000);
        // 240x320 is the least screen that selects the max skin (see ScreensTest.Skin);
        // MicroEmulator's resizable device gives it.
        start("ActivatedKuGouPlayer", new String[] {"--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320"});
        run(ScreensTest.Home.class);
        run(ScreensTest.Skin.class);
    }
}
