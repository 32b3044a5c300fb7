/*
 * Runnable that opens the owner's parsed registerAddress through NetworkFetcher and shows a
 * success or failure dialog. It then moves the popup into its finished state.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * 开通彩铃业务的后台任务
 */
final class PopupEnableServiceTask implements Runnable {
  
  /** 所属的彩铃订购弹出框 */
  private final RingOrderPopup owner;
  
  /**
   * 创建开通彩铃任务
   * @param owner 所属的弹出框
   */
  PopupEnableServiceTask(RingOrderPopup owner) {
    this.owner = owner;
  }

  /**
   * 发出开通请求并显示结果
   */
  public final void run() {
    boolean success = false;
    InputStream inputStream = null;
    NetworkFetcher fetcher = null;
    String resultMessage = null;

    fetcher = new NetworkFetcher();
    try {
      inputStream = fetcher.openStream(RingOrderPopup.getOrderResponse(owner).registerAddress, Config.proxyMode);
      // Success only means that a stream was opened; its content is never read before the stream
      // is closed.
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

    Dialog resultDialog = new Dialog("- 提示 -", resultMessage, "确定", null, 26);
    RingOrderPopup.showDialog(owner, resultDialog);
    // The dialog is shown first, then the popup's state fields change and a full repaint is
    // requested.
    owner.finished = true;
    RingOrderPopup.setDialogMode(owner, 2);
    RingOrderPopup.setEnableState(owner, -2);
    Config.repaintAll = true;
  }
}
