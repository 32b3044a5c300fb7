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
		final Thread self = loader.getWorkerThread();
		try {
			if (loader.getWorkerThread() != self) {
				// interrupted
				return;
			}

			loader.getFetcher().load(path, Config.bufferSize);

			// cancel the fetch timer for timeout control
			loader.getFetchTimer().cancel();

			if (loader.getWorkerThread() != self) {
				// interrupted
				return;
			}

			if (loader.getFetcher().loaded) {
				ByteArrayInputStream bais = new ByteArrayInputStream(loader.getFetcher().data);

				loader.getFetcher().reset();
				loader.setRingInfo(loader.getParser().parseResponse(bais));
				bais.close();

				if (loader.getRingInfo() != null) {
					loader.applyRingInfo(loader.getRingInfo());
				} else {
					// invalid response
					loader.setStatus(-3);
					return;
				}
			}

			loader.setStatus(-2);
			Config.cancelFlag = true;
		} catch (Exception e) {
			e.printStackTrace();
			if (loader.getFetchTimer() != null) {
				loader.getFetchTimer().cancel();
			}
		}
	}
}
