/*
 * Cancels a lyrics download when a Timer fires: through LyricsPanel.getFetcher it finds the
 * fetcher of the panel held by the given LyricsFetchTask and closes its connection, doing nothing
 * when no fetcher exists.
 */
import java.util.TimerTask;

/**
 * 歌词下载的超时任务：30秒后通过LyricsPanel的getFetcher方法取得其下载器，
 * 并关闭连接以中止下载。
 */
final class LyricsTimeoutTask extends TimerTask
{
	// LyricsFetchTask实例引用，用于访问其关联的LyricsPanel
    private final LyricsFetchTask task;

    /**
     * 构造函数，初始化LyricsTimeoutTask实例。
     *
     * @param fetchTask  LyricsFetchTask实例，提供对歌词面板的访问。
     */
    LyricsTimeoutTask(LyricsFetchTask fetchTask)
    {
        task = fetchTask;
    }

    /**
     * TimerTask的run方法实现。
     * 当定时器触发时执行的任务代码，关闭关联的LyricsPanel的下载连接。
     */
    public final void run()
    {
        if(LyricsPanel.getFetcher(task.panel) != null)
            LyricsPanel.getFetcher(task.panel).closeConnection();
    }
}
