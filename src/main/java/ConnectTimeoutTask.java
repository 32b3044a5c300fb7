import java.util.TimerTask;

/**
 * 开通请求超时任务
 */
final class ConnectTimeoutTask extends TimerTask {
  
  /** 父级网络界面 */
  private final NetworkScreen owner;
  
  /**
   * 创建连接超时任务
   * @param owner 父级屏幕
   */
  ConnectTimeoutTask(NetworkScreen owner) {
    super();
    this.owner = owner;
  }

  /**
   * 执行超时处理
   */
  public final void run() {
    if (NetworkScreen.getFetcher(owner) != null) {
      NetworkScreen.getFetcher(owner).closeConnection();
      NetworkScreen.setResult(owner, -3);
    }
  }
}
