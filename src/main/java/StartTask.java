/**
 * 重新扫描任务类
 * 用于在后台线程中重新扫描全部存储卡
 * Runnable接口实现，封装了曲库重新扫描和更新操作
 */
final class StartTask
implements Runnable
{

	// 关联的MusicBrowser实例引用
	private final MusicBrowser player;

	/**
	 * 构造函数
	 * 
	 * @param browser MusicBrowser实例引用
	 */
	StartTask(MusicBrowser igoods)
	{
		this.player = igoods;
	}

	/**
	 * 任务执行入口方法
	 * 在后台线程中执行重新扫描，包括文件扫描和界面更新
	 */
	public final void run()
	{
		this.player.store.refresh();
		this.player.savedDepth = 1;
		this.player.refresh();
		Config.hasImage = true;
	}
}
