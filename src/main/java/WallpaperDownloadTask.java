/*
 * Runs on the downloader's worker thread while holding the lock of the worker object. It fetches a
 * wallpaper list and handles any update notice. When the error code is 0, it downloads each listed
 * image into the default drive's background image folder. Each download has a 30-second timer
 * whose task closes the fetcher's connection. At several points the run stops if the owner's
 * worker field no longer refers to this thread, and a failure on one image skips only that image.
 */
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

final class WallpaperDownloadTask implements Runnable {

    final WallpaperDownloader owner;
    private final boolean manual;

    WallpaperDownloadTask(WallpaperDownloader owner, boolean manual) {
        this.owner = owner;
        this.manual = manual;
    }

    /**
     * A name is accepted only if it is non-empty, has no slash or backslash, and is not . or ..,
     * so it stays a single path element inside the folder.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !name.equals(".") && !name.equals("..");
    }

    public final void run() {
        Thread current = Thread.currentThread();
        WallpaperList result;
        synchronized(this.owner.worker) {
            // stop when another worker thread has taken over
            if(current != this.owner.worker) {
                return;
            }

            // A null list from the owner ends the run with nothing saved.
            if((result = this.owner.fetchWallpaperList()) == null) {
                return;
            }

            // Only automatic runs record today's year, month and day of month; manual runs leave
            // the stored date unchanged.
            if(!this.manual) {
                Calendar today = Calendar.getInstance(TimeZone.getDefault());
                SettingsStore.saveUpdate2(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            }

            // Config.updateOffered keeps the update dialog from being queued more than once. Flag
            // 1 only offers the update, while flag 2 also marks it required, which ends the run
            // before any download.
            if(result.updateUrl != null && !Config.updateOffered) {
                if(result.getUpdateFlag() == 1) {
                    Config.updateUrl = result.updateUrl;
                    WallpaperDownloader.log("更新:" + Config.updateUrl);
                    Config.updateOffered = true;
                    Config.dialogQueue.addFromTable(17);
                } else if(result.getUpdateFlag() == 2) {
                    Config.updateRequired = true;
                    Config.updateUrl = result.updateUrl;
                    WallpaperDownloader.log("更新:" + Config.updateUrl);
                    Config.updateOffered = true;
                    Config.dialogQueue.addFromTable(17);
                }

                if(Config.updateRequired) {
                    return;
                }
            }

            WallpaperDownloader.log("val:" + result.getErrorCode());
            // Only error code 0 downloads images; any other code ends the run after it is logged.
            switch(result.getErrorCode()) {
            case 0:
                int size = result.items.size();
                for(int i = 0; i < size; i++) {
                    // The previous image's timer is cancelled before a new one is made, so at most
                    // one timeout is pending.
                    if(this.owner.timer != null) {
                        this.owner.timer.cancel();
                        this.owner.timer = null;
                    }

                    ImageLink item = i >= 0 && i < result.items.size() ? (ImageLink)result.items.elementAt(i) : null;
                    if(item.url != null) {
                        WallpaperDownloader.log("url:" + item.url);

                        try {
                            // For a url ending in /p/abc.jpg, dir runs up to and including the
                            // last slash, baseName is abc and extension is .jpg, and only the base
                            // name is URL-encoded. A url whose last dot is not in the file name
                            // makes substring throw, and the catch below skips that item.
                            int nameStart = item.url.lastIndexOf('/') + 1;
                            String dir = item.url.substring(0, nameStart);
                            String baseName = item.url.substring(nameStart, item.url.lastIndexOf('.'));
                            String extension = item.url.substring(item.url.lastIndexOf('.'));
                            item.url = dir + UrlCodec.encode(baseName, "UTF-8") + extension;
                            WallpaperDownloader.log("联网下载:" + item.url);
                            // Unless it is cancelled when the next item starts, the timeout closes
                            // the fetcher's connection after 30 seconds.
                            WallpaperTimeoutTask timeout = new WallpaperTimeoutTask(this);
                            this.owner.timer = new Timer();
                            this.owner.timer.schedule(timeout, 30000L);
                            // The worker is checked before and after load, so a replaced worker
                            // stops before fetching or saving.
                            if(current != this.owner.worker) {
                                return;
                            }

                            this.owner.fetcher.load(item.url, Config.proxyMode);
                            if(current != this.owner.worker) {
                                return;
                            }

                            if(this.owner.fetcher.loaded) {
                                byte[] data = this.owner.fetcher.data;
                                String fileName;
                                if(Config.chineseNamesSupported) {
                                    fileName = baseName + extension;
                                } else {
                                    fileName = AppUtils.toUnderscoreCodes(baseName) + extension;
                                }

                                if(isPlainFileName(fileName)) {
                                    // savePath is stored on the owner, so it holds the path of the
                                    // last file written.
                                    this.owner.savePath = Config.defaultDrive + Config.bgImagesDir + fileName;
                                    new FileControl();
                                    FileControl.writeFile(this.owner.savePath, data);
                                }
                                this.owner.fetcher.reset();
                            }
                        } catch (NullPointerException e) {
                            // Any exception while handling this item, whether from the URL split,
                            // the load or the write, moves on to the next item without logging.
                            continue;
                        } catch (Exception e) {
                            continue;
                        }
                    }
                }
                break;
            default:
                break;
            }

        }
    }
}
