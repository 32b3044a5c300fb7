public final class MenuCommandHandler implements DataCallback {

	MusicPlayer screen;
	int screenWidth;
	int screenHeight;
	int cursorX;
	int cursorY;
	int scrollX;
	int scrollY;
	int tapCount;
	int tapIndex;

	public MenuCommandHandler(final MusicPlayer screen) {
		this.screen = screen;
		this.screenWidth = Config.pageIndex;
		this.screenHeight = Config.pageCount;
	}

	public final void onData(final String command, final ItemHolder item) {
		this.resetState();
		if (command.equals("backto root")) {
			return;
		}
		if (command.equals("toggle mark")) {
			FontRenderer.toggleItem(item);
			return;
		}
		if (command.equals("into")) {
			FontRenderer.handleCommand(item.index, this.screen);
			FontRenderer.handleAction(item.index, this.screen);
		}
	}

	void resetState() {
		this.cursorX = 0;
		this.cursorY = 0;
		this.scrollX = 0;
		this.scrollY = 0;
		this.tapIndex = 0;
	}

}
