import java.io.ByteArrayInputStream;

final class RingInfoTask implements Runnable {
	private final String path;
	private final RingtoneController loader;

	RingInfoTask(RingtoneController p_loader, String p_path) {
		this.loader = p_loader;
		this.path = p_path;
	}

	@Override
	public final void run() {
		final Thread self = RingtoneController.getWorkerThread(loader);
		try {
			if (RingtoneController.getWorkerThread(loader) != self) {
				// interrupted
				return;
			}

			RingtoneController.getRingInfoFetcher(loader).load(path, Config.proxyMode);

			// cancel the fetch timer for timeout control
			RingtoneController.getRingInfoTimer(loader).cancel();

			if (RingtoneController.getWorkerThread(loader) != self) {
				// interrupted
				return;
			}

			if (RingtoneController.getRingInfoFetcher(loader).loaded) {
				ByteArrayInputStream bais = new ByteArrayInputStream(RingtoneController.getRingInfoFetcher(loader).data);

				RingtoneController.getRingInfoFetcher(loader).reset();
				RingtoneController.setRingInfo(loader, RingtoneController.getRingInfoParser(loader).parseResponse(bais));
				bais.close();

				if (RingtoneController.getRingInfo(loader) != null) {
					RingtoneController.showRingInfo(loader, RingtoneController.getRingInfo(loader));
				} else {
					// invalid response
					RingtoneController.setRingInfoState(loader, -3);
					return;
				}
			}

			RingtoneController.setRingInfoState(loader, -2);
			Config.repaintAll = true;
		} catch (Exception e) {
			e.printStackTrace();
			if (RingtoneController.getRingInfoTimer(loader) != null) {
				RingtoneController.getRingInfoTimer(loader).cancel();
			}
		}
	}
}
