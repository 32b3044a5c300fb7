import java.util.TimerTask;

/**
 * 订购请求超时任务
 */
final class PopupOrderTimeoutTask extends TimerTask {
  
  /** 父级网络界面 */
  private final RingOrderPopup owner;
  
  /**
   * 创建读取超时任务
   * @param owner 父级屏幕
   */
  PopupOrderTimeoutTask(RingOrderPopup owner) {
    super();
    this.owner = owner;
  }

  /**
   * 执行超时处理
   */
  public final void run() {
    if (RingOrderPopup.getFetcher(this.owner) != null) {
      RingOrderPopup.getFetcher(this.owner).closeConnection();
      RingOrderPopup.setOrderState(this.owner, -3);
    }
  }
}
