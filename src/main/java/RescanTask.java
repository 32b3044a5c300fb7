/**
 * 重新扫描任务类
 * 用于在后台线程中重新扫描全部存储卡
 * Runnable接口实现，封装了曲库重新扫描和更新操作
 */
final class RescanTask
implements Runnable
{

	// 关联的MusicBrowser实例引用
	private final MusicBrowser browser;

	/**
	 * 构造函数
	 * 
	 * @param browser MusicBrowser实例引用
	 */
	RescanTask(MusicBrowser browser)
	{
		this.browser = browser;
	}

	/**
	 * 任务执行入口方法
	 * 在后台线程中执行重新扫描，包括文件扫描和界面更新
	 */
	public final void run()
	{
		// Rescan first, then reset the depth to 1 before rebuilding the view. scanFinished is set
		// only after both.
		this.browser.player.refresh();
		this.browser.savedDepth = 1;
		this.browser.refresh();
		Config.scanFinished = true;
	}
}
