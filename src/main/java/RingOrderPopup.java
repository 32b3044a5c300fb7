import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * 当前歌曲的彩铃订购弹出框（# 键），流程同 RingtoneController 的订购
 */
public final class RingOrderPopup {

  /** 输入界面的确定/取消命令 */
  private static Command okCommand = new Command("确定", Command.OK, 1);
  private static Command cancelCommand = new Command("取消", Command.BACK, 1);

  /** 弹出框已打开 */
  boolean active;
  /** 请求进行中、出错或显示对话框：按键交给弹出框处理 */
  boolean busy;
  /** 正在显示对话框 */
  boolean showing;
  /** 订购流程已结束 */
  boolean finished;
  /** 歌曲名 */
  String songName;
  /** 歌手名 */
  String singerName;

  /** 订购请求状态 -1 处理中, -2 空闲, -3 出错 */
  private int orderState = -2;
  /** 开通请求状态 -1 处理中, -2 空闲, -3 出错 */
  private int enableState = -2;
  /**
   * Mode 1 asks to enable the service before ordering. Mode 2 is the final notice after the order
   * was sent.
   */
  private int dialogMode;
  private Dialog dialog;
  private OrderResponse orderResponse;
  private OrderResponseParser orderParser;
  private NetworkFetcher fetcher;
  private Timer timeoutTimer;
  private Thread worker;
  private TextField songField;
  private TextField singerField;

  /**
   * 为当前歌曲打开弹出框
   * @param track 歌曲
   * @param player 播放器
   */
  public final void show(Track track, MusicPlayer player) {
    // close() first, so a request left from an earlier song is stopped and all states are idle.
    close();
    this.songName = track.displayTitle;
    // Fallbacks: title from the file name and artist empty, so confirm() never encodes null.
    if (this.songName == null) {
      this.songName = AppUtils.getFileNameWithoutExtension(track.path);
    }
    this.singerName = track.displayArtist;
    if (this.singerName == null) {
      this.singerName = "";
    }
    this.active = true;
    Config.repaintAll = true;
  }

  /**
   * 是否在等待用户回答（对话框、出错）或不可取消的请求
   */
  public final boolean isModal() {
    // A pending order (-1) is not listed, so it stays cancellable. A pending enable request is
    // not.
    return this.showing || this.enableState == -1 || this.orderState == -3 || this.enableState == -3;
  }

