import java.io.IOException;
import java.io.InputStream;

/**
 * 开通彩铃业务的后台任务
 */
final class PopupEnableServiceTask implements Runnable {
  
  /** 父级网络界面 */
  private final RingOrderPopup owner;
  
  /**
   * 创建发送消息任务
   * @param owner 父级屏幕
   */
  PopupEnableServiceTask(RingOrderPopup owner) {
    this.owner = owner;
  }

  /**
   * 执行发送消息任务
   */
  public final void run() {
    boolean success = false;
    InputStream inputStream = null;
    NetworkFetcher fetcher = null;
    String resultMessage = null;

    fetcher = new NetworkFetcher();
    try {
      inputStream = fetcher.openStream(RingOrderPopup.getOrderResponse(owner).registerAddress, Config.proxyMode);
      if (inputStream != null) {
        success = true;
        inputStream.close();
        inputStream = null;
      }
      
      if (success) {
        resultMessage = "发送消息成功";
      } else {
        resultMessage = "发送消息失败";
      }
    } catch (IOException e) {
      e.printStackTrace();
      resultMessage = "发送消息失败";
    }

    Dialog resultDialog = new Dialog("- 提示 -", resultMessage, "确定", null, 2|8|16);
    RingOrderPopup.showDialog(owner, resultDialog);
    owner.finished = true;
    RingOrderPopup.setDialogMode(owner, 2);
    RingOrderPopup.setEnableState(owner, -2);
    Config.repaintAll = true;
  }
}
