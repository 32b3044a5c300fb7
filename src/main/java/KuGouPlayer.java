import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Main MIDlet entry point - handles application lifecycle
public class KuGouPlayer extends MIDlet
{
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
        Config.vibrateEnabled = AppUtils.isFileApiSupported();
        Config.backlightEnabled = AppUtils.isEqualizerSupported();
        Config.repeatEnabled = AppUtils.isEncodingSupported("GB2312");
        Config.shuffleEnabled = AppUtils.canWriteToStorage();

        // Read OEM identifier from JAD
        String oemId = null;
        try
        {
            oemId = getAppProperty("oem");
        }
        catch (Exception e)
        {}
        if (oemId == null)
        {
            oemId = "wappush";
        }
        WebService.channel = oemId.trim();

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
            WebService.extraParams = "";
        }
        else
        {
            // Extract model info before version number
            WebService.extraParams = platformProp.trim().toLowerCase();
            int slashIdx = WebService.extraParams.indexOf('/');
            if (slashIdx != -1)
            {
                WebService.extraParams = WebService.extraParams.substring(0, slashIdx);
            }
            WebService.extraParams = UrlCodec.encode(WebService.extraParams, "UTF-8");
        }

        // Configure platform-specific settings
        if (platformProp != null)
        {
            platformProp = platformProp.toLowerCase();
            if (platformProp.startsWith("sonyericsson"))
            {
                // Sony Ericsson platform setup
                if (AppUtils.containsKnownModel(platformProp))
                {
                    WebService.platform = "SE_JP5";
                    Config.autoPlayEnabled = false;
                }
                else
                {
                    WebService.platform = "SE_JP6";
                    Config.autoPlayEnabled = true;
                }
                Config.fontStyle = 1;
                Config.keyStateA = 15;
                Config.keyStateB = 5;
                Config.keyStateC = 4;
            }
            else if (platformProp.startsWith("nokia"))
            {
                // Nokia S40/S60 setup
                WebService.platform = "S40MAX";
                if (platformProp.indexOf("s60") != -1)
                {
                    Config.fontStyle = 3;
                }
                else
                {
                    Config.fontStyle = 2;
                }
                Config.keyStateA = 8;
                Config.keyStateB = 2;
                Config.keyStateC = 4;
                Config.autoPlayEnabled = true;
            }
            else
            {
                // Default J2ME platform setup
                WebService.platform = "J2ME";
                Config.fontStyle = 4;
                Config.autoPlayEnabled = true;
                Config.keyStateA = 8;
                Config.keyStateB = 2;
                Config.keyStateC = 4;
            }
        }
        else
        {
            WebService.platform = "J2ME";
            Config.fontStyle = 4;
            Config.keyStateA = 8;
            Config.keyStateB = 2;
            Config.keyStateC = 4;
            Config.autoPlayEnabled = true;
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
            Config.listState.reset();
            Config.listAdapter.stop();
            Config.listModel.release();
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
        Config.cancelFlag = true;
        Config.bufferedFlag = true;

        // Set current screen to main canvas
        display.setCurrent(canvas);
    }

    // Exit the MIDlet
    public final void quit()
    {
        destroyApp(true);
    }
}
