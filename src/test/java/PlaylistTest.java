import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Playlists as the list screen's menu makes them: new (34, NewPlaylistListener), add a song (33), remove a song
 * from it (47), rename (15, RenamePlaylistListener and RenamePlaylistTask), delete (16, DeletePlaylistTask); invalid and duplicate names;
 * the m3u files and kugou.db read back by a second MusicPlayer.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaylistTest extends InPhone
{
    /**
     * Playlist keys are paths as the phone sees them; on the host the same files lie under card
     * without the leading c/.
     */
    static final String DIR = "c/KuGou/kugouplaylist/";

    @BeforeClass
    public static void phone() throws Exception
    {
        newCard();
        wav("music/a.wav", 61000);
        wav("music/b.wav", 62000);
        start("ActivatedKuGouPlayer");
        run(Library.class);
    }

    public static class Library implements Runnable
    {
        public void run()
        {
            Phone.library();
        }
    }

    static String m3u(String name) throws Exception
    {
        File f = new File(card, "KuGou/kugouplaylist/" + name + ".m3u");
        byte[] b = new byte[(int) f.length()];
        FileInputStream in = new FileInputStream(f);
        in.read(b);
        in.close();
        return new String(b, "UTF-8");
    }

    /** Types a name into the form the menu opened and presses its OK (or Cancel) soft key, as the window gives it. */
    static void name(String text, boolean ok)
    {
        ((TextField) ((Form) Phone.shown(Form.class)).get(0)).setString(text);
        // SOFT2 is the form's OK and SOFT1 its Cancel.
        Keypad.press(ok ? "SOFT2" : "SOFT1");
        Phone.shown(MainCanvas.class);
        LibraryTest.done();
    }

    static void dialogShownAndClosed()
    {
        // The dialog must already be up when the form closes; the left soft key closes it.
        assertTrue(Config.dialogQueue.hasItems());
        Phone.press(-6);
        assertFalse(Config.dialogQueue.hasItems());
    }

    @Test
    public void a_createsPlaylistsAndRejectsInvalidAndDuplicateNames() throws Exception
    {
        run(Create.class);
        // A new playlist file holds only the #EXTM3U header line.
        assertEquals("#EXTM3U\n", m3u("mix"));
        assertTrue(LibraryTest.db().contains(DIR + "mix.m3u"));
        // "a/b" is refused rather than making a directory a.
        assertFalse(new File(card, "KuGou/kugouplaylist/a").exists());
    }

    public static class Create implements Runnable
    {
        public void run()
        {
            MusicPlayer player = KuGouPlayer.canvas.player;
            LibraryTest.openRoot(2);
            LibraryTest.menu(34);
            name("mix", true);
            assertEquals(1, player.playlists.size());
            assertTrue(player.playlists.containsKey(DIR + "mix.m3u"));
            assertEquals(3, LibraryTest.browser().menuList.items.size());
            // A slash, a question mark, an empty name and the taken name mix; each must show a
            // dialog and add nothing.
            String[] bad = {"a/b", "what?", "", "mix"};
            for (int i = 0; i < bad.length; i++)
            {
                LibraryTest.menu(34);
                name(bad[i], true);
                dialogShownAndClosed();
                assertEquals(bad[i], 1, player.playlists.size());
            }
            LibraryTest.menu(34);
            // Cancel adds nothing and shows no dialog.
            name("other", false);
            assertEquals(1, player.playlists.size());
            assertFalse(Config.dialogQueue.hasItems());
        }
    }

    @Test
    public void b_addsSongsAndRemovesOneFromThePlaylist() throws Exception
    {
        run(AddRemove.class);
        // Both songs were added and a was removed, so only b's line is left, written as the
        // phone's path.
        assertEquals("#EXTM3U\nc/music/b.wav\n", m3u("mix"));
    }

    public static class AddRemove implements Runnable
    {
        public void run()
        {
            MusicPlayer player = KuGouPlayer.canvas.player;
            // Rows 1 and 2 are the two songs; with mix the only playlist, fire in the popup adds
            // to it.
            for (int row = 1; row <= 2; row++)
            {
                LibraryTest.openRoot(0);
                LibraryTest.browser().menuList.setSelectedIndex(row);
                LibraryTest.menu(33);
                assertTrue(Config.playlistPopupOpen);
                Phone.press(-5);
                LibraryTest.done();
            }
            assertEquals(2, player.getPlaylist(DIR + "mix.m3u").size());
            LibraryTest.openRoot(2);
            LibraryTest.select(DIR + "mix.m3u");
            Phone.press(-5);
            // Two songs give three rows.
            assertEquals(3, LibraryTest.browser().menuList.items.size());
            LibraryTest.select("a");
            LibraryTest.menu(47);
            dialogShownAndClosed();
            assertEquals(1, player.getPlaylist(DIR + "mix.m3u").size());
            assertEquals(2, LibraryTest.browser().menuList.items.size());
            // Removing from the playlist leaves the song in the library.
            assertEquals(2, player.songs.size());
        }
    }

    @Test
    public void c_renamesAPlaylistKeepingItsSongs() throws Exception
    {
        run(Rename.class);
        assertFalse(new File(card, "KuGou/kugouplaylist/mix.m3u").exists());
        // The rename must not double the dot before m3u.
        assertFalse(new File(card, "KuGou/kugouplaylist/best..m3u").exists());
        assertEquals("#EXTM3U\nc/music/b.wav\n", m3u("best"));
        assertTrue(LibraryTest.db().contains(DIR + "best.m3u"));
        assertFalse(LibraryTest.db().contains(DIR + "mix.m3u"));
    }

    public static class Rename implements Runnable
    {
        public void run()
        {
            MusicPlayer player = KuGouPlayer.canvas.player;
            // two is made first so that renaming mix to two hits a taken name.
            LibraryTest.menu(34);
            name("two", true);
            LibraryTest.openRoot(2);
            LibraryTest.select(DIR + "mix.m3u");
            LibraryTest.menu(15);
            name("two", true);
            dialogShownAndClosed();
            LibraryTest.menu(15);
            name("a:b", true);
            dialogShownAndClosed();
            assertTrue(player.playlists.containsKey(DIR + "mix.m3u"));
            LibraryTest.menu(15);
            name("best", true);
            // The old key is gone and its song moved to the new one.
            assertNull(player.playlists.get(DIR + "mix.m3u"));
            assertEquals("c/music/b.wav", ((Track) player.getPlaylist(DIR + "best.m3u").elementAt(0)).path);
            LibraryTest.select(DIR + "best.m3u");
            Phone.press(-5);
            assertEquals(2, LibraryTest.browser().menuList.items.size());
        }
    }

    @Test
    public void d_playlistsReadBackFromKugouDbAndM3u() throws Exception
    {
        run(ReadBack.class);
    }

    public static class ReadBack implements Runnable
    {
        public void run()
        {
            // A second player reads kugou.db and the m3u files from the card, so what it finds
            // comes from disk, not memory.
            MusicPlayer second = new MusicPlayer();
            assertTrue(second.loadDatabase());
            second.loadPlaylists();
            assertEquals(2, second.playlists.size());
            assertEquals(0, second.getPlaylist(DIR + "two.m3u").size());
            assertEquals(1, second.getPlaylist(DIR + "best.m3u").size());
            // The playlist entry must equal the library's entry for b.wav.
            assertEquals(second.songs.elementAt(second.songs.indexOf(new Track("c/music/b.wav"))), second.getPlaylist(DIR + "best.m3u").elementAt(0));
        }
    }

    @Test
    public void e_deletesAPlaylist() throws Exception
    {
        run(Delete.class);
        assertFalse(new File(card, "KuGou/kugouplaylist/best.m3u").exists());
        assertFalse(LibraryTest.db().contains(DIR + "best.m3u"));
        // Deleting a playlist leaves its songs' files on the card.
        assertTrue(new File(card, "music/b.wav").exists());
    }

    public static class Delete implements Runnable
    {
        public void run()
        {
            MusicPlayer player = KuGouPlayer.canvas.player;
            LibraryTest.openRoot(2);
            LibraryTest.select(DIR + "best.m3u");
            LibraryTest.menu(16);
            LibraryTest.done();
            assertEquals(1, player.playlists.size());
            assertEquals(3, LibraryTest.browser().menuList.items.size());
            // two is still at row 1 after best is removed.
            assertEquals(DIR + "two.m3u", ((DisplayItem) LibraryTest.browser().menuList.items.elementAt(1)).title);
        }
    }

    @Test
    public void f_renamesUnderEncodedFileNamesWhereTheCardTakesNoUnicodeNames() throws Exception
    {
        run(EncodedRename.class);
        String[] files = new File(card, "KuGou/kugouplaylist").list();
        java.util.Arrays.sort(files);
        // Each char of the name becomes _ and its decimal code: best2 is b 98, e 101, s 115, t
        // 116, 2 50.
        assertEquals("[_116_119_111.m3u, _98_101_115_116_50.m3u, two.m3u]", java.util.Arrays.toString(files));
    }

    public static class EncodedRename implements Runnable
    {
        public void run()
        {
            Config.chineseNamesSupported = false;
            LibraryTest.openRoot(2);
            LibraryTest.menu(34);
            name("mix2", true);
            LibraryTest.select(DIR + "mix2.m3u");
            LibraryTest.menu(15);
            name("best2", true);
            Config.chineseNamesSupported = true;
            // The in-memory key keeps the plain name; only the file name is encoded.
            assertTrue(KuGouPlayer.canvas.player.playlists.containsKey(DIR + "best2.m3u"));
            // Only the last path segment is encoded; the dot in my.dir stays, and x is 120.
            assertEquals("c/my.dir/_120", AppUtils.buildEncodedPath("c/my.dir/x", true));
            assertEquals("c/my.dir/x", AppUtils.decodeUnderscoreCodes("c/my.dir/_120"));
        }
    }

    @Test
    public void g_aPlaylistMadeFromASongHoldsIt() throws Exception
    {
        run(NewForSong.class);
        assertEquals("#EXTM3U\nc/music/a.wav\n", m3u("fresh"));
    }

    public static class NewForSong implements Runnable
    {
        public void run()
        {
            LibraryTest.openRoot(0);
            LibraryTest.select("a");
            LibraryTest.menu(33);
            Phone.press(-1); // 新建列表...
            Phone.press(-5);
            name("fresh", true);
            assertEquals(1, KuGouPlayer.canvas.player.getPlaylist(DIR + "fresh.m3u").size());
        }
    }
}
