import java.util.TimerTask;

final class PlaylistRefreshTask extends TimerTask {
    private final CategoryLoader owner;
    PlaylistRefreshTask(CategoryLoader aOwner) {
        owner = aOwner;
    }
    public final void run() {
        if (owner.httpClient != null) {
            owner.httpClient.closeConnection();
        }
    }
}
