import java.util.TimerTask;

final class SingerImageTimeoutTask extends TimerTask {
	private final SingerImageTask owner;

	SingerImageTimeoutTask(SingerImageTask task) {
		this.owner = task;
	}

	public final void run() {
		// Only closes the loader's connection and sets no state.
		if (this.owner.loader.fetcher != null) {
			this.owner.loader.fetcher.closeConnection();
		}
	}
}
