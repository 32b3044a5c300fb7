import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The program started as it is, without the tests' activation: the splash stops at the activation dialog,
 * a code typed there is refused, the program ends and saves nothing.
 */
public class ActivationTest extends InPhone
{
    @Test
    public void aWrongCodeEndsTheProgram() throws Exception
    {
        start("KuGouPlayer");
        run(TypeACode.class);
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("KuGouPlayer"); i++)
        {
            Thread.sleep(50);
        }
        assertFalse("the program ended", MIDletBridge.getCurrentMIDlet().getClass().getName().equals("KuGouPlayer"));
    }

    public static class TypeACode implements Runnable
    {
        public void run()
        {
            Phone.waitFor("the activation dialog", 10000, new Phone.Condition() {
                public boolean met()
                {
                    return Config.cyScreen != null && Config.cyScreen.hasItems();
                }
            });
            assertEquals(Config.lyricLines[11][1], Phone.dialog().toString());
            Phone.press(49);
            Phone.press(50);
            Phone.press(51);
            Phone.press(-6);
            Phone.waitFor("the end of the main loop", 5000, new Phone.Condition() {
                public boolean met()
                {
                    return !Config.soundEnabled;
                }
            });
            assertFalse(Config.blinkFlag);
            assertEquals(1, Phone.screen());
        }
    }
}
