public final class TreeCommandListener implements DataCallback {

    int depthF;
    int depthE;
    int depthD;
    int depthC;
    int depthB;
    int depthA;
    int pageIndex;
    int pageCount;
    MusicPlayer playlist;

    public TreeCommandListener(MusicPlayer playlist) {
        this.playlist = playlist;
        this.pageIndex = Config.pageIndex;
        this.pageCount = Config.pageCount;
    }

    public final void onFinish() {
        resetCounters();
        Config.player.setActive(false);
    }

    @Override
    public final void onData(String key, ItemHolder value) {
        resetCounters();
        String message = key + ":" + (value == null ? "" : value.index + "");
        System.out.println(message);
        // 处理特定命令
        if (key.equals("backto root")) {
        } else if (key.equals("toggle mark")) {
            FontRenderer.toggleItem(value);
        } else if (key.equals("into")) {
            FontRenderer.handleCommand(value.index, this.playlist);
            FontRenderer.handleAction(value.index, this.playlist);
        }
    }

    private void resetCounters() {
        this.depthF = 0;
        this.depthD = 0;
        this.depthC = 0;
        this.depthB = 0;
        this.depthA = 0;
    }
}
