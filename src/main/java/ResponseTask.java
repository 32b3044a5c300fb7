import java.io.ByteArrayInputStream;

/**
 * 订购请求的后台任务
 */
final class ResponseTask implements Runnable {
  
  /** 父级网络界面 */
  private final NetworkScreen owner;
  /** 目标请求URL */
  private final String url;
  
  /**
   * 创建响应处理任务
   * @param owner 父级屏幕
   * @param url 请求URL
   */
  ResponseTask(NetworkScreen owner, String url) {
    this.owner = owner;
    this.url = url;
  }

  /**
   * 执行服务器响应处理
   */
  public final void run() {
    NetworkFetcher fetcher = null;
    ByteArrayInputStream byteArrayInputStream = null;
    Thread currentThread = NetworkScreen.getThread(owner);
    try {
      if (NetworkScreen.getThread(owner) != currentThread) {
        return;
      }
      //建立连接获取返回信息
      NetworkScreen.getFetcher(owner).load(this.url, Config.proxyMode);
      NetworkScreen.getTimeoutTask(owner).cancel();
      if (NetworkScreen.getThread(owner) != currentThread) {
        return;
      }
      
      fetcher = NetworkScreen.getFetcher(owner);
      if (fetcher.loaded) {
        System.out.println("OK");
        //解析服务器响应
        byteArrayInputStream = new ByteArrayInputStream(fetcher.data);
        NetworkScreen.getFetcher(owner).reset();
        NetworkScreen.setSongInfo(owner, NetworkScreen.getParser(owner).parse(byteArrayInputStream));
        byteArrayInputStream.close();
        if (NetworkScreen.getSongInfo(owner) == null) {//响应解析失败
          NetworkScreen.setState(owner, -3);
          return;
        }
        NetworkScreen.setResultInfo(owner, NetworkScreen.getSongInfo(owner));
      } 
      
      NetworkScreen.setState(owner, -2);
      Config.repaintAll = true;
    } catch (Exception e) {
      e.printStackTrace();
      if (NetworkScreen.getTimeoutTask(owner) != null) {
        NetworkScreen.getTimeoutTask(owner).cancel();
      }
    }
  }
}
