import java.util.TimerTask;

final class ScreenTimeoutTask extends TimerTask {
	private final SingerImageTask owner;

	ScreenTimeoutTask(SingerImageTask httpImageLoader) {
		this.owner = httpImageLoader;
	}

	public final void run() {
		if (this.owner.holder.http != null) {
			this.owner.holder.http.closeConnection();
		}
	}
}
