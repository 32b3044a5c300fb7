/**
 * 按歌名排序后的保存任务类
 * 用于在后台线程中保存排序后的曲库
 * Runnable接口实现，封装了保存曲库的操作
 */
final class SaveTitleOrderTask
implements Runnable
{

	// 关联的MusicBrowser实例引用
	private final MusicBrowser browser;

	/**
	 * 构造函数
	 * 
	 * @param browser MusicBrowser实例引用
	 */
	SaveTitleOrderTask(MusicBrowser browser)
	{
		this.browser = browser;
	}

	/**
	 * 任务执行入口方法
	 * 在后台线程中执行保存曲库的操作
	 */
	public final void run()
	{
		// Passes null rather than a path. Progress is cleared once the save returns.
		this.browser.player.savePlaylistOrAll(null);
		Config.progressState = 0;
	}
}
