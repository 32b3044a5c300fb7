/**
 * Helpers for test steps that run inside the phone (see InPhone): wait, press keys, reach the home screen.
 */
final class Phone
{
    /**
     * A check that waitFor polls; it runs on the waiting thread.
     */
    interface Condition
    {
        boolean met();
    }

    /**
     * Polls c every 20 ms and fails with "timed out waiting for" plus what once millis have
     * passed. c is checked before the deadline, so it gets one last try after the time is up.
     */
    static void waitFor(String what, int millis, Condition c)
    {
        long end = System.currentTimeMillis() + millis;
        while (!c.met())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(int millis)
    {
        try
        {
            // An interrupt only ends the pause early; it is neither rethrown nor reported.
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
        }
    }

    /** A key press as the device gives it: pressed, then released. */
    static void press(int key)
    {
        KuGouPlayer.canvas.keyPressed(key);
        sleep(80);
        KuGouPlayer.canvas.keyReleased(key);
        sleep(80);
    }

    /** Waits for the display to show a screen of this type and gives it. */
    static javax.microedition.lcdui.Displayable shown(final Class type)
    {
        waitFor(type.getName(), 5000, new Condition() {
            public boolean met()
            {
                return type.isInstance(KuGouPlayer.display.getCurrent());
            }
        });
        return KuGouPlayer.display.getCurrent();
    }

    /** The screen MainCanvas shows (1 splash, 2 home, 3 player, 4 list, 5 online, 6 rings, 7 settings, 8 help). */
    static int screen()
    {
        try
        {
            // Read by reflection, so renaming the field in MainCanvas makes every caller fail with
            // an AssertionError.
            java.lang.reflect.Field f = MainCanvas.class.getDeclaredField("screen");
            f.setAccessible(true);
            return f.getInt(KuGouPlayer.canvas);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** The dialog ActionQueue shows (its head), or null. */
    static Dialog dialog()
    {
        try
        {
            java.lang.reflect.Field f = ActionQueue.class.getDeclaredField("dialogs");
            f.setAccessible(true);
            java.util.Vector items = (java.util.Vector) f.get(Config.dialogQueue);
            // Element 0 is the dialog being shown; an empty queue gives null.
            return items.isEmpty() ? null : (Dialog) items.elementAt(0);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** Goes right from the player screen to the song list (screen 4) and lets its slide settle. */
    static void toList()
    {
        // -4 is the right key as the canvas receives it.
        press(-4);
        waitFor("the song list", 3000, new Condition() {
            public boolean met()
            {
                return screen() == 4;
            }
        });
        // The 500 ms lets the page's slide finish before the next key.
        sleep(500);
    }

    /** Waits for the splash to load the library (scanning the card the first time) and closes the scan report. */
    static MusicPlayer library()
    {
        waitFor("the program", 10000, new Condition() {
            public boolean met()
            {
                // The canvas and its player appear only some time after start, so both are waited
                // for before the library.
                return KuGouPlayer.canvas != null && KuGouPlayer.canvas.player != null;
            }
        });
        // 20 s allows for the first run, when the splash scans the card.
        waitFor("the library", 20000, new Condition() {
            public boolean met()
            {
                return screen() != 1 && (Config.progressState == 0 || Config.progressState == 1 && Config.scanFinished);
            }
        });
        if (Config.progressState == 1)
        {
            // State 1 leaves the scan report up; the left soft key (-6) closes it.
            press(-6);
        }
        return KuGouPlayer.canvas.player;
    }
}
