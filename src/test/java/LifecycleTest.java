import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The MIDlet's life in its host: the host pauses it (playback pauses) and starts it again (playback goes on);
 * the exit dialog ends it, and destroyApp stops the player.
 */
public class LifecycleTest extends InPhone
{
    @Test
    public void pauseResumeAndExit() throws Exception
    {
        newCard();
        wav("music/song.wav", 61000);
        start("ActivatedKuGouPlayer");
        run(PauseResumeExit.class);
        assertTrue("the program ended", ended());
    }

    public static class PauseResumeExit implements Runnable
    {
        public void run()
        {
            final MusicPlayer player = Phone.library();
            player.setCurrentList("", 0);
            assertEquals(1, player.playIndexSource(0));
            player.play();
            Phone.waitFor("playing", 3000, new Phone.Condition() {
                public boolean met()
                {
                    return player.playing;
                }
            });
            KuGouPlayer.instance.pauseApp();
            Phone.waitFor("paused", 3000, new Phone.Condition() {
                public boolean met()
                {
                    return !player.playing;
                }
            });
            KuGouPlayer.instance.startApp();
            Phone.waitFor("playing again", 3000, new Phone.Condition() {
                public boolean met()
                {
                    return player.playing;
                }
            });
            final javax.microedition.media.Player device = player.player;
            Phone.press(-7);
            assertEquals(Config.dialogTexts[12][1], Phone.dialog().toString());
            Phone.press(-6);
            Phone.waitFor("the player stopped", 5000, new Phone.Condition() {
                public boolean met()
                {
                    return player.player == null && device.getState() == javax.microedition.media.Player.CLOSED;
                }
            });
            assertTrue(!Config.running);
        }
    }
}
