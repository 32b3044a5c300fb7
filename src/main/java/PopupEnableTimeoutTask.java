import java.util.TimerTask;

/**
 * 开通请求超时任务
 */
final class PopupEnableTimeoutTask extends TimerTask {
  
  /** 所属的彩铃订购弹出框 */
  private final RingOrderPopup owner;
  
  /**
   * 创建开通请求超时任务
   * @param owner 所属的弹出框
   */
  PopupEnableTimeoutTask(RingOrderPopup owner) {
    super();
    this.owner = owner;
  }

  /**
   * 执行超时处理
   */
  public final void run() {
    if (RingOrderPopup.getFetcher(owner) != null) {
      // Closing aborts the blocked request; state -3 is set only when a fetcher exists.
      RingOrderPopup.getFetcher(owner).closeConnection();
      RingOrderPopup.setEnableState(owner, -3);
    }
  }
}
