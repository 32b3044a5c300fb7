import java.util.TimerTask;

/**
 * 一个继承自TimerTask的最终类，用于在歌词面板上执行定时保存操作。
 * 该类通常被用作定时任务，通过LyricsPanel的getState方法获取当前状态，
 * 并调用其saveLyrics方法来保存歌词内容。
 */
final class ScheduledTask extends TimerTask
{
	// LyricsFetchTask实例引用，用于访问其关联的LyricsPanel
    private final LyricsFetchTask task;

    /**
     * 构造函数，初始化ScheduledTask实例。
     *
     * @param nanoNetworkEntry  LyricsFetchTask实例，提供对歌词面板的访问。
     */
    ScheduledTask(LyricsFetchTask nanoNetworkEntry)
    {
        task = nanoNetworkEntry;
    }

    /**
     * TimerTask的run方法实现。
     * 当定时器触发时执行的任务代码，通过关联的LyricsPanel的state对象保存歌词内容。
     */
    public final void run()
    {
        if(LyricsPanel.getState(task.panel) != null)
            LyricsPanel.getState(task.panel).closeConnection();
    }
}
