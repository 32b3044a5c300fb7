import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Image;

// ============================================================================
//  SingerImageLoader - singer photo loader
// ============================================================================
public final class SingerImageLoader
{
    /**
     * Loads the current singer's image from local storage or starts a network lookup. lastSinger
     * together with loaded lets a repeat request for the same singer return at once.
     */
    Image image;
    String currentPath;
    NetworkFetcher fetcher;
    FileDecoder decoder;
    Random random;
    Timer timer;
    String lastSinger;
    boolean loaded;
    private SingerImageListParser listParser;
    Thread worker;

    public SingerImageLoader()
    {
        this.image = null;
        this.lastSinger = "";
        this.loaded = false;
        listParser = new SingerImageListParser();
        this.random = new Random(System.currentTimeMillis());
        this.fetcher = new NetworkFetcher();
        this.decoder = new FileDecoder();
    }

    // Reset loader state
    public final void reset(boolean reloadBackground)
    {
        this.loaded = false;
        Config.imageFound = false;
        this.lastSinger = "";
        // On platformType 2 the image is dropped before the background reloads; on others, after.
        if (Config.platformType == 2)
        {
            this.image = null;
            if (reloadBackground)
                SkinResources.loadBackground(reloadBackground);
        }
        else
        {
            if (reloadBackground)
                SkinResources.loadBackground(reloadBackground);
            this.image = null;
        }
    }

