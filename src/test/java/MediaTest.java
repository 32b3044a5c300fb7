import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The media jobs on files made here and put on the memory card: song info of MP3 (ID3v2 + frame header + ID3v1),
 * WAV and WMA, editing the ID3v1 tag, LRC and KRC lyrics on a track change, GB2312 text, .kpg backgrounds, and
 * discarding a lyrics file that does not parse; then the error paths these rest on.
 */
public class MediaTest extends InPhone
{
    /** A WMA title longer than the tag editor's 50 characters. */
    static final String LONG = "长标题长标题长标题长标题长标题长标题长标题长标题长标题长标题长标题长标题长标题长标题长标题长标题长标题长标题长标题长标题";

    /** MPEG-2 layer III, 8 kbps, 16 kHz, mono: 36-byte frames of 36 ms. */
    static final int[] HEADER = {0xFF, 0xF3, 0x18, 0xC0};

    @BeforeClass
    public static void phone() throws Exception
    {
        newCard();
        put("music/Singer-Song.mp3", cat(id3v2(), frames(1695, HEADER), tag("Song Title", "The Singer", "Album A", "2009", 13)));
        put("music/Singer-Song.lrc", "[ti:Song Title]\n[ar:The Singer]\n[00:01.00]First line\n[00:05.00]Second line\n[00:09.50]Third line\n".getBytes("UTF-8"));
        put("music/Wordy-Krc.mp3", cat(frames(1695, HEADER), tag("Krc Song", "Wordy", "", "", 0)));
        put("music/Wordy-Krc.krc", krc("[ar:Wordy]\r\n[ti:Krc Song]\r\n[1000,4000]<0,1000,0>One <1000,1000,0>Two <2000,2000,0>Three\r\n"
                + "[6000,3000]<0,1500,0>Four <1500,1500,0>Five\r\n"));
        put("music/EditMe.mp3", frames(1695, HEADER));
        put("music/BadLyric.mp3", frames(1695, HEADER));
        put("music/BadLyric.lrc", "<?xml version=\"1.0\"?><lyric/>".getBytes("UTF-8"));
        put("clips/ArtistX-TitleY.mp3", frames(20, HEADER));
        put("clips/BadHeader.mp3", cat(frames(20, new int[] {0xFF, 0xF3, 0xFC, 0xC0}), tag("Bad Header", "Nobody", "", "", 200)));
        wav("clips/clip.wav", 3000);
        put("clips/clip.wma", asf("WMA Title"));
        put("music/LongTag.mp3", frames(1695, HEADER));
        put("clips/Long.wma", asf(LONG));
        put("music/Vbri.mp3", cat(id3v2(), vbri(0xC4, 1000, 72000), frames(1695, HEADER)));
        put("clips/Stray.mp3", cat(id3v2(), new byte[] {(byte) 0xFF, 0, 0, 0}, cat(frames(20, HEADER), tag("Stray", "Nobody", "", "", 13))));
        put("KuGou/bg/pic.kpg", kpg());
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

    @Test
    public void readsSongInfoOfMp3WavAndWma() throws Exception
    {
        run(ReadInfo.class);
    }

    /** As the track change (resolveInfo) and the tag editor (loadSongInfo with the frame header) read them. */
    public static class ReadInfo implements Runnable
    {
        public void run()
        {
            Track song = song("music/Singer-Song.mp3");
            assertTrue(SongItem.resolveInfo(song));
            assertEquals("Song Title|The Singer", song.displayTitle + "|" + song.displayArtist);
            Track t = new Track(song.path);
            assertTrue(SongItem.loadSongInfo(t, true, false, true, false));
            assertEquals("Album A|2009|Pop|30|true", t.album + "|" + t.year + "|" + t.genre + "|" + t.id3v2Size + "|" + t.hasId3v1Tag);
            assertEquals("2|8|16000|Mono", t.formatVersion + "|" + t.bitrate + "|" + t.sampleRate + "|" + t.channelMode);

            t = new Track(path("clips/clip.wav"));
            assertTrue(SongItem.loadSongInfo(t, true, false, true, false));
            assertEquals("8000|Mono|64|24044", t.sampleRate + "|" + t.channelMode + "|" + t.bitrate + "|" + t.fileSize);

            t = new Track(path("clips/clip.wma"));
            assertTrue(SongItem.loadSongInfo(t, true, false, true, false));
            assertEquals("WMA Title|WMA Artist|WMA Album", t.title + "|" + t.artist + "|" + t.album);
            assertEquals("44100|Stereo|128", t.sampleRate + "|" + t.channelMode + "|" + t.bitrate);
        }
    }

    @Test
    public void editsTheId3v1TagAppendingOneWhereThereIsNone() throws Exception
    {
        run(EditTag.class);
    }

    public static class EditTag implements Runnable
    {
        public void run()
        {
            File f = file("music/EditMe.mp3");
            byte[] audio = read(f);
            boolean charset = Config.gb2312Supported;
            Config.gb2312Supported = false; // a phone without GB2312: CharByteTable writes, GbkDecoder reads
            try
            {
                edit("music/EditMe.mp3", "新歌名", "歌手", 17);
                Keypad.press("SOFT1"); // the soft keys reach the canvas again: the popup menu opens and closes
                assertTrue(Config.mainMenu.active);
                Keypad.press("SOFT2");
                assertFalse(Config.mainMenu.active);
                byte[] now = read(f);
                assertEquals(audio.length + 128, now.length);
                assertArrayEquals(audio, java.util.Arrays.copyOf(now, audio.length));
                assertEquals("TAG新歌名", new String(now, audio.length, 9, "GB2312"));
                assertEquals(17, now[now.length - 1]);
                Track t = new Track(song("music/EditMe.mp3").path);
                SongItem.loadSongInfo(t, true, false, true, false);
                assertEquals("新歌名|歌手|Rock", t.title + "|" + t.artist + "|" + t.genre);
                edit("music/EditMe.mp3", "Other", "歌手", 13);
                now = read(f);
                assertEquals(audio.length + 128, now.length);
                assertEquals("TAGOther\0", new String(now, audio.length, 9, "GB2312"));
            }
            catch (IOException e)
            {
                throw new AssertionError(e);
            }
            finally
            {
                Config.gb2312Supported = charset;
            }
        }

        /** The list's menu item 22 opens the editor on the selected song; the user fills it and picks Save. */
        static void edit(String path, String title, String artist, int genre)
        {
            Form form = editor(path);
            ((TextField) form.get(0)).setString(title);
            ((TextField) form.get(1)).setString(artist);
            ((ChoiceGroup) form.get(4)).setSelectedIndex(genre, true);
            Keypad.press("SOFT2"); // Сохр?
            assertEquals("保存成功!", ((Alert) Phone.shown(Alert.class)).getString());
            Keypad.press("SOFT2"); // OK
            Phone.shown(MainCanvas.class);
        }

        static Form editor(String path)
        {
            MusicBrowser browser = KuGouPlayer.canvas.listScreen;
            if (Phone.screen() != 4)
            {
                Phone.toList();
                Phone.press(-5);
            }
            browser.setCursor(KuGouPlayer.canvas.player.songs.indexOf(song(path)) + 1);
            browser.onData("into", new ItemHolder(22, null, false, null));
            return (Form) Phone.shown(Form.class);
        }
    }

    @Test
    public void writesEachTagFieldInItsWidth() throws Exception
    {
        run(TagWidths.class);
    }

    /** Fields longer than ID3v1's 30 bytes are cut to them, also in the middle of a GB2312 character; a long WMA title is shown whole. */
    public static class TagWidths implements Runnable
    {
        public void run()
        {
            boolean charset = Config.gb2312Supported;
            Config.gb2312Supported = false;
            try
            {
                Form form = EditTag.editor("music/LongTag.mp3");
                ((TextField) form.get(0)).setString("A很长的歌名一二三四五六七八九十");
                ((TextField) form.get(1)).setString("歌手");
                ((TextField) form.get(2)).setString("专辑专辑专辑专辑专辑专辑专辑专辑专辑专辑专辑专辑专辑专辑专辑专辑专辑专辑专辑专辑");
                save();
                Track t = new Track(song("music/LongTag.mp3").path);
                SongItem.loadSongInfo(t, true, false, true, false);
                assertEquals("A很长的歌名一二三四五六七八九|歌手|专辑专辑专辑专辑专辑专辑专辑专", t.title + "|" + t.artist + "|" + t.album);
            }
            finally
            {
                Config.gb2312Supported = charset;
            }
            Form form = EditTag.editor("clips/Long.wma");
            assertEquals(LONG, ((TextField) form.get(0)).getString());
            save();
            Track t = new Track(song("clips/Long.wma").path);
            SongItem.loadSongInfo(t, true, false, true, false);
            assertEquals(LONG.substring(0, 15) + "|WMA Artist", t.title + "|" + t.artist);
        }

        static void save()
        {
            Keypad.press("SOFT2"); // Сохр?
            assertEquals("保存成功!", ((Alert) Phone.shown(Alert.class)).getString());
            Keypad.press("SOFT2");
            Phone.shown(MainCanvas.class);
        }
    }

    @Test
    public void showsTheFrameHeaderFlagsAndAVbriBitrate() throws Exception
    {
        run(Vbri.class);
    }

    public static class Vbri implements Runnable
    {
        public void run()
        {
            Form form = EditTag.editor("music/Vbri.mp3");
            StringBuffer shown = new StringBuffer();
            for (int i = 5; i < form.size(); i++)
            {
                shown.append(form.get(i).getLabel() + ((TextField) form.get(i)).getString() + "|");
            }
            assertTrue(shown.toString(), shown.toString().startsWith("Качество:16kbps(VBR)|Частота:16000Hz|Дорожка:Mono|Запись:Да|CopyRight:Нет|"));
            Keypad.press("SOFT1"); // Выйти?
            Phone.shown(MainCanvas.class);
        }
    }

    @Test
    public void scansAWmaIntoTheLibraryShowsItsDetailsAndPlaysItToItsEnd() throws Exception
    {
        run(Wma.class);
    }

    public static class Wma implements Runnable
    {
        public void run()
        {
            final MusicPlayer player = KuGouPlayer.canvas.player;
            final Track wma = song("clips/clip.wma");
            assertEquals(61000000L, wma.duration); // the stand-in's play duration less preroll
            Form form = EditTag.editor("clips/clip.wma");
            StringBuffer shown = new StringBuffer();
            for (int i = 0; i < form.size(); i++)
            {
                shown.append(form.get(i) instanceof TextField ? ((TextField) form.get(i)).getString() + "|" : "");
            }
            assertTrue(shown.toString(), shown.toString().startsWith("WMA Title|WMA Artist|WMA Album|"));
            assertTrue(shown.toString(), shown.toString().indexOf("|128kbps|44100Hz|Stereo|") > 0);
            Keypad.press("SOFT1"); // Выйти?
            Phone.shown(MainCanvas.class);
            assertEquals("WMA Title|WMA Artist", wma.displayTitle + "|" + wma.displayArtist); // its row in the list
            player.setPlayMode(2);
            play("clips/clip.wma");
            Phone.waitFor("the wma playing", 5000, new Phone.Condition() {
                public boolean met()
                {
                    return player.playing && player.currentSong == wma;
                }
            });
            player.seekTo(player.getDuration() - 1000000L);
            Phone.waitFor("the next song", 5000, new Phone.Condition() {
                public boolean met()
                {
                    return player.playing && player.currentSong != wma;
                }
            });
        }
    }

    @Test
    public void showsLrcLinesAndKrcWordsOnATrackChange() throws Exception
    {
        run(Lyrics.class);
    }

    public static class Lyrics implements Runnable
    {
        public void run()
        {
            MusicPlayer player = load("music/Singer-Song.mp3", "Singer-Song.lrc");
            player.seekTo(6000000L);
            at(1, -1);
            assertEquals("Second line", LrcParser.lines[1]);
            player.seekTo(2000000L);
            at(0, -1);
            assertEquals("First line", LrcParser.lines[0]);

            player = load("music/Wordy-Krc.mp3", "Wordy-Krc.krc");
            player.seekTo(2500000L);
            at(0, 1);
            assertEquals("Two ", KrcReader.words[0][1]);
            player.seekTo(7900000L);
            at(1, 1);
            assertEquals("Five", KrcReader.words[1][1]);
        }

        static MusicPlayer load(String path, final String lyrics)
        {
            final MusicPlayer player = MediaTest.play(path);
            Phone.waitFor(lyrics, 5000, new Phone.Condition() {
                public boolean met()
                {
                    String loaded = (String) field(Config.lyricsPanel, "currentPath");
                    return player.playing && Config.lyricsPanel.isActive() && loaded != null && loaded.endsWith(lyrics);
                }
            });
            return player;
        }

        static void at(final int line, final int word)
        {
            Phone.waitFor("line " + line + " word " + word, 1500, new Phone.Condition() {
                public boolean met()
                {
                    return ((Integer) field(Config.lyricsPanel, "currentLine")).intValue() == line
                            && (word < 0 || ((Integer) field(Config.lyricsPanel, "currentWord")).intValue() == word);
                }
            });
        }
    }

    @Test
    public void discardsALyricsFileThatDoesNotParse() throws Exception
    {
        run(Discard.class);
    }

    public static class Discard implements Runnable
    {
        public void run()
        {
            assertTrue(file("music/BadLyric.lrc").exists());
            play("music/BadLyric.mp3");
            Phone.waitFor("the bad lyrics deleted", 5000, new Phone.Condition() {
                public boolean met()
                {
                    return !file("music/BadLyric.lrc").exists();
                }
            });
            assertFalse(Config.lyricsPanel.isActive());
        }
    }

    @Test
    public void decodesAndEncodesGb2312WithTheTables() throws Exception
    {
        run(Gb2312.class);
    }

    public static class Gb2312 implements Runnable
    {
        public void run()
        {
            try
            {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                ByteArrayOutputStream wide = new ByteArrayOutputStream();
                StringBuffer text = new StringBuffer();
                StringBuffer wideText = new StringBuffer();
                for (int lead = 0xA1; lead <= 0xF7; lead++)
                {
                    for (int trail = 0xA1; trail <= 0xFE && (lead < 0xAA || lead >= 0xB0); trail++)
                    {
                        byte[] pair = {(byte) lead, (byte) trail};
                        String c = new String(pair, "GB2312");
                        if (c.length() == 1 && c.charAt(0) != '\uFFFD')
                        {
                            all.write(pair);
                            text.append(c);
                            if (c.charAt(0) >= 256) // CharByteTable writes Latin-1 letters as they are
                            {
                                wide.write(pair);
                                wideText.append(c);
                            }
                        }
                    }
                }
                assertEquals(7445, text.length());
                assertEquals(text.toString(), new GbkDecoder().decode(all.toByteArray()));
                assertArrayEquals(wide.toByteArray(), new CharByteTable("/gb2312.dat").encode(wideText.toString()));
            }
            catch (IOException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void decryptsAKpgBackground() throws Exception
    {
        run(Kpg.class);
    }

    public static class Kpg implements Runnable
    {
        public void run()
        {
            int mode = Config.backgroundMode;
            Config.backgroundMode = 1;
            SkinResources.currentBgImage = null;
            SkinResources.loadBackground(true);
            Config.backgroundMode = mode;
            assertEquals("13x7", SkinResources.currentBgImage.getWidth() + "x" + SkinResources.currentBgImage.getHeight());
        }
    }

    @Test
    public void errorPaths() throws Exception
    {
        run(Errors.class);
    }

    public static class Errors implements Runnable
    {
        public void run()
        {
            // no tag at all: the name comes from the file name (singer-title)
            Track t = new Track(path("clips/ArtistX-TitleY.mp3"));
            assertTrue(SongItem.loadSongInfo(t, true, false, true, false));
            assertNull(t.title);
            assertFalse(t.hasId3v1Tag);
            String[] names = SongItem.getTitleAndArtist(t, true);
            assertEquals("TitleY|ArtistX", names[0] + "|" + names[1]);

            // bad bitrate and reserved sample-rate index: not shown; the tag is still read; genre 200 is unknown
            t = new Track(path("clips/BadHeader.mp3"));
            assertTrue(SongItem.loadSongInfo(t, true, false, true, false));
            assertEquals("-1|-1|Bad Header|Unknown", t.bitrate + "|" + t.sampleRate + "|" + t.title + "|" + t.genre);
            assertTrue(t.hasId3v1Tag);

            // a stray 0xFF before the frames is no frame header: the tag is still read
            t = new Track(path("clips/Stray.mp3"));
            assertTrue(SongItem.loadSongInfo(t, true, false, true, false));
            assertEquals("Stray", t.title);

            // lines without a time tag or with another tag are skipped; hundredths of a second are counted
            assertTrue(LrcParser.parseLrc("[ti:T]\n[00:01.00]One\njunk line\n[xx:yy]bad tag\n[00:03.50]Two\n[00:05.25][00:07.00]Three\n".getBytes()));
            assertEquals("One|Two|Three|Three", LrcParser.lines[0] + "|" + LrcParser.lines[1] + "|" + LrcParser.lines[2] + "|" + LrcParser.lines[3]);
            assertEquals("1000|3500|5250|7000", LrcParser.times[0] + "|" + LrcParser.times[1] + "|" + LrcParser.times[2] + "|" + LrcParser.times[3]);

            // plain text with a colon and no ']' after it: parsed to no lines (it used to restart the scan forever)
            Thread parse = new Thread() {
                public void run()
                {
                    LrcParser.parseLrc("Lyrics: plain text".getBytes());
                }
            };
            parse.setDaemon(true);
            parse.start();
            Phone.sleep(2000);
            assertFalse(parse.isAlive());
            assertEquals(0, LrcParser.lines.length);
        }
    }

    // ---- inside the phone

    static Track song(String path)
    {
        java.util.Vector songs = KuGouPlayer.canvas.player.songs;
        for (int i = 0; i < songs.size(); i++)
        {
            Track t = (Track) songs.elementAt(i);
            if (t.path.endsWith(path))
            {
                return t;
            }
        }
        throw new AssertionError(path + " not in the library");
    }

    /** Plays a song as the list of all songs plays its item. */
    static MusicPlayer play(String path)
    {
        MusicPlayer player = KuGouPlayer.canvas.player;
        player.setCurrentList(null, 0);
        player.playIndex(player.currentList.indexOf(song(path)));
        return player;
    }

    /** A card path in the program's form (as the library holds them). */
    static String path(String path)
    {
        String any = song("music/Singer-Song.mp3").path;
        return any.substring(0, any.indexOf("music/")) + path;
    }

    static File file(String path)
    {
        return new File(System.getProperty("user.home"), ".microemulator/filesystem/c/" + path);
    }

    static byte[] read(File f)
    {
        try
        {
            return java.nio.file.Files.readAllBytes(f.toPath());
        }
        catch (IOException e)
        {
            throw new AssertionError(e);
        }
    }

    static Object field(Object o, String name)
    {
        try
        {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    // ---- test data, made on the JUnit side

    static void put(String path, byte[] data) throws IOException
    {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    static byte[] cat(byte[] a, byte[] b)
    {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    static byte[] cat(byte[] a, byte[] b, byte[] c)
    {
        return cat(cat(a, b), c);
    }

    static byte[] frames(int n, int[] header)
    {
        byte[] b = new byte[n * 36];
        for (int i = 0; i < b.length; i += 36)
        {
            for (int k = 0; k < 4; k++)
            {
                b[i + k] = (byte) header[k];
            }
        }
        return b;
    }

    /** An ID3v2.3 tag of 30 bytes after its header, with a title frame. */
    static byte[] id3v2() throws IOException
    {
        byte[] b = new byte[40];
        byte[] head = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 30, 'T', 'I', 'T', '2', 0, 0, 0, 12, 0, 0, 0};
        System.arraycopy(head, 0, b, 0, head.length);
        System.arraycopy("ID3v2 Title".getBytes("ISO-8859-1"), 0, b, head.length, 11);
        return b;
    }

    /** A first frame (4-byte header, then flags as given) with a VBRI header 32 bytes after its header. */
    static byte[] vbri(int flags, int frames, int bytes)
    {
        byte[] b = new byte[54];
        int[] head = {0xFF, 0xF3, 0x18, flags, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 'V', 'B', 'R', 'I'};
        for (int i = 0; i < head.length; i++)
        {
            b[i] = (byte) head[i];
        }
        le(b, 46, Integer.reverseBytes(bytes), 4); // big-endian
        le(b, 50, Integer.reverseBytes(frames), 4);
        return b;
    }

    static byte[] tag(String title, String artist, String album, String year, int genre) throws IOException
    {
        byte[] b = new byte[128];
        String[] fields = {"TAG", title, artist, album, year};
        int[] at = {0, 3, 33, 63, 93};
        for (int i = 0; i < fields.length; i++)
        {
            byte[] v = fields[i].getBytes("ISO-8859-1");
            System.arraycopy(v, 0, b, at[i], v.length);
        }
        b[127] = (byte) genre;
        return b;
    }

    static Object hidden(String className, String name) throws Exception
    {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** "krc1" and the zlib stream, XORed with the reader's own mask. */
    static byte[] krc(String text) throws Exception
    {
        Deflater d = new Deflater();
        d.setInput(text.getBytes("UTF-8"));
        d.finish();
        byte[] buf = new byte[4096];
        int n = d.deflate(buf);
        char[] mask = (char[]) hidden("KrcReader", "KRC_MASK");
        byte[] b = new byte[4 + n];
        System.arraycopy("krc1".getBytes("ISO-8859-1"), 0, b, 0, 4);
        for (int i = 0; i < n; i++)
        {
            b[4 + i] = (byte) (buf[i] ^ mask[i & 15]);
        }
        return b;
    }

    /** A 13x7 PNG packed as FileDecoder unpacks it (blocks of 32 reversed and XORed with its own key). */
    static byte[] kpg() throws Exception
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(13, 7, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] plain = png.toByteArray();
        byte[] key = (byte[]) hidden("FileDecoder", "xorKey");
        int[][] keyParts = {{0, 16}, {16, 24}, {40, 32}, {72, 16}, {88, 24}, {112, 32}};
        int offset = keyParts[plain.length % 6][0];
        int magicLen = keyParts[plain.length % 6][1];
        byte[] b = new byte[28 + plain.length];
        System.arraycopy("KGPICTUR0001".getBytes("ISO-8859-1"), 0, b, 0, 12);
        le(b, 12, plain.length, 4);
        for (int pos = 0; pos < plain.length; pos += 32)
        {
            int n = Math.min(32, plain.length - pos);
            for (int i = 0; i < n; i++)
            {
                int out = n - 1 - i;
                b[28 + pos + i] = (byte) (plain[pos + out] ^ key[out % magicLen + offset]);
            }
        }
        return b;
    }

    /**
     * An ASF header (content description, audio stream properties, extended content, file properties: 64 s played,
     * 3 s of it preroll) in a 90 KB file.
     */
    static byte[] asf(String titleText) throws IOException
    {
        byte[] b = new byte[92000];
        String header = "3026B2758E66CF11A6D900AA0062CE6C", content = "3326B2758E66CF11A6D900AA0062CE6C";
        String stream = "9107DCB7B7A9CF118EE600C00C205365", extended = "40A4D0D207E3D21197F000A0C95EA850";
        guid(b, 0, header);
        le(b, 24, 4, 4);
        int pos = 30;
        byte[] title = (titleText + "\0").getBytes("UTF-16LE");
        byte[] author = "WMA Artist\0".getBytes("UTF-16LE");
        guid(b, pos, content);
        le(b, pos + 16, 24 + 10 + title.length + author.length, 8);
        le(b, pos + 24, title.length, 2);
        le(b, pos + 26, author.length, 2);
        System.arraycopy(title, 0, b, pos + 34, title.length);
        System.arraycopy(author, 0, b, pos + 34 + title.length, author.length);
        pos += 24 + 10 + title.length + author.length;
        guid(b, pos, stream);
        le(b, pos + 16, 24 + 54 + 18, 8);
        le(b, pos + 24 + 54, 0x161, 2);
        le(b, pos + 24 + 56, 2, 2);
        le(b, pos + 24 + 58, 44100, 4);
        le(b, pos + 24 + 62, 16000, 4);
        pos += 24 + 54 + 18;
        byte[] name = "WM/AlbumTitle\0".getBytes("UTF-16LE");
        byte[] value = "WMA Album\0".getBytes("UTF-16LE");
        guid(b, pos, extended);
        le(b, pos + 16, 24 + 2 + 2 + name.length + 4 + value.length, 8);
        le(b, pos + 24, 1, 2);
        le(b, pos + 26, name.length, 2);
        System.arraycopy(name, 0, b, pos + 28, name.length);
        le(b, pos + 28 + name.length + 2, value.length, 2);
        System.arraycopy(value, 0, b, pos + 28 + name.length + 4, value.length);
        pos += 24 + 2 + 2 + name.length + 4 + value.length;
        guid(b, pos, "A1DCAB8C47A9CF118EE400C00C205365");
        le(b, pos + 16, 104, 8);
        le(b, pos + 64, 640000000L, 8);
        le(b, pos + 80, 3000, 8);
        pos += 104;
        le(b, 16, pos, 8);
        return b;
    }

    static void guid(byte[] b, int at, String guid)
    {
        for (int i = 0; i < 16; i++)
        {
            b[at + i] = (byte) Integer.parseInt(guid.substring(2 * i, 2 * i + 2), 16);
        }
    }

    static void le(byte[] b, int at, long v, int n)
    {
        for (int i = 0; i < n; i++)
        {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }
}
