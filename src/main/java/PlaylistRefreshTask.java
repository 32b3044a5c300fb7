import java.util.TimerTask;

final class PlaylistRefreshTask extends TimerTask {
    private final Playlist owner;
    PlaylistRefreshTask(Playlist aOwner) {
        owner = aOwner;
    }
    public final void run() {
        if (owner.listener != null) {
            owner.listener.update();
        }
    }
}
