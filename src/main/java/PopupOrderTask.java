import java.io.ByteArrayInputStream;

/**
 * 订购请求的后台任务
 */
final class PopupOrderTask implements Runnable {
  
  /** 所属的彩铃订购弹出框 */
  private final RingOrderPopup owner;
  /** 目标请求URL */
  private final String url;
  
  /**
   * 创建订购请求任务
   * @param owner 所属的弹出框
   * @param url 请求URL
   */
  PopupOrderTask(RingOrderPopup owner, String url) {
    this.owner = owner;
    this.url = url;
  }

  /**
   * 发出订购请求并处理应答
   */
  public final void run() {
    NetworkFetcher fetcher = null;
    ByteArrayInputStream bytes = null;
    // The worker is read when run starts; the later check detects a replacement made while the
    // request was blocking.
    Thread currentThread = RingOrderPopup.getWorker(owner);
    try {
      if (RingOrderPopup.getWorker(owner) != currentThread) {
        return;
      }
      //建立连接获取返回信息
      RingOrderPopup.getFetcher(owner).load(this.url, Config.proxyMode);
      // Cancelled after load returns, whether it succeeded, failed or was aborted by the timeout.
      RingOrderPopup.getTimeoutTimer(owner).cancel();
      if (RingOrderPopup.getWorker(owner) != currentThread) {
        return;
      }
      
      fetcher = RingOrderPopup.getFetcher(owner);
      // A failed load skips parsing but still sets state -2 below.
      if (fetcher.loaded) {
        System.out.println("OK");
        //解析服务器响应
        bytes = new ByteArrayInputStream(fetcher.data);
        // Releases the fetcher's buffer; the stream keeps the bytes for parsing.
        RingOrderPopup.getFetcher(owner).reset();
        RingOrderPopup.setOrderResponse(owner, RingOrderPopup.getOrderParser(owner).parse(bytes));
        bytes.close();
        if (RingOrderPopup.getOrderResponse(owner) == null) {//响应解析失败
          RingOrderPopup.setOrderState(owner, -3);
          return;
        }
        RingOrderPopup.applyOrderResponse(owner, RingOrderPopup.getOrderResponse(owner));
      } 
      
      RingOrderPopup.setOrderState(owner, -2);
      Config.repaintAll = true;
    } catch (Exception e) {
      e.printStackTrace();
      // On any exception the timer is cancelled and the order state is left unchanged.
      if (RingOrderPopup.getTimeoutTimer(owner) != null) {
        RingOrderPopup.getTimeoutTimer(owner).cancel();
      }
    }
  }
}
