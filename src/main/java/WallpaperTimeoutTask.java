/*
 * Timer task that, when it fires, closes the connection of the owning downloader's fetcher, if one
 * exists.
 */
import java.util.TimerTask;

final class WallpaperTimeoutTask extends TimerTask {

    private final WallpaperDownloadTask task;

    WallpaperTimeoutTask(WallpaperDownloadTask task) {
        this.task = task;
    }

    public final void run() {
        if(this.task.owner.fetcher != null) {
            this.task.owner.fetcher.closeConnection();
        }

    }
}
