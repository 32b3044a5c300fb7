/*
 * Timer task that, when it fires, closes the owning CategoryLoader's fetcher connection, and does
 * nothing if no fetcher is set.
 */
import java.util.TimerTask;

final class CategoryTimeoutTask extends TimerTask {
    private final CategoryLoader owner;
    CategoryTimeoutTask(CategoryLoader loader) {
        owner = loader;
    }
    public final void run() {
        if (owner.fetcher != null) {
            owner.fetcher.closeConnection();
        }
    }
}
