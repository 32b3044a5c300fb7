import java.util.TimerTask;

final class TimeoutTask extends TimerTask {

    private final DownloadTask task;

    TimeoutTask(DownloadTask task) {
        this.task = task;
    }

    public final void run() {
        if(this.task.owner.fetcher != null) {
            this.task.owner.fetcher.closeConnection();
        }

    }
}
