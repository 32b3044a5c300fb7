import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The screens as the user drives them with the keys (176x220, the "mid" skin): page switching, the popup menu,
 * dialogs, settings (colour theme, backlight, lyric type, equalizer), the help screen's SMS recommendation;
 * then the skin, language files and colour shift they rest on. Each test starts and ends on the home screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest extends InPhone
{
    @BeforeClass
    public static void phone() throws Exception
    {
        newCard();
        wav("music/one.wav", 61000);
        // Sent messages are written to this file, which test e reads back.
        System.setProperty("kugou.outbox", new File(card, "outbox.txt").getPath());
        start("ActivatedKuGouPlayer");
        run(Home.class);
    }

    public static class Home implements Runnable
    {
        public void run()
        {
            Phone.library();
            // Every test starts from the home screen.
            KuGouPlayer.canvas.setScreen(2);
            Phone.sleep(300);
        }
    }

    @Test
    public void a_leftAndRightCycleTheScreens() throws Exception
    {
        // Set outside run so that the host's own System.err is swapped (see watchPaint).
        watchPaint();
        run(Cycle.class);
        checkPaint();
    }

    public static class Cycle implements Runnable
    {
        public void run()
        {
            // Right goes 2, 3, 4, 6 and back to 2; left goes the reverse. Screen 5 is not in the
            // cycle.
            int[] right = {3, 4, 6, 2};
            for (int i = 0; i < right.length; i++)
            {
                slide(-4, right[i]);
                if (right[i] == 4)
                {
                    // 列表里进出"全部歌曲"也滑动
                    MusicBrowser list = (MusicBrowser) get(KuGouPlayer.canvas, "listScreen");
                    // Fire opens a list entry and back (-7) leaves it; both slide.
                    show(list, -5);
                    show(list, -7);
                }
            }
            int[] left = {6, 4, 3, 2};
            for (int i = 0; i < left.length; i++)
            {
                slide(-3, left[i]);
            }
        }
    }

    @Test
    public void b_popupMenuSwitchesToSettings() throws Exception
    {
        run(MenuToSettings.class);
    }

    public static class MenuToSettings implements Runnable
    {
        public void run()
        {
            // The left soft key opens the popup on item 31; up twice reaches 10.
            Phone.press(-6);
            assertTrue(Config.mainMenu.active);
            assertEquals(31, item().index);
            Phone.press(-1);
            Phone.press(-1);
            assertEquals(10, item().index);
            Phone.press(-5);
            // The settings entry is found by its text, so the loop does not depend on the menu's
            // order.
            while (!"设置".equals(Config.menuTexts[item().index]))
            {
                Phone.press(-2);
            }
            Phone.press(-5);
            waitScreen(7);
            // Choosing a page closes the popup.
            assertFalse(Config.mainMenu.active);
            Phone.press(-7);
            waitScreen(2);
        }
    }

    @Test
    public void c_exitDialogBackKeepsRunningAndOkClosesANote() throws Exception
    {
        run(ExitDialog.class);
    }

    public static class ExitDialog implements Runnable
    {
        public void run()
        {
            // Back on the home screen asks whether to exit; back again dismisses it and the
            // program keeps running.
            Phone.press(-7);
            Dialog d = (Dialog) ((Vector) get(Config.dialogQueue, "dialogs")).elementAt(0);
            assertEquals(Config.basicTexts[35], d.title);
            assertEquals("确定要退出酷狗音乐吗？", d.toString());
            Phone.press(-7);
            assertFalse(Config.dialogQueue.hasItems());
            assertTrue(Config.running);
            // Dialog 19 from the table; fire closes it and the home screen stays.
            Config.dialogQueue.addFromTable(19);
            Phone.press(-5);
            assertFalse(Config.dialogQueue.hasItems());
            assertEquals(2, Phone.screen());
        }
    }

    @Test
    public void d_settingsThemeBacklightLyricTypeAndEqualizer() throws Exception
    {
        run(Settings.class);
    }

    public static class Settings implements Runnable
    {
        public void run()
        {
            KuGouPlayer.canvas.setScreen(7);
            Object settings = get(KuGouPlayer.canvas, "settingsScreen");
            // 均衡器: 预设 3 (Disco) 送到设备的各频段
            Phone.press(-2);
            Phone.press(-2);
            Phone.press(-2);
            Phone.press(-5);
            choose(settings, 3);
            // The levels field is read from the static GlobalManager.EQUALIZER.
            int[] levels = (int[]) get(get(null, javax.microedition.amms.GlobalManager.class, "EQUALIZER"), "levels");
            int[] disco = {20, 70, 60, 80, 30};
            for (int i = 0; i < 5; i++)
            {
                // Each band is a percent scaled to -1200..1200: Disco's 20 gives 20 * 2400 / 100 -
                // 1200 = -720.
                assertEquals(disco[i] * 2400 / 100 - 1200, levels[i]);
            }
            Phone.press(-7);
            // 背景页: 灰色配色把皮肤的状态栏变成灰色
            Phone.press(-2);
            Phone.press(-5);
            // Grey means equal red, green and blue in the status bar buffer, checked on its first
            // pixel.
            int before = SkinResources.statusBarBg.data[0];
            choose(settings, 1);
            // The theme is not applied within the key press, so it is waited for.
            Phone.waitFor("the grey theme", 3000, new Phone.Condition() {
                public boolean met()
                {
                    return Config.appliedColorIndex == 1;
                }
            });
            int after = SkinResources.statusBarBg.data[0];
            assertTrue(before != after);
            assertEquals(after >> 16 & 0xff, after & 0xff);
            assertEquals(after >> 8 & 0xff, after & 0xff);
            assertEquals(1, Config.colorIndex);
            // 背光: 系统背光关灯, 常亮由主循环点亮
            Phone.press(-2);
            choose(settings, 2);
            assertEquals(2, Config.backlightMode);
            // Option 2 switches the system backlight off at once.
            assertEquals(0, ((Integer) get(null, com.nokia.mid.ui.DeviceControl.class, "lightLevel")).intValue());
            choose(settings, 1);
            // Option 1 is lit by the main loop, so the level of 80 is polled for.
            Phone.waitFor("the backlight", 2000, new Phone.Condition() {
                public boolean met()
                {
                    return ((Integer) get(null, com.nokia.mid.ui.DeviceControl.class, "lightLevel")).intValue() == 80;
                }
            });
            // 歌词类型: LRC
            Phone.press(-2);
            Phone.press(-2);
            choose(settings, 2);
            // Option 2 of the lyric row is lyricsSource 1.
            assertEquals(1, Config.lyricsSource);
            Phone.press(-7);
            Phone.press(-7);
            waitScreen(2);
            // 主页的状态栏画出来也是灰色
            Config.backgroundDirty = true;
            paint();
            int bar = pixel(Config.screenWidth - 1, 0);
            // The status bar buffer is screen-wide (see Skin), so index width - 1 of its first row
            // is the top-right pixel.
            assertEquals(SkinResources.statusBarBg.data[Config.screenWidth - 1] & 0xffffff, bar & 0xffffff);
            assertEquals(bar >> 16 & 0xff, bar & 0xff);
        }
    }

    @Test
    public void e_helpRecommendsByShortMessageAndRefusesAnEmptyNumber() throws Exception
    {
        run(Recommend.class);
        String out = new String(read(new File(card, "outbox.txt")), "UTF-8");
        // The empty number failed, so the outbox ends with the one message that was sent.
        assertEquals(out, "To: sms://13800138000\n快来听歌\n\n", out.substring(out.indexOf("To:")));
    }

    /** As the window gives it: the soft keys pick the commands, the keypad types the number. */
    public static class Recommend implements Runnable
    {
        public void run()
        {
            KuGouPlayer.canvas.setScreen(4);
            Phone.press(-6);
            FontRenderer.handleAction(23, KuGouPlayer.canvas.player); // 切换到 → 帮助
            waitScreen(8);
            assertFalse(Config.mainMenu.active);
            Phone.press(-2);
            // The empty number must be refused with the failure alert.
            String[] numbers = {"13800138000", ""};
            String[] results = {"发送成功!", "发送失败!"};
            for (int n = 0; n < 2; n++)
            {
                Phone.press(-5);
                Phone.press(-5);
                ((TextBox) Phone.shown(TextBox.class)).setString("快来听歌");
                Keypad.press("SOFT2"); // 继续
                Phone.shown(Form.class);
                // One key per digit, as the keypad types.
                for (int i = 0; i < numbers[n].length(); i++)
                {
                    Keypad.press(numbers[n].substring(i, i + 1));
                }
                Keypad.press("SOFT2"); // 发送
                Alert alert = (Alert) Phone.shown(Alert.class);
                assertEquals(results[n], alert.getString());
                Keypad.press("SOFT2"); // 确定
                Phone.shown(MainCanvas.class);
            }
            Phone.press(-7);
            Phone.press(-7);
            waitScreen(4);
            KuGouPlayer.canvas.setScreen(2);
        }
    }

    @Test
    public void f_midSkinFitsTheScreen() throws Exception
    {
        run(Skin.class);
    }

    /** Both skins: the loaded buffers and layout lie on the screen they were made for. */
    public static class Skin implements Runnable
    {
        public void run()
        {
            int w = Config.screenWidth;
            int h = Config.screenHeight;
            // The skin follows the screen: max from 240x320 up, mid below.
            assertEquals(w >= 240 && h >= 320 ? "max" : "mid", Config.skinName);
            assertEquals(w, SkinResources.statusBarBg.width);
            // The bottom bar's y plus its height must reach the screen's bottom edge exactly.
            assertEquals(h, SkinResources.bottomBarBgData[1] + SkinResources.bottomBarBg.height);
            assertTrue(SkinResources.messageBoxData[3] + SkinResources.infoBg.width <= w);
            assertTrue(SkinResources.messageBoxData[4] + SkinResources.infoBg.height <= h);
            assertTrue(SkinResources.listItemData[5] + SkinResources.listItemData[7] <= w);
            assertTrue(SkinResources.listItemData[6] + SkinResources.listItemData[8] <= h);
            assertTrue(SkinResources.volumeLayout[0] > 0);
            for (int i = 0; i < 10; i++)
            {
                assertNotNull(SkinResources.softkeyImages[i]);
            }
            // kugou.skn: 6 位以上的值是十六进制, 短的是十进制
            String skn = new String(resource("/" + Config.skinName + "/kugou.skn"));
            String[] tokens = values(skn, "popmenu");
            for (int i = 0; i < tokens.length; i++)
            {
                // For example ffffff reads as 16777215, while 12 stays 12.
                int v = tokens[i].length() >= 6 ? Integer.parseInt(tokens[i], 16) : Integer.parseInt(tokens[i]);
                assertEquals(v, SkinResources.popMenuData[i]);
            }
            // Leaves on the home screen, as each test must.
            slide(-4, 3);
            slide(-3, 2);
        }
    }

    @Test
    public void g_languageFilesHoldWhatTheirReadersIndex() throws Exception
    {
        run(Languages.class);
    }

    public static class Languages implements Runnable
    {
        public void run()
        {
            assertTrue(Config.basicTexts.length >= 66);
            assertTrue(Config.dialogTexts.length >= 21);
            assertTrue(Config.menuTexts.length >= 83);
            assertTrue(Config.tipTexts.length >= 24);
            assertTrue(SplashScreen.logoLines.length >= 5);
            // 这些对话框只在标题是这几个之一时响应按键
            int[] keyed = {7, 8, 11, 12, 14, 17, 18};
            for (int i = 0; i < keyed.length; i++)
            {
                String title = Config.dialogTexts[keyed[i]][0];
                assertTrue(title, title.equals(Config.basicTexts[35]) || title.equals(Config.basicTexts[54])
                        || title.equals(Config.basicTexts[15]) || title.equals("关于"));
                assertTrue(Config.dialogTexts[keyed[i]].length >= 3);
            }
            for (int i = 0; i < Config.dialogTexts.length; i++)
            {
                assertTrue(Config.dialogTexts[i].length >= 2);
            }
            // 菜单文字与 FontRenderer 执行的命令相符
            assertEquals("帮助", Config.menuTexts[23]);
            assertEquals("设置", Config.menuTexts[58]);
            assertEquals("退出", Config.menuTexts[56]);
            assertTrue(Config.menuTexts[62].startsWith("音量+"));
        }
    }

    @Test
    public void i_volumeUpCommandStopsAtFullVolume() throws Exception
    {
        run(VolumeUp.class);
    }

    public static class VolumeUp implements Runnable
    {
        public void run()
        {
            Config.volumeLevel = 95;
            // From 95 the up command stops at 100; the down command then takes 10 off.
            FontRenderer.handleAction(62, KuGouPlayer.canvas.player);
            assertEquals(100, Config.volumeLevel);
            FontRenderer.handleAction(63, KuGouPlayer.canvas.player);
            assertEquals(90, Config.volumeLevel);
        }
    }

    @Test
    public void h_shiftHueTurnsHueKeepsAlphaAndGreysWithoutSaturation()
    {
        int[] px = {0xffff0000, 0x80ff0000, 0xff1e5a96};
        // Turning red by 120 degrees gives green, and the 0x80 alpha of the second pixel is kept.
        // px is changed in place; the calls below use the returned array.
        ColorTheme.shiftHue(px, 120.0f, 1.0f, 0.0f);
        assertEquals(0xff00ff00, px[0]);
        assertEquals(0x8000ff00, px[1]);
        // Saturation 0 leaves red and blue equal, a grey.
        int[] grey = ColorTheme.shiftHue(new int[] {0xff1e5a96}, 0.0f, 0.0f, 0.0f);
        assertEquals(grey[0] & 0xff, grey[0] >> 16 & 0xff);
        // A full 360-degree turn gives back the colour unchanged.
        int[] same = ColorTheme.shiftHue(new int[] {0xff1e5a96}, 360.0f, 1.0f, 0.0f);
        assertEquals(0xff1e5a96, same[0]);
    }

    @Test
    public void j_scrollKeysScrollTheDialogShownFirst() throws Exception
    {
        run(DialogScroll.class);
    }

    public static class DialogScroll implements Runnable
    {
        public void run()
        {
            String text = "";
            // Thirty repeats make the text longer than the box, so it can scroll.
            for (int i = 0; i < 30; i++)
            {
                text += "很长的说明文字 ";
            }
            final Dialog shown = new Dialog("关于", text, null, null, SkinResources.messageBoxData[0]);
            Dialog queued = new Dialog("关于", text, null, null, SkinResources.messageBoxData[0]);
            Config.dialogQueue.add(shown);
            Config.dialogQueue.add(queued);
            // lines is set on the first paint; scrolling before it would have nothing to move.
            Phone.waitFor("the dialog painted", 3000, new Phone.Condition() {
                public boolean met()
                {
                    return get(shown, "lines") != null;
                }
            });
            Phone.press(-2);
            assertEquals(1, ((Integer) get(shown, "firstLine")).intValue());
            assertEquals(0, ((Integer) get(queued, "firstLine")).intValue());
            // Both are removed so later tests start with no dialog.
            Config.dialogQueue.removeHead();
            Config.dialogQueue.removeHead();
        }
    }

    // ---- helpers (inside the phone) ----

    /** Presses left or right; the host paints the slide to the screen it reaches. */
    static void slide(int key, final int to)
    {
        Phone.press(key);
        Phone.waitFor("screen " + to, 3000, new Phone.Condition() {
            public boolean met()
            {
                // Both the screen number and the end of the slide are waited for.
                return Phone.screen() == to && !((Boolean) get(KuGouPlayer.canvas, "sliding")).booleanValue();
            }
        });
        Phone.sleep(200);
    }

    /** Presses a key that slides the list's page, to the slide's end. */
    static void show(final MusicBrowser list, int key)
    {
        Phone.press(key);
        Phone.waitFor("the list", 3000, new Phone.Condition() {
            public boolean met()
            {
                return !list.scrolling;
            }
        });
        Phone.sleep(200);
    }

    static PrintStream hostErr;
    static ByteArrayOutputStream painted;

    /**
     * Records what the host prints while it paints (its display prints the exceptions that paint throws); outside the
     * phone, where System.err is the host's own and not the MIDlet's redirector.
     */
    static void watchPaint()
    {
        hostErr = System.err;
        painted = new ByteArrayOutputStream();
        System.setErr(new PrintStream(painted, true));
    }

    static void checkPaint()
    {
        // Restored before the assertion so that its failure, and all later output, go to the host
        // again.
        System.setErr(hostErr);
        String printed = painted.toString();
        // Any printed exception trace that passes through MainCanvas.paint fails the test.
        assertTrue(printed, printed.indexOf("MainCanvas.paint") < 0);
    }

    static Image shown;

    /**
     * The display's paint (on the display's own event thread, as the host paints) into a new screen-sized image,
     * a new Graphics each time as a device may hand it.
     */
    static void paint()
    {
        final Throwable[] failed = new Throwable[1];
        final boolean[] done = new boolean[1];
        // Runs on the display's event thread; the result and any throwable come back through the
        // arrays and are rethrown here.
        KuGouPlayer.display.callSerially(new Runnable() {
            public void run()
            {
                try
                {
                    // A fresh image and Graphics on every call.
                    shown = Image.createImage(Config.screenWidth, Config.screenHeight);
                    KuGouPlayer.canvas.paint(shown.getGraphics());
                }
                catch (Throwable t)
                {
                    failed[0] = t;
                }
                done[0] = true;
            }
        });
        Phone.waitFor("a paint", 2000, new Phone.Condition() {
            public boolean met()
            {
                return done[0];
            }
        });
        if (failed[0] != null)
        {
            throw new AssertionError(failed[0]);
        }
    }

    static int pixel(int x, int y)
    {
        int[] argb = new int[1];
        shown.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0];
    }

    static void waitScreen(final int n)
    {
        Phone.waitFor("screen " + n, 3000, new Phone.Condition() {
            public boolean met()
            {
                return Phone.screen() == n;
            }
        });
        Phone.sleep(200);
    }

    static ItemHolder item()
    {
        // The pause lets the menu take the last key before its item is read.
        Phone.sleep(100);
        return Config.mainMenu.getCurrentItem();
    }

    /** Opens the selected settings row's option list (fire) and picks option n. */
    static void choose(Object settings, int n)
    {
        Phone.press(-5);
        ListPanel popup = (ListPanel) get(settings, "infoPopup");
        assertTrue(((Boolean) get(settings, "popupVisible")).booleanValue());
        // Down (-2) raises selected and up (-1) lowers it until option n is highlighted.
        while (popup.selected != n)
        {
            Phone.press(popup.selected < n ? -2 : -1);
        }
        Phone.press(-5);
        Phone.sleep(200);
    }

    static Object get(Object o, String name)
    {
        // Looks the field up in o's own class; the three-argument form takes another class, or a
        // null o for a static field.
        return get(o, o.getClass(), name);
    }

    static Object get(Object o, Class c, String name)
    {
        try
        {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    static byte[] resource(String name)
    {
        try
        {
            return read(ScreensTest.class.getResourceAsStream(name));
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    static byte[] read(File f) throws Exception
    {
        return read(new FileInputStream(f));
    }

    static byte[] read(InputStream in) throws Exception
    {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Stops when read returns -1 at the end of the stream.
        for (int n; (n = in.read(b)) > 0;)
        {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The comma-separated values of a kugou.skn tag: "<key v1,v2,...>". */
    static String[] values(String skn, String key)
    {
        // Skips "<", the key and the space: in "<popmenu 1,2>" the values are 1 and 2.
        int at = skn.indexOf("<" + key + " ") + key.length() + 2;
        return skn.substring(at, skn.indexOf('>', at)).split(",");
    }
}
