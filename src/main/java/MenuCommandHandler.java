/**
 * Handles DataCallback commands raised by the tree menu. Each call first clears the key-tracking
 * fields. "toggle mark" passes the item to FontRenderer.toggleItem, and "into" runs
 * FontRenderer.handleCommand and then handleAction with the item's index and the player. "backto
 * root" and any other command do nothing more.
 */
public final class MenuCommandHandler implements DataCallback {

	MusicPlayer player;
	int screenWidth;
	int screenHeight;
	int heldKey;
	int pressedKey;
	int releasedKey;
	int longPressKey;
	int longReleasedKey;
	int holdTicks;

	public MenuCommandHandler(final MusicPlayer player) {
		this.player = player;
		this.screenWidth = Config.screenWidth;
		this.screenHeight = Config.screenHeight;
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
			FontRenderer.handleCommand(item.index, this.player);
			FontRenderer.handleAction(item.index, this.player);
		}
	}

	void resetState() {
		this.heldKey = 0;
		this.pressedKey = 0;
		this.releasedKey = 0;
		this.longPressKey = 0;
		this.holdTicks = 0;
	}

}
