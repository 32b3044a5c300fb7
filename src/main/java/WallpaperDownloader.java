import java.io.InputStream;
import java.util.Timer;

// ============================================================================
//  WallpaperDownloader - wallpaper downloader
// ============================================================================
public final class WallpaperDownloader
{
    /**
     * Thread allowed to download. A task whose own thread differs from this stops at its next
     * check.
     */
    Thread worker;
    Timer timer;
    NetworkFetcher fetcher;
    String savePath;
    private WallpaperListParser listParser;

    public WallpaperDownloader()
    {
        this.listParser = new WallpaperListParser();
        this.fetcher = new NetworkFetcher();
    }

    // Fetch the wallpaper list from network
    synchronized WallpaperList fetchWallpaperList()
    {
        WallpaperList result = null;
        Md5Encoder md5 = new Md5Encoder();
        int osCode = 0;
        if (WebService.platform.equals("SE_JP5"))
            osCode = 10;
        else if (WebService.platform.equals("SE_JP6"))
            osCode = 11;
        else if (WebService.platform.equals("S40MAX"))
            osCode = 12;
        String userInfo = WebService.loadUserInfo(0);
        // The user id is the text from index 4 up to "&D=". Without that marker this throws before
        // any request is made.
        String userId = userInfo.substring(4, userInfo.indexOf("&D="));
        // Hashes the salt, user id, OEM, version 210 and os code in this order. The query sends
        // the same values, so the two must change together.
        String sig = md5.encode("SIGNING_SALT_PLACEHOLDER" + userId + WebService.oem + 210 + osCode);
        String params = "netver=" + 21 + "&model=" + WebService.model + "&screenx=" + Config.screenWidth
                        + "&screeny=" + Config.screenHeight + "&userid=" + userId + "&oemid=" + WebService.oem
                        + "&ver=" + 210 + "&os=" + osCode + "&md5=" + sig;
        String url = "http://img.musicapp.example/waptest/ImgSubject.aspx?" + params;
        // The whole URL, including the md5 and user id values, is lowercased before it is opened.
        log(url.toLowerCase());
        try
        {
            InputStream is = this.fetcher.openStream(url.toLowerCase(), Config.proxyMode);
            if (is != null)
            {
                log("\u89e3\u6790XML");
                this.listParser.parse(is);
                result = this.listParser.result;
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
    public final void reset()
    {
        // Clearing worker makes a running task stop at its next check. The thread itself is not
        // interrupted.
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
    }

    static void log(String msg)
    {
        System.out.println("@Wallpaper - " + msg);
    }
}
