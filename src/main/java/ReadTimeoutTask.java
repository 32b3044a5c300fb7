import java.util.TimerTask;

/**
 * 订购请求超时任务
 */
final class ReadTimeoutTask extends TimerTask {
  
  /** 父级网络界面 */
  private final NetworkScreen owner;
  
  /**
   * 创建读取超时任务
   * @param owner 父级屏幕
   */
  ReadTimeoutTask(NetworkScreen owner) {
    super();
    this.owner = owner;
  }

  /**
   * 执行超时处理
   */
  public final void run() {
    if (NetworkScreen.getFetcher(this.owner) != null) {
      NetworkScreen.getFetcher(this.owner).closeConnection();
      NetworkScreen.setState(this.owner, -3);
    }
  }
}
