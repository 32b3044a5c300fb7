import java.util.TimerTask;

final class TickTask extends TimerTask {
	

	TickTask(UpdateChecker tick) {}

	public final void run() {
		if (WebService.updater != null)
			WebService.updater.closeConnection();
	}
}
