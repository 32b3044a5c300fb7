import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Playback on three songs: the keys (5 play/pause, 4/6 previous/next with the 6-second rule, 2/8 volume, menu 24/25
 * seek 4 s), what plays after a track ends in each play mode, the order of next/previous per mode, settings and the
 * last list, song and position saved as the exit saves them and loaded as the splash loads them, the RMS record
 * layout, and the online links page (screen 5) from its cache file without network.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerTest extends InPhone
{
    @BeforeClass
    public static void phone() throws Exception
    {
        newCard();
        wav("music/a.wav", 61000);
        wav("music/b.wav", 62000);
        wav("music/c.wav", 63000);
        File cache = new File(card, "KuGou/data/rclist.xml");
        cache.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cache);
        // The cache holds a count line, then for each category a heading <title,n> followed by n
        // entries of name[:note],link, each ending with |. Test f reads the first entry back as
        // title QQ, artist chat.
        out.write("total 2\n<装机必备,2>QQ:chat,http://a.example/|Maps,http://b.example/|<名站推荐,1>News,http://c.example/|".getBytes("UTF-8"));
        out.close();
        start("ActivatedKuGouPlayer");
        run(Play.class);
    }

    /** Plays the first song of all songs from the list screen, as OK does. */
    public static class Play implements Runnable
    {
        public void run()
        {
            Phone.library();
            LibraryTest.openRoot(0);
            // Row 0 of the list holds no song; row 1 is the first.
            LibraryTest.browser().menuList.setSelectedIndex(1);
            Phone.press(-5);
            // Test a begins by pausing song 0, so it must be playing here.
            now(0, true);
        }
    }

    static MusicPlayer player()
    {
        return KuGouPlayer.canvas.player;
    }

    static void now(final int index, final boolean playing)
    {
        Phone.waitFor("song " + index + (playing ? " playing" : " stopped"), 3000, new Phone.Condition() {
            public boolean met()
            {
                return player().currentIndex == index && player().playing == playing;
            }
        });
    }

    /** Lets the current song run to its end; returns the song playing after it, or -1 when nothing plays. */
    static int afterEnd()
    {
        final MusicPlayer player = player();
        // Positions are in microseconds (6 500 000 is the 6.5 s of the six-second rule), so this
        // jumps to 0.2 s before the end. The 1.2 s pause covers the end and the start of whatever
        // comes next.
        player.seekTo(player.getDuration() - 200000L);
        Phone.sleep(1200);
        return player.playing ? player.currentIndex : -1;
    }

    @Test
    public void a_keysPlayPauseNextPreviousSeekAndVolume() throws Exception
    {
        run(Keys.class);
    }

    public static class Keys implements Runnable
    {
        public void run()
        {
            MusicPlayer player = player();
            // Mode 2 wraps at both ends (see Order), so 4 and 6 always move to another song.
            player.setPlayMode(2);
            // 53, 54, 52, 50 and 56 are the key codes of 5, 6, 4, 2 and 8.
            Phone.press(53);
            now(0, false);
            Phone.press(53);
            now(0, true);
            Phone.press(54);
            now(1, true);
            Phone.press(52);
            now(0, true);
            // At 10 s, 4 restarts the song instead of going back, so the index stays 0 and the
            // position drops under 2 s.
            player.seekTo(10000000L);
            Phone.press(52);
            Phone.sleep(500);
            now(0, true);
            assertTrue(player.getPosition() < 2000000L);
            long at = player.getPosition();
            LibraryTest.menu(24);
            // Menu 24 seeks 4 s ahead; the extra 0.5 s allowed is playback running on during the
            // press.
            assertTrue(player.getPosition() - at >= 4000000L && player.getPosition() - at < 4500000L);
            at = player.getPosition();
            LibraryTest.menu(25);
            // Seeking back 4 s can only look shorter, never longer, because playback keeps
            // advancing.
            assertTrue(at - player.getPosition() > 3500000L && at - player.getPosition() <= 4000000L);
            int volume = Config.volumeLevel;
            Phone.press(50);
            Phone.press(50);
            // Two presses give +10, so one press of 2 adds 5; both the stored level and the
            // player's volume follow.
            assertEquals(volume + 10, Config.volumeLevel);
            assertEquals(volume + 10, player.getVolume());
            Phone.press(56);
            Phone.press(56);
            assertEquals(volume - 10, player.getVolume());
        }
    }

    @Test
    public void b_whatPlaysAfterATrackEndsInEachMode() throws Exception
    {
        run(AfterEnd.class);
    }

    public static class AfterEnd implements Runnable
    {
        public void run()
        {
            MusicPlayer player = player();
            // Mode 0 repeats the song: the end restarts song 1 from near its beginning.
            player.setPlayMode(0);
            player.playIndex(1);
            assertEquals(1, afterEnd());
            assertTrue(player.getPosition() < 5000000L);
            // Mode 5 also repeats the song.
            player.setPlayMode(5);
            assertEquals(1, afterEnd());
            // Mode 1 goes on in list order and plays nothing after the last of the three songs.
            player.setPlayMode(1);
            assertEquals(2, afterEnd());
            assertEquals(-1, afterEnd());
            // Mode 2 wraps from the last song to the first.
            player.setPlayMode(2);
            player.playIndex(2);
            assertEquals(0, afterEnd());
            player.setPlayMode(3);
            boolean[] seen = new boolean[3];
            for (int i = 0; i < 3; i++)
            {
                // Mode 3 follows nextShuffleIndex; three ends in a row must reach every one of the
                // three songs.
                int expected = player.nextShuffleIndex(player.currentIndex, 1);
                assertEquals(expected, afterEnd());
                seen[expected] = true;
            }
            assertTrue(seen[0] && seen[1] && seen[2]);
            player.setPlayMode(4);
            int[] order = player.shuffleOrder;
            // Starting off order[0] makes the move to order[0] visible; mode 4 then plays order[1]
            // and stops.
            player.playIndex(order[0] == 0 ? 1 : 0);
            assertEquals(order[0], afterEnd());
            assertEquals(order[1], afterEnd());
            assertEquals(-1, afterEnd());
        }
    }

    @Test
    public void c_nextAndPreviousOrderPerModeAndTheSixSecondRule() throws Exception
    {
        run(Order.class);
    }

    public static class Order implements Runnable
    {
        public void run()
        {
            MusicPlayer player = player();
            // Under 6 s, so playPrevious moves to another song rather than restarting this one.
            player.seekTo(0);
            // Each row is mode, position before next, expected after it, position before previous,
            // expected after it. For example mode 1 keeps 2 on next and 0 on previous, while mode
            // 2 goes from 2 to 0 and from 0 to 2.
            int[][] modes = {{0, 2, 0, 0, 0}, {1, 2, 2, 0, 0}, {2, 2, 0, 0, 2}};
            for (int i = 0; i < modes.length; i++)
            {
                player.setPlayMode(modes[i][0]);
                // Only the position field is set; nothing is played.
                player.position = modes[i][1];
                player.playNext();
                assertEquals("next in mode " + modes[i][0], modes[i][2], player.position);
                player.position = modes[i][3];
                player.playPrevious();
                assertEquals("previous in mode " + modes[i][0], modes[i][4], player.position);
            }
            player.setPlayMode(3);
            int[] order = player.shuffleOrder;
            player.position = order[0];
            player.playNext();
            assertEquals(order[1], player.position);
            player.playPrevious();
            assertEquals(order[0], player.position);
            // Previous from the head of the shuffle order wraps to its last entry, order[2].
            player.position = order[0];
            player.playPrevious();
            assertEquals(order[2], player.position);
            player.playIndex(1);
            // 6.5 s in, previous restarts song 1; at 5 s it moves to the shuffle predecessor, so
            // the six-second line lies between the two.
            player.seekTo(6500000L);
            player.position = 1;
            player.playPrevious();
            assertEquals(1, player.position);
            player.seekTo(5000000L);
            player.playPrevious();
            assertEquals(player.nextShuffleIndex(1, -1), player.position);
        }
    }

    @Test
    public void d_settingsAndTheLastSongSurviveARestart() throws Exception
    {
        run(Restart.class);
    }

    public static class Restart implements Runnable
    {
        public void run()
        {
            MusicPlayer player = player();
            player.setPlayMode(4);
            player.setCurrentList("", 0);
            player.playIndex(2);
            player.seekTo(20000000L);
            player.pause();
            Config.volumeLevel = 70;
            Config.colorIndex = 3;
            SettingsStore.savePlayerSettings();
            SettingsStore.saveState(player.getPosition());
            // Cleared so that the loads below can only pass by reading the stores.
            Config.volumeLevel = 0;
            Config.playMode = 0;
            Config.colorIndex = 0;
            Config.trackIndex = -1;
            Config.listType = -1;
            Config.trackPosition = 0;
            // A second player, so nothing can come from the running one.
            MusicPlayer second = new MusicPlayer();
            SettingsStore.loadPlayerSettings();
            SettingsStore.loadState();
            assertEquals(70, Config.volumeLevel);
            assertEquals(4, Config.playMode);
            assertEquals(3, Config.colorIndex);
            assertEquals(0, Config.listType);
            assertEquals(2, Config.trackIndex);
            // Paused at 20 s, so the saved position is within 0.5 s of it.
            assertTrue(Config.trackPosition >= 20000000L && Config.trackPosition < 20500000L);
            assertTrue(second.loadDatabase());
            second.loadPlaylists();
            second.setCurrentList(Config.listName, Config.listType);
            assertEquals(1, second.playIndexSource(Config.trackIndex));
            second.seekTo(Config.trackPosition);
            assertEquals(player.currentSong.path, second.currentSong.path);
            assertEquals(Config.trackPosition, second.getPosition());
            second.stopPlayer();
            // After stopPlayer the stored state loads as no song (-1) at position 0.
            SettingsStore.loadState();
            assertEquals(-1, Config.trackIndex);
            assertEquals(0L, Config.trackPosition);
        }
    }

    @Test
    public void e_rmsRecordLayout() throws Exception
    {
        run(Records.class);
    }

    public static class Records implements Runnable
    {
        static byte[] record(RecordStore rs, int key) throws Exception
        {
            byte[] index = rs.getRecord(1);
            // Record 1 is an index of two bytes per key, high byte first; & 255 undoes Java's
            // signed bytes. Key 3 reads bytes 6 and 7, so 0x00 0x05 there points to record 5.
            return rs.getRecord((index[2 * key] & 255) << 8 | index[2 * key + 1] & 255);
        }

        public void run()
        {
            try
            {
                Config.playMode = 3;
                Config.rootDir = "c/";
                SettingsStore.savePlayerSettings();
                SettingsStore.saveState(0x0102030405L);
                // false makes the open fail unless the saves above created the store.
                RecordStore rs = RecordStore.openRecordStore("kugou_player", false);
                // 28 bytes is 14 keys of two bytes each.
                assertEquals(28, rs.getRecord(1).length);
                // Play mode is a 4-byte int, high byte first, so 3 sits in the last byte.
                assertEquals(3, record(rs, 3)[3]);
                assertEquals(4, record(rs, 3).length);
                assertEquals(1, record(rs, 5).length);
                // The root directory is kept as two-byte chars, high byte first, so bytes 1 and 3
                // are the c and the slash.
                assertEquals("c/", new String(new char[] {(char) record(rs, 10)[1], (char) record(rs, 10)[3]}));
                rs = RecordStore.openRecordStore("kugou_state", false);
                // 12 bytes is 6 keys.
                assertEquals(12, rs.getRecord(1).length);
                byte[] position = record(rs, 5);
                assertEquals(8, position.length);
                // The position is an 8-byte long, high byte first: 0x0102030405 is 00 00 00 01 02
                // 03 04 05, so byte 3 is 1 and byte 7 is 5.
                assertEquals(5, position[7]);
                assertEquals(1, position[3]);
                assertEquals(4, record(rs, 4).length);
                SettingsStore.loadState();
                assertEquals(0x0102030405L, Config.trackPosition);
            }
            catch (Exception e)
            {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void f_onlineLinksPageShowsTheCachedList() throws Exception
    {
        run(Online.class);
    }

    public static class Online implements Runnable
    {
        public void run()
        {
            // Taken before navigating; it is the page screen 5 shows.
            final OnlineScreen page = Config.onlineScreen;
            LibraryTest.openRoot(0);
            // Back out of the list opened above, then row 5 of the root opens the online page.
            Phone.press(-7);
            LibraryTest.browser().menuList.setSelectedIndex(5);
            LibraryTest.settled();
            Phone.press(-5);
            Phone.waitFor("the links page", 3000, new Phone.Condition() {
                public boolean met()
                {
                    return Phone.screen() == 5 && page.mode == 1;
                }
            });
            assertTrue(page.isIdle());
            // Two categories give three rows; the second category is at row 2, so row 0 is not a
            // category.
            assertEquals(3, page.menuList.items.size());
            assertEquals("名站推荐", ((DisplayItem) page.menuList.items.elementAt(2)).title);
            LibraryTest.settled();
            Phone.press(-5);
            Phone.waitFor("the first category", 3000, new Phone.Condition() {
                public boolean met()
                {
                    return page.mode == 2;
                }
            });
            // The first category's two entries also give three rows, starting at row 1.
            assertEquals(3, page.menuList.items.size());
            DisplayItem qq = (DisplayItem) page.menuList.items.elementAt(1);
            assertEquals("QQ", qq.title);
            // name:note splits into title and artist; the link becomes the key.
            assertEquals("chat", qq.artist);
            assertEquals("http://a.example/", qq.key);
            Phone.press(-7);
            Phone.press(-7);
            Phone.waitFor("the list screen", 3000, new Phone.Condition() {
                public boolean met()
                {
                    return Phone.screen() == 4;
                }
            });
        }
    }

    @Test
    public void g_aSongThatCannotBeOpenedIsSkippedInOrderAndLoopModes() throws Exception
    {
        run(Unplayable.class);
    }

    public static class Unplayable implements Runnable
    {
        public void run()
        {
            MusicPlayer player = player();
            // The list is in index order here, so this deletes song 1's file; mode 1 then skips
            // from 0 over 1 to 2.
            assertTrue(FileControl.deleteFile(((Track) player.currentList.elementAt(1)).path));
            player.setPlayMode(1);
            player.playIndex(0);
            assertEquals(2, afterEnd());
            assertTrue(FileControl.deleteFile(((Track) player.currentList.elementAt(0)).path));
            player.setPlayMode(2);
            // With 0 and 1 both gone, mode 2 wraps from 2 past them back to 2.
            assertEquals(2, afterEnd());
        }
    }
}
