/**
 * 一个实现了Runnable接口的最终类，用于在后台线程中打开指定的文件路径。
 * 该类以该路径调用player实例的store对象的savePlaylistOrAll方法，
 * 并重置播放位置到开始位置。
 */
final class OpenPathTask
implements Runnable
{

		// MusicBrowser实例引用，用于访问播放器功能和控制方法
		private final MusicBrowser player;
		
		// 要打开的文件路径字符串
		private final String path;
			
		/**
		 * 构造函数，初始化OpenPathTask实例。
		 *
		 * @param igoods  MusicBrowser实例，提供对播放器功能的访问。
		 * @param s       要打开的文件路径字符串。
		 */
		OpenPathTask(MusicBrowser igoods,String s)
		{
			this.player = igoods;
			this.path = s;
		}

		/**
		 * Runnable接口的run方法实现。
		 * 以该路径调用player的store对象的savePlaylistOrAll方法，
		 * 并将播放位置重置为0。
		 */
		public final void run()
		{
			(new StringBuffer()).append(path).append(Config.historyUrls[2]).toString();
			this.player.store.savePlaylistOrAll(path);
			Config.progressState = 0;
		}
}
