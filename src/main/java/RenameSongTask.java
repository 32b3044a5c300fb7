/**
 * Asynchronous task to handle a file rename (and a restart of the song if it was the current one).
 */
final class RenameSongTask implements Runnable {
	private final RenameSongListener context;
	private final String newName;
	private final boolean reload;
	private final int index;
	/**
	 * Playback position to seek to once the song is reloaded; only used when reload is set.
	 */
	private final long position;
	private final boolean resume;

	RenameSongTask(RenameSongListener context, String newName, boolean reload, int index, long position, boolean resume) {
		this.context = context;
		this.newName = newName;
		this.reload = reload;
		this.index = index;
		this.position = position;
		this.resume = resume;
	}

	public final void run() {
		final Track track = this.context.song;
		FileControl fileControl = new FileControl();

		// On success the track's fileName and path are updated in place; path keeps everything up
		// to and including the last slash, so /music/a.mp3 renamed to b becomes /music/b.mp3.
		boolean renamed = fileControl.renameFile(track.path, newName, track.extension);
		if (renamed) {
			//set track information
			track.fileName = newName;
			System.out.println(newName);
			
			//calculate path
			String path = track.path;
			int last = path.lastIndexOf('/');
			path = path.substring(0, last+1);
			path += newName + "."+track.extension;
			track.path = path;
			System.out.println(newName);
		}
		if (renamed) {
			// The selected index is read before refresh and restored after it, keeping the cursor
			// on the same row.
			int i = this.context.canvas.listScreen.menuList.getSelectedIndex();
			this.context.canvas.listScreen.refresh();
			this.context.canvas.listScreen.setCursor(i);
			this.context.canvas.player.saveData();
		} else {
			Config.dialogQueue.addFromTable(20);
		}
		// Cleared whether or not the rename worked.
		Config.progressState = 0;

		// Restart the song, if required ...
		if (this.reload) {
			MainCanvas canvas = this.context.canvas;
			// Seeks and optionally resumes only when playIndexSource returns 1.
			if (canvas.player.playIndexSource(this.index) == 1) {
				canvas.player.seekTo(this.position);
				if (this.resume) canvas.player.play();
			}
		}
	}
}
