/**
 * 扫描文件夹任务类
 * 用于在后台线程中扫描所选文件夹
 * Runnable接口实现，封装了文件夹扫描和列表刷新操作
 */
final class FolderScanTask
implements Runnable
{

	// 关联的MusicBrowser实例引用
	private final MusicBrowser browser;

	/**
	 * 构造函数
	 * 
	 * @param browser MusicBrowser实例引用
	 */
	FolderScanTask(MusicBrowser browser)
	{
		this.browser = browser;
	}

	/**
	 * 任务执行入口方法
	 * 在后台线程中执行文件夹扫描和刷新操作
	 */
	public final void run()
	{
		if(Config.scanFolder != null)
		{
			// The bases are recorded before scanPath changes the counts.
			Config.songBase = Config.songCount;
			Config.shortSongBase = Config.shortSongCount;
			// The browser title decides the scan. With basicTexts[3], lyrics and singer images are
			// reset and mode 0 is used. Otherwise mode 1 is used.
			if(this.browser.folderBrowser.menu.title.equals(Config.basicTexts[3]))
			{
				Config.lyricsPanel.reset();
				Config.singerImageLoader.stop();
				Config.lyricsPanel.setDisplaying(false);
				Config.singerImageLoader.reset(true);
				this.browser.player.scanPath(Config.scanFolder, 0);
			}else{
				this.browser.player.scanPath(Config.scanFolder, 1);
			}
			this.browser.savedDepth = 1;
			this.browser.refresh();
		}
		// Set even when scanFolder is null.
		Config.scanFinished = true;
	}
}
