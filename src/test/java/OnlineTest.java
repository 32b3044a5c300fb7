import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.standin.StandInServer;

/**
 * The online jobs against the stand-in services (stubs/server), reached as the README's start reaches them: through
 * the JVM's HTTP proxy setting. Each job runs through the program's own code and the answer is computed by the
 * server from its data folder (singers Xiao Ming and Lan Lan, KRC of "Morning Rain", LRC of "River Song").
 */
public class OnlineTest extends InPhone
{
    static StandInServer server;

    @BeforeClass
    public static void phone() throws Exception
    {
        newCard();
        wav("music/Lan Lan - River Song.wav", 61000);
        wav("music/Nobody - Unknown.wav", 61000);
        wav("music/Xiao Ming - Morning Rain.wav", 61000);
        server = new StandInServer(0, new File("stubs/server/data"));
        // Every HTTP connection of the program goes to this proxy, whatever host its URL names.
        // Both properties must be set before start(), so the requests made at start-up reach the
        // server too.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        start("ActivatedKuGouPlayer");
        run(Library.class);
        // the first start checks for an update, fetches wallpapers, links and the ring catalogue: let it finish
        for (int n = -1; n != server.served(); Thread.sleep(1500))
        {
            // The loop ends once the served count stays the same across one 1.5 s sleep. Starting
            // n at -1 forces at least one sleep, so every test starts after the requests of the
            // first start have settled.
            n = server.served();
        }
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    public static class Library implements Runnable
    {
        public void run()
        {
            // This count is the three wav files written to the card in phone().
            assertEquals(3, Phone.library().songs.size());
        }
    }

    static Track song(String singer)
    {
        MusicPlayer player = KuGouPlayer.canvas.player;
        for (int i = 0; i < player.songs.size(); i++)
        {
            Track t = (Track) player.songs.elementAt(i);
            if (t.fileName.startsWith(singer))
            {
                return t;
            }
        }
        // The match is by file-name prefix and the first track found is returned. With no match,
        // the test fails naming the singer.
        throw new AssertionError(singer);
    }

    static Object field(Object o, String name)
    {
        return field(o.getClass(), o, name);
    }

    static Object field(Class c, Object o, String name)
    {
        try
        {
            // getDeclaredField looks only at the exact class given, not its superclasses.
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** The timers that the phone still runs for a method ("Class.method") of the program: a request's 30 s timeout ends with it. */
    static int timers(String startedBy)
    {
        int n = 0;
        // The map is static, so it is read with a null object through the overload that takes the
        // class.
        java.util.Map midlets = (java.util.Map) field(org.microemu.app.util.MIDletTimer.class, null, "midlets");
        // The map's lock is held while iterating, because an iterator over a map that changes
        // meanwhile may fail.
        synchronized (midlets)
        {
            for (java.util.Iterator i = midlets.values().iterator(); i.hasNext();)
            {
                for (java.util.Iterator t = ((java.util.Map) i.next()).keySet().iterator(); t.hasNext();)
                {
                    // Each inner key is one timer. Only timers whose name equals startedBy are
                    // counted.
                    n += startedBy.equals(field(org.microemu.app.util.MIDletTimer.class, t.next(), "name")) ? 1 : 0;
                }
            }
        }
        return n;
    }

    /** The files of that name that this JVM holds open. */
    static int open(String name)
    {
        int n = 0;
        // This reads /proc/self/fd, so it works only on Linux. Elsewhere listFiles() returns null
        // and the loop throws.
        for (File fd : new File("/proc/self/fd").listFiles())
        {
            try
            {
                // A descriptor closed between the listing and this read throws IOException and is
                // not counted.
                n += java.nio.file.Files.readSymbolicLink(fd.toPath()).toString().endsWith(name) ? 1 : 0;
            }
            catch (java.io.IOException gone)
            {
            }
        }
        return n;
    }

    @Test
    public void updateCheckComparesTheVersionAsked() throws Exception
    {
        run(Update.class);
    }

    public static class Update implements Runnable
    {
        public void run()
        {
            // Asking with version 210 gives the no-update tip 16. Asking with 205 gives the
            // download URL and dialog 17 without forcing the update.
            new UpdateChecker(210, true).run();
            assertEquals(Config.tipTexts[16], Config.noteText);
            new UpdateChecker(205, true).run();
            assertEquals("http://update.player-service.example/down/kugouplayer.jad", Config.updateUrl);
            assertEquals(Config.dialogTexts[17][1], ((java.util.Vector) field(Config.dialogQueue, "dialogs")).lastElement().toString());
            assertFalse(Config.updateRequired);
            // The update dialog is removed so it does not stay queued for the later tests.
            Config.dialogQueue.removeHead();
            // No timer named after the checker remains, so the request's 30 s timeout ended with
            // the request.
            assertEquals(0, timers("UpdateChecker.run"));
        }
    }

    @Test
    public void singerPhotoIsFetchedAndSaved() throws Exception
    {
        run(Photo.class);
        assertTrue(new File(card, "KuGou/singerres/Xiao Ming.kpg").isFile());
    }

    public static class Photo implements Runnable
    {
        static void load(final SingerImageLoader images, String singer, boolean force)
        {
            images.startLoad(KuGouPlayer.canvas.player, song(singer), force);
            Phone.waitFor("the photo", 10000, new Phone.Condition() {
                public boolean met()
                {
                    return images.loaded;
                }
            });
            assertNotNull(images.image);
            assertEquals(0, timers("SingerImageTask.run"));
        }

        public void run()
        {
            final SingerImageLoader images = Config.singerImageLoader;
            load(images, "Xiao Ming", true);
            // the photo saved on the card is loaded from there, and the file is closed again
            boolean resume = Config.autoDownload;
            Config.autoDownload = true;
            // With force false, the photo saved by the first load is read from the card.
            // autoDownload is on only for this load and is set back afterwards.
            load(images, "Xiao Ming", false);
            Config.autoDownload = resume;
            // No descriptor may remain open on the saved photo file once it has been loaded.
            assertEquals(0, open("Xiao Ming.kpg"));
            // a singer the service has no photo of: message 23
            images.startLoad(KuGouPlayer.canvas.player, song("Nobody"), true);
            Phone.waitFor("not found", 10000, new Phone.Condition() {
                public boolean met()
                {
                    return Config.tipTexts[23].equals(Config.noteText);
                }
            });
        }
    }

    @Test
    public void aPhotoListWithoutPhotosEndsTheLoad() throws Exception
    {
        // a service that finds the singer and lists no photo of them
        com.sun.net.httpserver.HttpServer empty = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(com.sun.net.httpserver.HttpExchange x) throws java.io.IOException
            {
                // The reply has errcode 0 and a singer element with no photo entries in it. The
                // load has to end on this, and networkBusy has to be cleared again.
                byte[] b = "<?xml version=\"1.0\" encoding=\"utf-8\"?><errcode val=\"0\" desc=\"\"/><ImgSinger Singer=\"Lan Lan\"/>".getBytes("UTF-8");
                x.sendResponseHeaders(200, b.length);
                x.getResponseBody().write(b);
                x.close();
            }
        });
        empty.start();
        // The empty server was bound to port 0, so the port the system chose is read back here.
        // The proxy host stays 127.0.0.1.
        System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
        try
        {
            run(NoPhoto.class);
        }
        finally
        {
            // The proxy port is restored in finally, so the later tests reach the data server even
            // if NoPhoto fails.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            empty.stop(0);
        }
    }

    public static class NoPhoto implements Runnable
    {
        public void run()
        {
            Config.singerImageLoader.startLoad(KuGouPlayer.canvas.player, song("Lan Lan"), true);
            // The worker is read right after startLoad, so the wait follows the thread of this
            // load.
            final Thread worker = Config.singerImageLoader.worker;
            Phone.waitFor("the load", 10000, new Phone.Condition() {
                public boolean met()
                {
                    return !worker.isAlive();
                }
            });
            assertFalse(Config.networkBusy);
        }
    }

    @Test
    public void anEmptyLinksCacheGivesTheBuiltInList() throws Exception
    {
        // A zero-byte cache file gives no list: loadCache() returns false and leaves the built-in
        // first category with no items.
        new java.io.FileOutputStream(new File(card, "KuGou/data/rclist.xml")).close();
        run(EmptyLinks.class);
    }

    public static class EmptyLinks implements Runnable
    {
        public void run()
        {
            // the menu's "online" command fetches the page when the cache gives no list
            CategoryLoader links = new CategoryLoader();
            assertFalse(links.loadCache());
            assertEquals("装机必备", links.categoryNames[0]);
            assertEquals(0, links.itemNames[0].length);
        }
    }

    @Test
    public void lyricsAreFetchedSavedAndLoaded() throws Exception
    {
        run(Lyrics.class);
        assertTrue(new File(card, "KuGou/lyrics/Xiao Ming - Morning Rain.krc").isFile());
        assertTrue(new File(card, "KuGou/lyrics/Lan Lan - River Song.lrc").isFile());
        assertFalse(new File(card, "KuGou/lyrics/Nobody - Unknown.lrc").exists());
    }

    public static class Lyrics implements Runnable
    {
        static void fetch(String singer, int source)
        {
            final LyricsPanel lyrics = Config.lyricsPanel;
            // 61000000 is the 61000 given to wav() for each file, times 1000.
            lyrics.fetchLyrics(song(singer), 61000000L, source, 1);
            Phone.waitFor("the lyrics", 10000, new Phone.Condition() {
                public boolean met()
                {
                    return lyrics.isIdle();
                }
            });
        }

        public void run()
        {
            fetch("Xiao Ming", 0);
            assertTrue(Config.lyricsPanel.isActive());
            assertEquals("Morning ", KrcReader.words[0][0]);
            // KRC, then LRC when the service has no KRC
            fetch("Lan Lan", 2);
            assertTrue(Config.lyricsPanel.isActive());
            assertEquals("The river runs to the sea", LrcParser.lines[0]);
            // The note is cleared first, so a message left from earlier cannot satisfy the tip 18
            // check.
            Config.noteText = "";
            fetch("Nobody", 1);
            assertEquals(Config.tipTexts[18], Config.noteText);
        }
    }

    @Test
    public void wallpapersAreDownloaded() throws Exception
    {
        File bg = new File(card, "KuGou/bg");
        File[] old = bg.listFiles();
        // old is null when the folder does not exist. Emptying the folder puts the download in the
        // state in which MainCanvas starts it.
        for (int i = 0; old != null && i < old.length; i++)
        {
            old[i].delete();
        }
        run(Wallpapers.class);
        // An equal length shows the whole file was written, not just part of it.
        assertEquals(new File("stubs/server/data/wallpapers/sky.jpg").length(), new File(bg, "sky.jpg").length());
        assertTrue(new File(bg, "field.jpg").isFile());
    }

    public static class Wallpapers implements Runnable
    {
        public void run()
        {
            // as MainCanvas starts it once a day when the wallpaper folder is empty
            final WallpaperDownloader downloader = Config.wallpaperDownloader;
            downloader.reset();
            // A new thread is made for each run, because a Thread can be started only once.
            downloader.worker = new Thread(new WallpaperDownloadTask(downloader, true));
            final Thread worker = downloader.worker;
            worker.start();
            Phone.waitFor("the wallpapers", 10000, new Phone.Condition() {
                public boolean met()
                {
                    return !worker.isAlive();
                }
            });
        }
    }

    @Test
    public void recommendedLinksPageIsLoaded() throws Exception
    {
        // Without the cache file, the page must be fetched and written out again.
        new File(card, "KuGou/data/rclist.xml").delete();
        run(Links.class);
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(card, "KuGou/data/rclist.xml").toPath()), "UTF-8")
                .contains("<装机必备,2>UC浏览器:手机上网,ucweb|"));
    }

    public static class Links implements Runnable
    {
        public void run()
        {
            // the daily refresh (MainCanvas), then the menu's "online" command
            final OnlineScreen online = Config.onlineScreen;
            online.start(false);
            Phone.waitFor("the refresh", 10000, new Phone.Condition() {
                public boolean met()
                {
                    return !online.worker.isAlive();
                }
            });
            FontRenderer.handleAction(50, KuGouPlayer.canvas.player);
            Phone.waitFor("the links", 10000, new Phone.Condition() {
                public boolean met()
                {
                    // Screen 5 with this title as the last item means the whole fetched list has
                    // been added.
                    return Phone.screen() == 5 && "新闻资讯".equals(((DisplayItem) online.menuList.items.lastElement()).title);
                }
            });
            assertEquals("装机必备", online.loader.categoryNames[0]);
            assertEquals("ucweb", online.loader.itemUrls[0][0]);
            assertEquals("今日新闻", online.loader.itemNames[2][0]);
        }
    }

    @Test
    public void ringtoneCatalogueIsShownAnOrderIsAnsweredUnpaidAndAMissingRingDescribed() throws Exception
    {
        run(Rings.class);
    }

    static void waitForRings(String what, final String title)
    {
        Phone.waitFor(what, 10000, new Phone.Condition() {
            public boolean met()
            {
                java.util.Vector items = Config.ringtoneScreen.getMenuList().items;
                // keys are taken once the list is idle and has slid in
                boolean still = Config.ringtoneScreen.isIdle() && !Boolean.TRUE.equals(field(Config.ringtoneScreen, "sliding"));
                for (int i = 0; i < items.size() && still; i++)
                {
                    if (title.equals(((DisplayItem) items.elementAt(i)).title))
                    {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    static void waitForDialog(final Object owner, final String text)
    {
        Phone.waitFor(text, 10000, new Phone.Condition() {
            public boolean met()
            {
                Object dialog = field(owner, "dialog");
                // RingOrderPopup keeps its shown flag under "showing", the other owners under
                // "dialogShown".
                return dialog != null && String.valueOf(dialog).indexOf(text) >= 0 && Boolean.TRUE.equals(field(owner, owner instanceof RingOrderPopup ? "showing" : "dialogShown"));
            }
        });
    }

    public static class Rings implements Runnable
    {
        public void run()
        {
            final RingtoneController rings = Config.ringtoneScreen;
            // There are at most 4 presses, so a screen that is never reached fails at the
            // assertEquals below instead of looping.
            for (int i = 0; i < 4 && Phone.screen() != 6; i++)
            {
                Phone.press(-4);
            }
            assertEquals(6, Phone.screen());
            waitForRings("the catalogue", "新歌速递");
            assertEquals("新歌速递", rings.getMenuList().getSelectedItem().title);
            Phone.press(-5);
            waitForRings("a list of rings", "Morning Rain");
            assertEquals("Morning Rain", rings.getMenuList().getSelectedItem().title);
            Phone.press(-5);
            waitForDialog(rings, "Morning Rain");
            assertEquals("2.00", RingtoneController.getRingInfo(rings).price);
            Phone.press(-5);
            waitForDialog(rings, "还没有开通彩铃功能");
            assertEquals("301001", RingtoneController.getOrderResponse(rings).returnCode);
            Phone.press(-5);
            waitForDialog(rings, "发送消息成功");
            Phone.press(-5);
            // a ring that the cached list still names but the server no longer holds: the server's description
            DisplayItem ring = rings.getMenuList().getSelectedItem();
            // Only the ring id in the key changes, so the list still names the ring while the
            // server answers that it has none.
            ring.key = ring.key.replace("ringId=1001", "ringId=1999");
            Phone.press(-5);
            waitForDialog(rings, "没有该彩铃");
            Phone.press(-7);
        }
    }

    @Test
    public void poundKeyPopupOrderIsAnsweredUnpaid() throws Exception
    {
        run(Popup.class);
    }

    public static class Popup implements Runnable
    {
        public void run()
        {
            MusicPlayer player = KuGouPlayer.canvas.player;
            // The list is reset and the song is played, so that the popup opens for this song.
            player.setCurrentList(null, 0);
            player.playIndex(player.songs.indexOf(song("Lan Lan")));
            for (int i = 0; i < 4 && Phone.screen() != 3; i++)
            {
                Phone.press(-3);
            }
            final RingOrderPopup popup = Config.ringOrderPopup;
            // 35 is the character code of '#'.
            Phone.press(35);
            assertTrue(popup.active);
            System.out.println("POPUP " + popup.songName + " / " + popup.singerName);
            Phone.press(-5);
            waitForDialog(popup, "还没有开通彩铃功能");
            assertEquals("301001", RingOrderPopup.getOrderResponse(popup).returnCode);
            Phone.press(-5);
            waitForDialog(popup, "发送消息成功");
            Phone.press(-5);
            assertFalse(popup.active);
        }
    }

    @Test
    public void fetcherIsAbortedFromAnotherThread() throws Exception
    {
        run(Abort.class);
    }

    public static class Abort implements Runnable
    {
        public void run()
        {
            try
            {
                // a server that takes the request and never answers
                final ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                final NetworkFetcher fetcher = new NetworkFetcher();
                Thread t = new Thread(new Runnable() {
                    public void run()
                    {
                        fetcher.load("http://127.0.0.1:" + silent.getLocalPort() + "/waptest/update.aspx", 0);
                    }
                });
                t.start();
                Phone.sleep(500);
                // If the thread is still alive after 500 ms, load() is blocked on the silent
                // server rather than having failed fast.
                assertTrue(t.isAlive());
                // Closing the connection from this thread must release load() within the 3 s join,
                // and loaded must stay false.
                fetcher.closeConnection();
                t.join(3000);
                assertFalse(t.isAlive());
                assertFalse(fetcher.loaded);
                silent.close();
            }
            catch (Exception e)
            {
                throw new AssertionError(e);
            }
        }
    }
}
