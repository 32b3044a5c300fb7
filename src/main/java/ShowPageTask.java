/**
 * 扫描文件夹任务类
 * 用于在后台线程中扫描所选文件夹
 * Runnable接口实现，封装了文件夹扫描和列表刷新操作
 */
final class ShowPageTask
implements Runnable
{

	// 关联的MusicBrowser实例引用
	private final MusicBrowser player;

	/**
	 * 构造函数
	 * 
	 * @param browser MusicBrowser实例引用
	 */
	ShowPageTask(MusicBrowser browser)
	{
		this.player = browser;
	}

	/**
	 * 任务执行入口方法
	 * 在后台线程中执行文件夹扫描和刷新操作
	 */
	public final void run()
	{
		if(Config.playerPath != null)
		{
			Config.foundBase = Config.barX;
			Config.barY = Config.itemHeight;
			if(this.player.progressTask.menu.title.equals(Config.historyUrls[3]))
			{
				Config.listModel.reset();
				Config.listAdapter.stop();
				Config.listModel.setDisplaying(false);
				Config.listAdapter.reset(true);
				this.player.store.scanPath(Config.playerPath, 0);
			}else{
				this.player.store.scanPath(Config.playerPath, 1);
			}
			this.player.savedDepth = 1;
			this.player.refresh();
		}
		Config.hasImage = true;
	}
}
