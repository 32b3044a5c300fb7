import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The library: the first start scans the card, a chosen folder is added through the folder picker (menu 45),
 * the browser's five lists, removing a song (48), renaming a song file (40), sorting (38/39), song details (55),
 * the 60-second rings split and kugou.db read back by a second MusicPlayer.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LibraryTest extends InPhone
{
    @BeforeClass
    public static void phone() throws Exception
    {
        newCard();
        wav("music/b.wav", 62000);
        wav("music/a.wav", 61000);
        wav("pop/c.wav", 63000);
        wav("rings/r.wav", 59000);
        start("ActivatedKuGouPlayer");
        run(Library.class);
    }

    /** Steps helpers: the browser, a menu action as the popup menu sends it, the row a title stands in. */
    static MusicBrowser browser()
    {
        return KuGouPlayer.canvas.listScreen;
    }

    static void menu(int action)
    {
        browser().onData("into", new ItemHolder(action, null, false, null));
    }

    static void select(String title)
    {
        MenuList list = browser().menuList;
        for (int i = 0; i < list.items.size(); i++)
        {
            if (((DisplayItem) list.items.elementAt(i)).title.equals(title))
            {
                list.setSelectedIndex(i);
                return;
            }
        }
        throw new AssertionError(title + " not in the list");
    }

    static void openRoot(final int row)
    {
        Phone.waitFor("the list screen", 3000, new Phone.Condition() {
            public boolean met()
            {
                if (Phone.screen() != 4)
                {
                    Phone.press(-4);
                }
                return Phone.screen() == 4 && browser().mode != 0;
            }
        });
        while (browser().mode != 1)
        {
            settled();
            Phone.press(-7);
        }
        browser().menuList.setSelectedIndex(row);
        settled();
        Phone.press(-5);
        Phone.waitFor("list " + row, 3000, new Phone.Condition() {
            public boolean met()
            {
                return browser().mode == row + 2;
            }
        });
    }

    /** Waits for the task a menu action started (the progress state back to 0). */
    static void done()
    {
        Phone.waitFor("the task", 3000, new Phone.Condition() {
            public boolean met()
            {
                return Config.progressState == 0;
            }
        });
    }

    /** Waits out the page slide, during which the canvas ignores keys. */
    static void settled()
    {
        Phone.waitFor("the slide", 3000, new Phone.Condition() {
            public boolean met()
            {
                try
                {
                    java.lang.reflect.Field f = MainCanvas.class.getDeclaredField("sliding");
                    f.setAccessible(true);
                    return !f.getBoolean(KuGouPlayer.canvas);
                }
                catch (Exception e)
                {
                    throw new AssertionError(e);
                }
            }
        });
    }

    static String db() throws Exception
    {
        File f = new File(card, "KuGou/data/kugou.db");
        byte[] b = new byte[(int) f.length()];
        FileInputStream in = new FileInputStream(f);
        in.read(b);
        in.close();
        return new String(b, "UTF-8");
    }

    public static class Library implements Runnable
    {
        public void run()
        {
            MusicPlayer player = Phone.library();
            assertEquals(3, player.songs.size());
            assertEquals(1, player.shortSongs.size());
            assertEquals("r", ((Track) player.shortSongs.elementAt(0)).fileName);
        }
    }

    @Test
    public void a_addsAChosenFolderToTheLibraryAndKugouDb() throws Exception
    {
        wav("later/d.wav", 64000);
        run(AddFolder.class);
        assertTrue(db().contains("c/later/d.wav"));
        assertTrue(db().contains("c/pop/c.wav"));
    }

    public static class AddFolder implements Runnable
    {
        public void run()
        {
            final MusicPlayer player = KuGouPlayer.canvas.player;
            openRoot(0);
            menu(45);
            ListPanel picker = browser().folderBrowser.menu;
            picker.selected = java.util.Arrays.asList(browser().folderBrowser.entries).indexOf("c/");
            Phone.press(-4);
            picker.selected = java.util.Arrays.asList(browser().folderBrowser.entries).indexOf("c/later/");
            assertTrue(picker.selected >= 0);
            Phone.press(-5);
            Phone.waitFor("the scan", 10000, new Phone.Condition() {
                public boolean met()
                {
                    return Config.progressState == 1 && Config.scanFinished;
                }
            });
            Phone.press(-6);
            assertEquals(4, player.songs.size());
            assertEquals("d", ((Track) player.songs.lastElement()).fileName);
        }
    }

    @Test
    public void b_browsesSongsArtistsPlaylistsFoldersRings() throws Exception
    {
        run(Browse.class);
    }

    public static class Browse implements Runnable
    {
        public void run()
        {
            MusicPlayer player = KuGouPlayer.canvas.player;
            openRoot(0);
            assertEquals(1 + player.songs.size(), browser().menuList.items.size());
            openRoot(1);
            assertEquals(2, browser().menuList.items.size());
            assertEquals(Config.unknownArtist, ((DisplayItem) browser().menuList.items.elementAt(1)).title);
            Phone.press(-5);
            assertEquals(1 + player.songs.size(), browser().menuList.items.size());
            openRoot(2);
            assertEquals(2, browser().menuList.items.size());
            openRoot(3);
            assertEquals(4, browser().menuList.items.size());
            select("c/music/");
            Phone.press(-5);
            assertEquals(3, browser().menuList.items.size());
            openRoot(4);
            assertEquals(2, browser().menuList.items.size());
            assertEquals("r", ((DisplayItem) browser().menuList.items.elementAt(1)).title);
            Phone.press(-5);
            Phone.waitFor("the ring playing", 3000, new Phone.Condition() {
                public boolean met()
                {
                    return KuGouPlayer.canvas.player.playing;
                }
            });
            assertEquals("r", KuGouPlayer.canvas.player.currentSong.fileName);
            KuGouPlayer.canvas.player.pause();
        }
    }

    @Test
    public void c_sortsByArtistAndByTitleAndSaves() throws Exception
    {
        run(Sort.class);
        String db = db();
        assertTrue(db.indexOf("c/music/a.wav") < db.indexOf("c/music/b.wav"));
        assertTrue(db.indexOf("c/music/b.wav") < db.indexOf("c/pop/c.wav"));
    }

    public static class Sort implements Runnable
    {
        public void run()
        {
            final Vector songs = KuGouPlayer.canvas.player.songs;
            openRoot(0);
            String[] artists = {"Zed", "Amy", "Kim", "Bo"};
            for (int i = 0; i < songs.size(); i++)
            {
                ((Track) songs.elementAt(i)).artist = artists[i];
            }
            menu(38);
            LibraryTest.done();
            for (int i = 1; i < songs.size(); i++)
            {
                assertTrue(((Track) songs.elementAt(i - 1)).artist.compareTo(((Track) songs.elementAt(i)).artist) < 0);
            }
            assertEquals(((Track) songs.elementAt(0)).fileName, ((DisplayItem) browser().menuList.items.elementAt(1)).title);
            menu(39);
            LibraryTest.done();
            assertEquals("a", ((Track) songs.elementAt(0)).fileName);
            assertEquals("d", ((Track) songs.elementAt(3)).fileName);
            assertEquals("a", ((DisplayItem) browser().menuList.items.elementAt(1)).title);
        }
    }

    @Test
    public void d_showsSongDetails() throws Exception
    {
        run(Details.class);
    }

    public static class Details implements Runnable
    {
        public void run()
        {
            openRoot(0);
            select("c");
            menu(55);
            assertTrue(Config.ringOrderPopup.active);
            assertEquals("c", Config.ringOrderPopup.songName);
            Phone.press(-7);
        }
    }

    @Test
    public void e_renamesASongFile() throws Exception
    {
        run(RenameSong.class);
        assertFalse(new File(card, "pop/c.wav").exists());
        assertTrue(new File(card, "pop/sea.wav").exists());
        assertTrue(db().contains("c/pop/sea.wav"));
        assertFalse(db().contains("c/pop/c.wav"));
    }

    public static class RenameSong implements Runnable
    {
        public void run()
        {
            openRoot(0);
            select("c");
            menu(40);
            javax.microedition.lcdui.TextField field = (javax.microedition.lcdui.TextField) KuGouPlayer.canvas.form.get(0);
            field.setString("sea");
            new RenameSongListener(KuGouPlayer.canvas, field, (Track) KuGouPlayer.canvas.player.songs.elementAt(2))
                .commandAction(new javax.microedition.lcdui.Command(Config.basicTexts[17], 4, 0), KuGouPlayer.canvas.form);
            done();
            assertEquals("sea", ((DisplayItem) browser().menuList.items.elementAt(3)).title);
        }
    }

    @Test
    public void f_removesASongFromTheLibrary() throws Exception
    {
        run(Remove.class);
        assertFalse(db().contains("c/music/b.wav"));
        assertTrue(new File(card, "music/b.wav").exists());
    }

    public static class Remove implements Runnable
    {
        public void run()
        {
            MusicPlayer player = KuGouPlayer.canvas.player;
            openRoot(0);
            select("b");
            menu(48);
            Phone.press(-6);
            assertEquals(3, player.songs.size());
            assertEquals(4, browser().menuList.items.size());
            for (int i = 0; i < player.songs.size(); i++)
            {
                assertFalse("b".equals(((Track) player.songs.elementAt(i)).fileName));
            }
        }
    }

    @Test
    public void g_kugouDbReadsBackWithTheRingsSplit() throws Exception
    {
        run(ReadBack.class);
    }

    public static class ReadBack implements Runnable
    {
        public void run()
        {
            MusicPlayer running = KuGouPlayer.canvas.player;
            ((Track) running.songs.elementAt(0)).titleOverride = "ring";
            running.saveDatabase();
            MusicPlayer second = new MusicPlayer();
            assertTrue(second.loadDatabase());
            assertEquals(running.songs.size(), second.songs.size());
            for (int i = 0; i < running.songs.size(); i++)
            {
                Track a = (Track) running.songs.elementAt(i);
                Track b = (Track) second.songs.elementAt(i);
                assertEquals(a.path, b.path);
                assertEquals(a.duration, b.duration);
                assertEquals(a.artist, b.artist);
                assertEquals(a.titleOverride, b.titleOverride);
            }
            assertEquals(1, second.shortSongs.size());
            assertEquals("c/rings/r.wav", ((Track) second.shortSongs.elementAt(0)).path);
            assertTrue(((Track) second.shortSongs.elementAt(0)).duration > 58000000L);
        }
    }
}
