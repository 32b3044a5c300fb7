/**
 * Receives tree-view callbacks and first zeroes the hold counter and the pressed, held, released
 * and long-press key fields. onData logs the command with the item's index, toggles the item's
 * mark on "toggle mark", and on "into" passes the index and player to FontRenderer.handleCommand,
 * then handleAction. onFinish also deactivates Config.mainMenu.
 */
public final class TreeCommandListener implements DataCallback {

    int holdTicks;
    int longReleasedKey;
    int longPressKey;
    int releasedKey;
    int pressedKey;
    int heldKey;
    int screenWidth;
    int screenHeight;
    MusicPlayer player;

    public TreeCommandListener(MusicPlayer player) {
        this.player = player;
        // The screen size is copied from Config once, at construction.
        this.screenWidth = Config.screenWidth;
        this.screenHeight = Config.screenHeight;
    }

    public final void onFinish() {
        resetKeys();
        Config.mainMenu.setActive(false);
    }

    @Override
    public final void onData(String command, ItemHolder item) {
        resetKeys();
        // A null item logs only the command and a colon, e.g. "backto root:".
        String message = command + ":" + (item == null ? "" : item.index + "");
        System.out.println(message);
        // 处理特定命令
        if (command.equals("backto root")) {
        } else if (command.equals("toggle mark")) {
            FontRenderer.toggleItem(item);
        } else if (command.equals("into")) {
            FontRenderer.handleCommand(item.index, this.player);
            FontRenderer.handleAction(item.index, this.player);
        }
    }

    private void resetKeys() {
        this.holdTicks = 0;
        this.longPressKey = 0;
        this.releasedKey = 0;
        this.pressedKey = 0;
        this.heldKey = 0;
    }
}