    // Load the singer image from local storage
    public final boolean loadSingerImage(Track track)
    {
        if (track == null)
        {
            return false;
        }
        new FileControl();
        // With an artist override, files are looked up under Config.rootDir. Otherwise the name
        // comes from the file name and is looked up under Config.defaultDrive.
        String singerName = track.artistOverride;
        if (singerName != null)
        {
            log("\u5df2\u5b58\u5728\u6b4c\u624b\u4fe1\u606f:" + singerName);
            // Same singer already loaded: returns true without touching the file system.
            if (this.loaded && singerName.equals(this.lastSinger))
            {
                Config.imageChecked = true;
                this.loaded = true;
                Config.imageFound = true;
                Config.backgroundDirty = true;
                return true;
            }
            this.loaded = false;
            Config.imageFound = false;
            Config.backgroundDirty = true;
            this.image = null;
            // Extensions are tried in array order and the first existing file decides the result.
            // If that file fails to read or decode, false is returned and later extensions are not
            // tried.
            int formatCount = Config.singerImageExtensions.length;
            for (int i = 0; i < formatCount; i++)
            {
                // The raw name is used only where the device accepts Chinese file names; otherwise
                // the toUnderscoreCodes form is used.
                if (Config.chineseNamesSupported)
                    this.currentPath = Config.rootDir + "KuGou/singerres/" + singerName + Config.singerImageExtensions[i];
                else
                    this.currentPath = Config.rootDir + "KuGou/singerres/" + AppUtils.toUnderscoreCodes(singerName) + Config.singerImageExtensions[i];
                if (FileControl.fileExists(this.currentPath))
                {
                    log("\u627e\u5230\u6b4c\u624b\u5934\u50cf!");
                    try
                    {
                        // Old backgrounds are dropped before reading. Every failure path below
                        // reloads one with loadBackground(true) and shows tipTexts[7].
                        clearBackgrounds();
                        // ".jpg" files are decoded directly. Any other extension is read whole,
                        // passed through decrypt, then decoded from bytes.
                        if (Config.singerImageExtensions[i].toLowerCase().equals(".jpg"))
                        {
                            java.io.InputStream is = FileControl.openFile(this.currentPath, null);
                            if (is == null)
                            {
                                SkinResources.loadBackground(true);
                                AppUtils.startTimedMessage(Config.tipTexts[7], 50);
                                return false;
                            }
                            else
                            {
                                try
                                {
                                    this.image = Image.createImage(is);
                                }
                                finally
                                {
                                    is.close();
                                }
                            }
                        }
                        else
                        {
                            int[] fileSize = new int[1];
                            java.io.InputStream is = FileControl.openFile(this.currentPath, fileSize);
                            if (is == null)
                            {
                                SkinResources.loadBackground(true);
                                AppUtils.startTimedMessage(Config.tipTexts[7], 50);
                                return false;
                            }
                            else
                            {
                                // The buffer is sized from the length openFile reports. readFully
                                // throws if the stream ends sooner, which the catch below handles.
                                byte[] fileData = new byte[fileSize[0]];
                                new DataInputStream(is).readFully(fileData);
                                is.close();
                                byte[] decoded = this.decoder.decrypt(fileData);
                                this.image = Image.createImage(decoded, 0, decoded.length);
                            }
                        }
                        this.loaded = true;
                        Config.imageFound = true;
                        Config.repaintAll = true;
                        this.lastSinger = singerName;
                        Config.backgroundDirty = true;
                        Config.imageChecked = true;
                        return true;
                    }
                    catch (Exception e)
                    {
                        SkinResources.loadBackground(true);
                        AppUtils.startTimedMessage(Config.tipTexts[7], 50);
                        return false;
                    }
                }
                log("\u6ca1\u627e\u5230\u6b4c\u624b\u5934\u50cf!");
            }
        }
        else
        {
            this.image = null;
            log("\u901a\u8fc7\u6587\u4ef6\u540d\u83b7\u53d6\u6b4c\u624b\u540d");
            singerName = AppUtils.getFileNameWithoutExtension(track.path);
            // The singer is the text before the first '-', else before U+FF0D (fullwidth
            // hyphen-minus), else before a space. For example, "Artist - Title" gives "Artist".
            // With no separator, no file lookup happens.
            int dashIndex = singerName.indexOf('-');
            if (dashIndex == -1)
                dashIndex = singerName.indexOf(65293);
            if (dashIndex == -1)
                dashIndex = singerName.indexOf(' ');
            if (dashIndex != -1)
            {
                singerName = singerName.substring(0, dashIndex).trim();
                int formatCount = Config.singerImageExtensions.length;
                for (int i = 0; i < formatCount; i++)
                {
                    if (Config.chineseNamesSupported)
                        this.currentPath = Config.defaultDrive + "KuGou/singerres/" + singerName + Config.singerImageExtensions[i];
                    else
                        this.currentPath = Config.defaultDrive + "KuGou/singerres/" + AppUtils.toUnderscoreCodes(singerName) + Config.singerImageExtensions[i];
                    if (FileControl.fileExists(this.currentPath))
                    {
                        log("\u627e\u5230\u6b4c\u624b\u5934\u50cf!");
                        try
                        {
                            clearBackgrounds();
                            // Here the array position, not the extension text, chooses the reader:
                            // index 0 is decoded directly, all others go through decrypt.
                            if (i == 0)
                            {
                                java.io.InputStream is = FileControl.openFile(this.currentPath, null);
                                if (is == null)
                                {
                                    SkinResources.loadBackground(true);
                                    AppUtils.startTimedMessage(Config.tipTexts[7], 50);
                                    return false;
                                }
                                else
                                {
                                    try
                                    {
                                        this.image = Image.createImage(is);
                                    }
                                    finally
                                    {
                                        is.close();
                                    }
                                }
                            }
                            else
                            {
                                int[] fileSize = new int[1];
                                java.io.InputStream is = FileControl.openFile(this.currentPath, fileSize);
                                if (is == null)
                                {
                                    SkinResources.loadBackground(true);
                                    AppUtils.startTimedMessage(Config.tipTexts[7], 50);
                                    return false;
                                }
                                else
                                {
                                    byte[] fileData = new byte[fileSize[0]];
                                    new DataInputStream(is).readFully(fileData);
                                    is.close();
                                    byte[] decoded = this.decoder.decrypt(fileData);
                                    this.image = Image.createImage(decoded, 0, decoded.length);
                                }
                            }
                            this.loaded = true;
                            Config.imageFound = true;
                            Config.repaintAll = true;
                            this.lastSinger = singerName;
                            Config.backgroundDirty = true;
                            Config.imageChecked = true;
                            return true;
                        }
                        catch (Exception e)
                        {
                            SkinResources.loadBackground(true);
                            AppUtils.startTimedMessage(Config.tipTexts[7], 50);
                            return false;
                        }
                        catch (OutOfMemoryError e)
                        {
                            SkinResources.loadBackground(true);
                            AppUtils.startTimedMessage(Config.tipTexts[7], 50);
                            return false;
                        }
                    }
                }
            }
        }
        // No image was found. The background reloads only when the singer changed, so repeat calls
        // for the same singer skip it. loaded stays false, so the shortcut above does not fire
        // next time.
        if (!this.lastSinger.equals(singerName))
        {
            this.lastSinger = singerName;
            SkinResources.loadBackground(true);
        }
        Config.backgroundDirty = true;
        return false;
    }

