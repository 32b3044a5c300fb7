import java.io.ByteArrayInputStream;

final class LoadTask implements Runnable {
	private final String path;
	private final RingtoneController loader;

	LoadTask(RingtoneController p_loader, String p_path) {
		loader = p_loader;
		path = p_path;
	}

	@Override
	public final void run() {
		final Thread self = RingtoneController.getWorkerThread(loader);
		try {
			if (RingtoneController.getWorkerThread(loader) != self) {
				// interrupted
				return;
			}

			RingtoneController.getSecondaryFetcher(loader).load(path, Config.proxyMode);

			// cancel the fetch timer for timeout control
			RingtoneController.getTimeoutTimer(loader).cancel();

			if (RingtoneController.getWorkerThread(loader) != self) {
				// interrupted
				return;
			}

			if (RingtoneController.getSecondaryFetcher(loader).loaded) {
				ByteArrayInputStream bais = new ByteArrayInputStream(RingtoneController.getSecondaryFetcher(loader).data);

				RingtoneController.getSecondaryFetcher(loader).reset();
				RingtoneController.setOrderInfo(loader, RingtoneController.getCache(loader).parseResponse(bais));
				bais.close();

				if (RingtoneController.getOrderInfo(loader) != null) {
					RingtoneController.applyOrder(loader, RingtoneController.getOrderInfo(loader));
				} else {
					// invalid response
					RingtoneController.setPlayState(loader, -3);
					return;
				}
			}

			RingtoneController.setPlayState(loader, -2);
			Config.repaintAll = true;
		} catch (Exception e) {
			e.printStackTrace();
			if (RingtoneController.getTimeoutTimer(loader) != null) {
				RingtoneController.getTimeoutTimer(loader).cancel();
			}
		}
	}
}
