import java.io.ByteArrayInputStream;

final class RingInfoTask implements Runnable {
	private final String path;
	private final RingtoneController owner;

	RingInfoTask(RingtoneController owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public final void run() {
		// self is the worker at start. If the controller swaps its worker, each check below ends
		// this run.
		final Thread self = RingtoneController.getWorker(owner);
		try {
			if (RingtoneController.getWorker(owner) != self) {
				// interrupted
				return;
			}

			// RingInfoTimeoutTask can end this load early by closing the connection.
			RingtoneController.getRingInfoFetcher(owner).load(path, Config.proxyMode);

			// cancel the fetch timer for timeout control
			RingtoneController.getRingInfoTimer(owner).cancel();

			if (RingtoneController.getWorker(owner) != self) {
				// interrupted
				return;
			}

			// When nothing loaded, the state still goes to -2 and nothing is shown.
			if (RingtoneController.getRingInfoFetcher(owner).loaded) {
				ByteArrayInputStream bytes = new ByteArrayInputStream(RingtoneController.getRingInfoFetcher(owner).data);

				// The fetcher is reset once its data is wrapped in the stream.
				RingtoneController.getRingInfoFetcher(owner).reset();
				RingtoneController.setRingInfo(owner, RingtoneController.getRingInfoParser(owner).parseResponse(bytes));
				bytes.close();

				if (RingtoneController.getRingInfo(owner) != null) {
					RingtoneController.showRingInfo(owner, RingtoneController.getRingInfo(owner));
				} else {
					// invalid response
					RingtoneController.setRingInfoState(owner, -3);
					return;
				}
			}

			RingtoneController.setRingInfoState(owner, -2);
			Config.repaintAll = true;
		} catch (Exception e) {
			// On error the timer is cancelled, but the state is left as it was.
			e.printStackTrace();
			if (RingtoneController.getRingInfoTimer(owner) != null) {
				RingtoneController.getRingInfoTimer(owner).cancel();
			}
		}
	}
}