    // Start download thread
    public final void startLoad(MusicPlayer player, Track track, boolean force)
    {
        if (track == null)
            return;
        this.loaded = false;
        Config.imageFound = false;
        Config.backgroundDirty = true;
        // With auto-download off and no force, the check is marked done and found without fetching
        // anything.
        if (!Config.autoDownload && !force)
        {
            Config.imageChecked = true;
            Config.imageFound = true;
            Config.backgroundDirty = true;
            return;
        }
        // While an update is required, no lookup starts; only a message is shown.
        if (Config.updateRequired)
        {
            AppUtils.startTimedMessage("\u8bf7\u53ca\u65f6\u66f4\u65b0\u8f6f\u4ef6", 50);
            return;
        }
        this.worker = new Thread(new SingerImageTask(this, track, player, force));
        if (this.worker != null)
        {
            this.worker.setPriority(Thread.MAX_PRIORITY);
            this.worker.start();
        }
    }

    // Fetch singer info from network
    synchronized SingerImageInfo fetchSingerInfo(Track track)
    {
        SingerImageInfo result = null;
        String path = track.path;
        String fileName = AppUtils.getFileNameWithoutExtension(path);
        String id3Singer = track.displayArtist;
        String id3Title = track.displayTitle;
        int screenX = Config.screenWidth;
        int screenY = Config.screenHeight;
        Md5Encoder md5 = new Md5Encoder();
        int osCode = 0;
        if (WebService.platform.equals("SE_JP5"))
            osCode = 10;
        else if (WebService.platform.equals("SE_JP6"))
            osCode = 11;
        else if (WebService.platform.equals("S40MAX"))
            osCode = 12;
        String userInfo = WebService.loadUserInfo(0);
        // The stored user info must contain "&D=" after index 4; otherwise substring throws.
        String userId = userInfo.substring(4, userInfo.indexOf("&D="));
        fileName = UrlCodec.encode(fileName, "UTF-8");
        if (id3Singer == null)
            id3Singer = "null";
        id3Singer = UrlCodec.encode(id3Singer, "UTF-8");
        if (id3Title == null)
            id3Title = AppUtils.getFileNameWithoutExtension(path);
        id3Title = UrlCodec.encode(id3Title, "UTF-8");
        // The signature covers userId, oem, version 210 and osCode. The same values go into the
        // query, so change both together.
        String sig = md5.encode("SIGNING_SALT_PLACEHOLDER" + userId + WebService.oem + 210 + osCode);
        String params = "netver=" + 21 + "&model=" + WebService.model + "&screenx=" + screenX
                        + "&screeny=" + screenY + "&filename=" + fileName + "&id3singer=" + id3Singer
                        + "&id3song=" + id3Title + "&userid=" + userId + "&oemid=" + WebService.oem
                        + "&ver=" + 210 + "&os=" + osCode + "&md5=" + sig;
        // The whole URL, including encoded values and the signature, is lowercased before the
        // request.
        String url = "http://img.musicapp.example/waptest/ImgSinger.aspx?" + params;
        log(url.toLowerCase());
        // Any failure is swallowed and null is returned. The connection is closed either way.
        try
        {
            java.io.InputStream is = this.fetcher.openStream(url.toLowerCase(), Config.proxyMode);
            if (is != null)
            {
                log("\u89e3\u6790XML");
                this.listParser.parse(is);
                result = this.listParser.info;
                is.close();
            }
            else
            {
                log("\u8fde\u63a5\u5931\u8d25");
            }
        }
        catch (Exception e) {}
        if (this.fetcher != null)
            this.fetcher.closeConnection();
        return result;
    }

    // Stop and cleanup
    public final void stop()
    {
        // Cancels the timer and closes the connection, then clears the busy and checked flags so a
        // later lookup can start fresh.
        AppUtils.resetTimedMessage();
        Config.imageMessage = "";
        if (this.timer != null)
        {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.fetcher != null)
        {
            this.fetcher.closeConnection();
        }
        if (this.worker != null)
        {
            this.worker = null;
        }
        Config.networkBusy = false;
        Config.imageChecked = false;
    }

    // Static helper methods
    static void clearBackgrounds()
    {
        SkinResources.currentBgImage = null;
        SkinResources.defaultBackground = null;
    }

    static void log(String msg)
    {
        System.out.println("@Singer - " + msg);
    }
}
