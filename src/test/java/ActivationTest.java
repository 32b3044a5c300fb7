import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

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
        assertTrue("the program ended", ended());
    }

    public static class TypeACode implements Runnable
    {
        public void run()
        {
            Phone.waitFor("the activation dialog", 10000, new Phone.Condition() {
                public boolean met()
                {
                    return Config.dialogQueue != null && Config.dialogQueue.hasItems();
                }
            });
            assertEquals(Config.dialogTexts[11][1], Phone.dialog().toString());
            Phone.press(49);
            Phone.press(50);
            Phone.press(51);
            Phone.press(-6);
            Phone.waitFor("the end of the main loop", 5000, new Phone.Condition() {
                public boolean met()
                {
                    return !Config.running;
                }
            });
            assertFalse(Config.blinkFlag);
            assertEquals(1, Phone.screen());
        }
    }
}
