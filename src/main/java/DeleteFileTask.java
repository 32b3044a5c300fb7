/**
 * 删除播放列表任务类
 * 用于在后台线程中执行播放列表删除操作
 * Runnable接口实现
 */
final class DeleteFileTask
implements Runnable
{
    // 被删除的播放列表路径
    private final String path;

    // 关联的MusicBrowser实例引用
    private final MusicBrowser player;

    /**
     * 构造函数
     * 
     * @param browser MusicBrowser实例引用
     * @param path 要删除的播放列表路径
     */
    DeleteFileTask(MusicBrowser browser, String s)
    {
        this.player = browser;
        this.path = s;
    }

    /**
     * 任务执行入口方法
     * 在后台线程中执行文件删除操作
     */
    public final void run()
    {
        (new StringBuffer()).append(Config.historyUrls[12]).append(this.path).append("...").toString();
        System.out.println((new StringBuffer()).append("删除文件").append(this.path).toString());
        String filePath = this.path;
        // 需要时先对路径编码
        if(!Config.shuffleEnabled)
            filePath = AppUtils.buildEncodedPath(this.path, true);
        boolean deleted = this.player.store.dll == null ? false : FileControl.deleteFile(filePath);
        if(MusicBrowser.isCurrentKey(this.path, 2))
            this.player.store.setCurrentList("", 0);
        this.player.store.playlists.remove(this.path);
        Config.itemCount = Math.max(0, Config.itemCount - 1);
        this.player.menuList.removeItem(this.player.menuList.getSelectedIndex());
        this.player.store.savePlaylistOrAll(null);
        Config.progressState = 0;
    }
}