  /**
   * 绘制弹出框
   */
  public final void draw(Graphics g, int x, int y, int width, int height) {
    g.setClip(x, y, width, height);
    g.setColor(0x000000);
    g.fillRect(x, y, width, height);
    g.setColor(0xFFFFFF);
    g.drawRect(x, y, width - 1, height - 1);
    g.setFont(SkinResources.fonts[SkinResources.messageBoxData[0]]);
    int lineHeight = SkinResources.fontHeights[SkinResources.messageBoxData[0]];
    // Centres two text lines. For example, height 100 and lineHeight 20 give top = y + 30.
    int top = y + (height - 2 * lineHeight) / 2;
    if (this.orderState == -1 || this.enableState == -1) {
      g.drawString("请求处理中", x + width / 2, top + lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
    } else if (this.orderState == -3 || this.enableState == -3) {
      g.drawString("订购失败!", x + width / 2, top + lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
    } else {
      g.drawString(new StringBuffer().append("歌曲名:").append(this.songName).toString(), x + 4, top, Graphics.TOP | Graphics.LEFT);
      g.drawString(new StringBuffer().append("歌手名:").append(this.singerName).toString(), x + 4, top + lineHeight, Graphics.TOP | Graphics.LEFT);
    }
    if (this.showing) {
      // The dialog draws at screen coordinates, so the clip is widened to the whole screen first.
      g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
      this.dialog.paint(g, SkinResources.messageBoxData[3], SkinResources.messageBoxData[4], SkinResources.infoBg.width, SkinResources.infoBg.height, 0);
    }
  }

  /**
   * 确定：按歌曲名与歌手名发出订购请求
   */
  public final void confirm() {
    // One fetcher is reused. A previous connection is closed rather than a second fetcher made.
    if (this.fetcher != null) {
      this.fetcher.closeConnection();
    } else {
      this.fetcher = new NetworkFetcher();
    }
    if (this.orderParser == null) {
      this.orderParser = new OrderResponseParser();
    }
    // The state is set before the timer and worker start, so their later state changes are not
    // overwritten.
    this.orderState = -1;
    refresh();
    this.timeoutTimer = new Timer();
    // Cancelled only through stopRequest(). Otherwise it marks the order failed after 30 s.
    this.timeoutTimer.schedule(new PopupOrderTimeoutTask(this), 30000L);
    String request = new StringBuffer().append("http://m.tunebox.example/EntCenter/MusicRing.aspx?song=")
        .append(UrlCodec.encode(this.songName, "UTF-8")).append("&singer=")
        .append(UrlCodec.encode(this.singerName, "UTF-8")).append("&mType=1&type=3").toString();
    System.out.println(new StringBuffer().append("@").append(request).toString());
    // getWorker exposes this thread to the background task. stopRequest() clears it to null.
    this.worker = new Thread(new PopupOrderTask(this, request));
    this.worker.setPriority(Thread.MAX_PRIORITY);
    this.worker.start();
    Config.repaintAll = true;
  }

  /**
   * 返回键：中止请求或关闭对话框
   */
  public final void cancelInput() {
    // A pending order can be aborted. A pending enable request cannot, and this call leaves it
    // running.
    if (this.orderState == -1) {
      stopRequest();
      this.orderState = -2;
    } else if (this.orderState == -3 || this.enableState == -3) {
      this.orderState = -2;
      this.enableState = -2;
    } else if (this.showing && this.enableState != -1) {
      this.showing = false;
    }
    refresh();
  }

  /**
   * 请求进行中或对话框显示时的按键
   */
  public final void handleKey(int key) {
    // An error is acknowledged only with key -6 or -5. Other keys are ignored until then.
    if (this.orderState == -3 || this.enableState == -3) {
      if (key == -6 || key == -5) {
        this.orderState = -2;
        this.enableState = -2;
      }
    } else if (this.showing) {
      if (key == -6 || key == -5) {
        // Accepting mode 1 starts the enable request. State -1 keeps the popup modal until it
        // ends.
        if (this.dialogMode == 1) {
          this.showing = false;
          this.enableState = -1;
          new Thread(new PopupEnableServiceTask(this)).start();
        } else if (this.finished) {
          // After the final notice, confirming closes the popup. The return skips refresh()
          // because close() already ran it.
          close();
          return;
        } else {
          this.showing = false;
        }
      } else if (key == -1) {
        this.dialog.scrollUp();
      } else if (key == -2) {
        this.dialog.scrollDown();
      }
    }
    refresh();
  }

  /**
   * 关闭弹出框
   */
  public final void close() {
    // Also called by show(). Always leaves every state idle and the popup inactive.
    stopRequest();
    this.orderState = -2;
    this.enableState = -2;
    this.showing = false;
    this.finished = false;
    this.active = false;
    refresh();
  }

  /**
   * 打开输入界面修改歌曲名与歌手名
   */
  public final void showInput(Display display, MainCanvas canvas) {
    Form form = new Form("彩铃订购");
    this.songField = new TextField("歌曲名:", this.songName, 64, TextField.ANY);
    this.singerField = new TextField("歌手名:", this.singerName, 64, TextField.ANY);
    form.append(this.songField);
    form.append(this.singerField);
    form.addCommand(okCommand);
    form.addCommand(cancelCommand);
    form.setCommandListener(new PopupInputListener(this, display, canvas));
    display.setCurrent(form);
  }
  /** 中止进行中的请求 */
  private void stopRequest() {
    // The timer is cancelled first, so it cannot mark the stopped request as failed.
    if (this.timeoutTimer != null) {
      this.timeoutTimer.cancel();
      this.timeoutTimer = null;
    }
    if (this.fetcher != null) {
      this.fetcher.closeConnection();
    }
    this.worker = null;
  }

  private void refresh() {
    // busy is derived. Any state change that skips refresh() leaves it stale.
    this.busy = this.orderState != -2 || this.enableState != -2 || this.showing;
    Config.repaintAll = true;
  }

  // accessors used by the background tasks
  static Thread getWorker(RingOrderPopup popup) {
    return popup.worker;
  }

  static NetworkFetcher getFetcher(RingOrderPopup popup) {
    return popup.fetcher;
  }

  static Timer getTimeoutTimer(RingOrderPopup popup) {
    return popup.timeoutTimer;
  }

  static OrderResponseParser getOrderParser(RingOrderPopup popup) {
    return popup.orderParser;
  }

  static OrderResponse setOrderResponse(RingOrderPopup popup, OrderResponse response) {
    popup.orderResponse = response;
    return response;
  }

  static OrderResponse getOrderResponse(RingOrderPopup popup) {
    return popup.orderResponse;
  }

  /**
   * 订购应答：未开通彩铃时询问是否开通
   */
  static void applyOrderResponse(RingOrderPopup popup, OrderResponse response) {
    // Only this return code leads to the enable prompt (mode 1). Any other code is treated as sent
    // and finishes the flow.
    if ("301001".equals(response.returnCode)) {
      popup.dialog = new Dialog("- 提示 -", "您好,您的手机还没有开通彩铃功能,是否现在开通并订制该彩铃?\n功能费:5元/月", "确定", "取消", 26);
      popup.dialogMode = 1;
    } else {
      popup.dialog = new Dialog("- 提示 -", "已发送订购请求，请留意手机短讯", "确定", null, 26);
      popup.dialogMode = 2;
      popup.finished = true;
    }
    popup.showing = true;
    popup.refresh();
  }

  static void setOrderState(RingOrderPopup popup, int state) {
    popup.orderState = state;
    popup.refresh();
  }

  static void setEnableState(RingOrderPopup popup, int state) {
    popup.enableState = state;
    popup.refresh();
  }

  static void showDialog(RingOrderPopup popup, Dialog dialog) {
    // Unlike the state setters, this does not call refresh(), so busy keeps its old value until
    // the next refresh.
    popup.dialog = dialog;
    popup.showing = true;
  }

  static void setDialogMode(RingOrderPopup popup, int mode) {
    popup.dialogMode = mode;
  }

  static Command getOkCommand() {
    return okCommand;
  }

  static Command getCancelCommand() {
    return cancelCommand;
  }

  static TextField getSongField(RingOrderPopup popup) {
    return popup.songField;
  }

  static TextField getSingerField(RingOrderPopup popup) {
    return popup.singerField;
  }
}
