/**
 * 一个实现了Runnable接口的最终类，用于在后台线程中保存指定的播放列表。
 * 该类以该路径调用browser实例的player对象的savePlaylistOrAll方法，
 * 并清除进度状态。
 */
final class SavePlaylistTask
implements Runnable
{

		// MusicBrowser实例引用，用于访问播放器功能和控制方法
		private final MusicBrowser browser;
		
		// 要保存的播放列表路径字符串
		private final String path;
			
		/**
		 * 构造函数，初始化SavePlaylistTask实例。
		 *
		 * @param browser MusicBrowser实例，提供对播放器功能的访问。
		 * @param path    要保存的播放列表路径字符串。
		 */
		SavePlaylistTask(MusicBrowser browser,String path)
		{
			this.browser = browser;
			this.path = path;
		}

		/**
		 * Runnable接口的run方法实现。
		 * 以该路径调用browser的player对象的savePlaylistOrAll方法，
		 * 并将进度状态重置为0。
		 */
		public final void run()
		{
			(new StringBuffer()).append(path).append(Config.basicTexts[2]).toString();
			// Saves only the playlist at this path. The progress state goes back to 0 once the
			// save returns.
			this.browser.player.savePlaylistOrAll(path);
			Config.progressState = 0;
		}
}
