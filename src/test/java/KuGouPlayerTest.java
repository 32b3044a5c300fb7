import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The program started as the host starts it (headless), behind the activation check as the README's try does:
 * the device stand-ins are found, the first start scans the memory card into the library, plays a song to its end and goes on to the next.
 */
public class KuGouPlayerTest extends InPhone
{
    @Test
    public void playsASongToItsEndAndStartsTheNext() throws Exception
    {
        newCard();
        wav("music/first.wav", 61000);
        wav("music/second.wav", 61000);
        start("ActivatedKuGouPlayer");
        run(PlayToEnd.class);
    }

    public static class PlayToEnd implements Runnable
    {
        public void run()
        {
            final MusicPlayer player = Phone.library();
            assertEquals(2, player.songs.size());
            assertTrue("the equalizer page, with the AMMS stand-in", Config.equalizerSupported && Config.equalizer != null);
            player.setPlayMode(2);
            Phone.toList();
            Phone.press(-5);
            Phone.press(-5);
            Phone.waitFor("playing", 5000, new Phone.Condition() {
                public boolean met()
                {
                    return player.playing;
                }
            });
            final int first = player.currentIndex;
            player.seekTo(player.getDuration() - 1000000L);
            Phone.waitFor("the next song", 5000, new Phone.Condition() {
                public boolean met()
                {
                    return player.currentIndex != first && player.playing;
                }
            });
            assertTrue(player.getPosition() < 1000000L);
        }
    }
}
