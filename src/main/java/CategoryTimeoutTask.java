import java.util.TimerTask;

final class CategoryTimeoutTask extends TimerTask {
    private final CategoryLoader owner;
    CategoryTimeoutTask(CategoryLoader aOwner) {
        owner = aOwner;
    }
    public final void run() {
        if (owner.httpClient != null) {
            owner.httpClient.closeConnection();
        }
    }
}
