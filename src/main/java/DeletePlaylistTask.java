/**
 * 删除播放列表任务类
 * 用于在后台线程中执行播放列表删除操作
 * Runnable接口实现
 */
final class DeletePlaylistTask
implements Runnable
{
    // 被删除的播放列表路径
    private final String path;

    // 关联的MusicBrowser实例引用
    private final MusicBrowser browser;

    /**
     * 构造函数
     * 
     * @param browser MusicBrowser实例引用
     * @param path 要删除的播放列表路径
     */
    DeletePlaylistTask(MusicBrowser browser, String path)
    {
        this.browser = browser;
        this.path = path;
    }

    /**
     * 任务执行入口方法
     * 在后台线程中执行文件删除操作
     */
    public final void run()
    {
        (new StringBuffer()).append(Config.basicTexts[12]).append(this.path).append("...").toString();
        System.out.println((new StringBuffer()).append("删除文件").append(this.path).toString());
        // Only the file-system call gets the encoded path; the playlist map, the current-list
        // check and the log line keep the raw path.
        String filePath = this.path;
        // 需要时先对路径编码
        if(!Config.chineseNamesSupported)
            filePath = AppUtils.buildEncodedPath(this.path, true);
        // With no fileControl no file is touched, yet the playlist is still dropped from memory,
        // from the menu and from the saved library below.
        boolean deleted = this.browser.player.fileControl == null ? false : FileControl.deleteFile(filePath);
        if(MusicBrowser.isCurrentKey(this.path, 2))
            this.browser.player.setCurrentList("", 0);
        this.browser.player.playlists.remove(this.path);
        // Clamped so that a count already at 0 stays 0 rather than becoming -1.
        Config.playlistCount = Math.max(0, Config.playlistCount - 1);
        // Removes whichever menu row is selected when the task runs, so the selection must still
        // be on this playlist by then.
        this.browser.menuList.removeItem(this.browser.menuList.getSelectedIndex());
        this.browser.player.savePlaylistOrAll(null);
        Config.progressState = 0;
    }
}
