/**
 * 启动任务类
 * 用于在后台线程中执行应用程序启动时的初始化操作
 * Runnable接口实现，封装了播放器启动期间的文件扫描和更新操作
 */
final class StartTask
implements Runnable
{

	// 关联的MusicBrowser实例引用
	private final MusicBrowser player;

	/**
	 * 构造函数
	 * 
	 * @param igoods MusicBrowser实例引用
	 */
	StartTask(MusicBrowser igoods)
	{
		this.player = igoods;
	}

	/**
	 * 任务执行入口方法
	 * 在后台线程中执行启动时的初始化操作，包括文件扫描和界面更新
	 */
	public final void run()
	{
		this.player.store.refresh();
		this.player.savedDepth = 1;
		this.player.refresh();
		Config.hasImage = true;
	}
}
