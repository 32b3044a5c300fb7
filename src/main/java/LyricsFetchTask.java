import java.util.Timer;

/**
 * 歌词下载后台任务
 */
final class LyricsFetchTask implements Runnable {

  /** 歌词面板 */
  final LyricsPanel panel;
  private final int source;//0 KRC, 1 LRC, 2 先KRC后LRC
  private final Track track;//歌曲信息
  private final int action;//0 换歌自动, 1 菜单, 2 非当前歌曲, 3 修改歌名歌手后重新搜索
  private final long duration;//歌曲时长(微秒)

  LyricsFetchTask(LyricsPanel panel, int source, Track track, int action, long duration) {
    this.panel = panel;
    this.source = source;
    this.track = track;
    this.action = action;
    this.duration = duration;
  }

  /**
   * 联网搜索并保存歌词
   */
  public final void run() {
    // Only the thread currently stored as the panel's worker may proceed; a replaced or cleared
    // worker exits without touching any state.
    Thread currentThread = Thread.currentThread();
    if (currentThread != this.panel.worker) {
      return;
    }
    Config.networkBusy = true;
    String[] names = SongItem.getTitleAndArtist(this.track, true);//[0]歌名 [1]歌手
    // Action 3 sends the title and artist exactly as edited, instead of the names looked up above.
    if (this.action == 3) {
      names = new String[] { this.track.title, this.track.artist };
    }
    NetworkFetcher fetcher = LyricsPanel.getFetcher(this.panel);
    boolean tryKrc = this.source == 0 || this.source == 2;
    while (true) {
      String type = tryKrc ? "krc" : "lrc";
      // duration is in microseconds, so dividing by 1000 sends milliseconds, e.g. 215000000
      // becomes 215000.
      String url = "http://img.musicapp.example/waptest/Lyric.aspx?netver=" + 21
                   + "&filename=" + UrlCodec.encode(this.track.fileName, "UTF-8")
                   + "&id3singer=" + UrlCodec.encode(names[1], "UTF-8")
                   + "&id3song=" + UrlCodec.encode(names[0], "UTF-8")
                   + "&duration=" + this.duration / 1000 + "&type=" + type + "&ver=" + 210;
      LyricsPanel.log(url);

      //启动超时任务，超时时间30秒
      Timer timer = new Timer();
      this.panel.timer = timer;
      timer.schedule(new LyricsTimeoutTask(this), 30000L);
      fetcher.load(url, Config.proxyMode);
      // load blocks until it finishes or the 30 s timeout closes the connection; the timer is
      // cancelled either way.
      timer.cancel();
      // Checked again because the worker may have been replaced while load was blocking.
      if (currentThread != this.panel.worker) {
        return;
      }

      if (fetcher.loaded && fetcher.data != null && fetcher.data.length > 0) {
        byte[] data = fetcher.data;
        // Releases the fetcher's buffer; the local reference keeps the bytes for writing.
        fetcher.reset();
        String path = AppUtils.replaceBaseName(AppUtils.replaceExtension(this.track.path, type),
                                               Config.rootDir + "KuGou/lyrics/");
        if (!Config.chineseNamesSupported) {
          path = AppUtils.buildEncodedPath(path, true);
        }
        FileControl.writeFile(path, data);
        // Action 2 is for a song that is not current, so the file is saved but not shown.
        if (this.action != 2) {
          this.panel.load(path, SkinResources.lyricsDefData[2], 20);
        }
        Config.networkBusy = false;
        return;
      }
      // Source 2 falls back once from KRC to LRC; a second failure ends the loop.
      if (this.source == 2 && tryKrc) {
        tryKrc = false;
        continue;
      }
      break;
    }

    if (Config.mirrorFlag) {
      Config.lyricsMessage = Config.tipTexts[18];
    } else {
      AppUtils.startTimedMessage(Config.tipTexts[18], 50);
    }
    Config.networkBusy = false;
  }
}
