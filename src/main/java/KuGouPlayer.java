import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Main MIDlet entry point - handles application lifecycle
public class KuGouPlayer extends MIDlet
{
    /**
     * Static handles give the rest of the app the single MIDlet, its display and the canvas.
     */
    public static KuGouPlayer instance;
    public static Display display;
    public static MainCanvas canvas = null;
    public static boolean wasPlaying = false;

    // Default constructor
    public KuGouPlayer()
    {
        // Store reference to self
        KuGouPlayer.instance = this;

        // Get display for this MIDlet
        KuGouPlayer.display = Display.getDisplay(this);

        // Detect device capabilities and features
        Config.fileApiSupported = AppUtils.isFileApiSupported();
        // Capability flags and platform settings all go into Config before MainCanvas is built at
        // the end of the constructor; keep that order if the canvas reads them.
        Config.equalizerSupported = AppUtils.isEqualizerSupported();
        Config.gb2312Supported = AppUtils.isEncodingSupported("GB2312");
        Config.chineseNamesSupported = AppUtils.acceptsChineseNames();

        // Read OEM identifier from JAD
        String oemId = null;
        try
        {
            oemId = getAppProperty("oem");
        }
        catch (Exception e)
        {}
        // A missing "oem" attribute falls back to "wappush".
        if (oemId == null)
        {
            oemId = "wappush";
        }
        WebService.oem = oemId.trim();

        // Read platform extra info from system property
        String platformProp = null;
        try
        {
            platformProp = System.getProperty("microedition.platform");
        }
        catch (Exception e)
        {}
        if (platformProp == null)
        {
            WebService.model = "";
        }
        else
        {
            // Extract model info before version number
            WebService.model = platformProp.trim().toLowerCase();
            int slashIdx = WebService.model.indexOf('/');
            if (slashIdx != -1)
            {
                WebService.model = WebService.model.substring(0, slashIdx);
            }
            WebService.model = UrlCodec.encode(WebService.model, "UTF-8");
        }

        // Configure platform-specific settings
        if (platformProp != null)
        {
            platformProp = platformProp.toLowerCase();
            // Matching is on the lowercased property. Models accepted by containsKnownModel get
            // SE_JP5 with no pause before seeking; all others with this prefix get SE_JP6.
            if (platformProp.startsWith("sonyericsson"))
            {
                // Sony Ericsson platform setup
                if (AppUtils.containsKnownModel(platformProp))
                {
                    WebService.platform = "SE_JP5";
                    Config.pauseToSeek = false;
                }
                else
                {
                    WebService.platform = "SE_JP6";
                    Config.pauseToSeek = true;
                }
                Config.platformType = 1;
                Config.frameRate = 15;
                Config.holdTicks = 5;
                Config.slideSteps = 4;
            }
            else if (platformProp.startsWith("nokia"))
            {
                // Nokia S40/S60 setup
                WebService.platform = "S40MAX";
                // "s60" anywhere in the string selects type 3; otherwise type 2.
                if (platformProp.indexOf("s60") != -1)
                {
                    Config.platformType = 3;
                }
                else
                {
                    Config.platformType = 2;
                }
                Config.frameRate = 8;
                Config.holdTicks = 2;
                Config.slideSteps = 4;
                Config.pauseToSeek = true;
            }
            else
            {
                // Default J2ME platform setup
                WebService.platform = "J2ME";
                Config.platformType = 4;
                Config.pauseToSeek = true;
                Config.frameRate = 8;
                Config.holdTicks = 2;
                Config.slideSteps = 4;
            }
        }
        else
        {
            // A missing platform property gets the same settings as an unrecognised one.
            WebService.platform = "J2ME";
            Config.platformType = 4;
            Config.frameRate = 8;
            Config.holdTicks = 2;
            Config.slideSteps = 4;
            Config.pauseToSeek = true;
        }

        // Create main canvas
        canvas = new MainCanvas();
    }

    // SDK: Called when application is destroyed
    protected void destroyApp(boolean unconditional)
    {
        // Cleanup resources
        if (canvas != null)
        {
            Config.wallpaperDownloader.reset();
            Config.singerImageLoader.stop();
            Config.lyricsPanel.release();
            canvas.player.stopPlayer();
        }

        // Notify system that destruction is complete
        notifyDestroyed();
    }

    // SDK: Called when application is paused
    protected void pauseApp()
    {
        // Save playback state
        wasPlaying = canvas.player.playing;
        canvas.player.pause();
    }

    // SDK: Called when application starts or resumes
    protected void startApp()
    {
        // Resume playback if was playing before pause
        if (wasPlaying)
            canvas.player.play();

        // Mark as resumed state
        Config.repaintAll = true;
        Config.backgroundDirty = true;

        // Set current screen to main canvas
        display.setCurrent(canvas);
    }

    // Exit the MIDlet
    public final void quit()
    {
        // Goes through destroyApp so cleanup runs before notifyDestroyed.
        destroyApp(true);
    }
}
