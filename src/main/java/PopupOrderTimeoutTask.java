import java.util.TimerTask;

/**
 * 订购请求超时任务
 */
final class PopupOrderTimeoutTask extends TimerTask {
  
  /** 所属的彩铃订购弹出框 */
  private final RingOrderPopup owner;
  
  /**
   * 创建订购请求超时任务
   * @param owner 所属的弹出框
   */
  PopupOrderTimeoutTask(RingOrderPopup owner) {
    super();
    this.owner = owner;
  }

  /**
   * 执行超时处理
   */
  public final void run() {
    // Runs 30 s after confirm() unless stopRequest() cancels it first. It drops the connection and
    // marks the order as failed (-3).
    if (RingOrderPopup.getFetcher(this.owner) != null) {
      RingOrderPopup.getFetcher(this.owner).closeConnection();
      RingOrderPopup.setOrderState(this.owner, -3);
    }
  }
}
