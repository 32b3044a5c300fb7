import java.util.TimerTask;

/**
 * 开通请求超时任务
 */
final class PopupEnableTimeoutTask extends TimerTask {
  
  /** 父级网络界面 */
  private final RingOrderPopup owner;
  
  /**
   * 创建连接超时任务
   * @param owner 父级屏幕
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
      RingOrderPopup.getFetcher(owner).closeConnection();
      RingOrderPopup.setEnableState(owner, -3);
    }
  }
}
