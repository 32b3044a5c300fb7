import java.util.TimerTask;

final class UpdateTimeoutTask extends TimerTask {
	

	UpdateTimeoutTask(UpdateChecker checker) {}

	/**
	 * Closing the connection makes a blocked update fetch return. The checker argument is not
	 * kept.
	 */
	public final void run() {
		if (WebService.updateFetcher != null)
			WebService.updateFetcher.closeConnection();
	}
}
