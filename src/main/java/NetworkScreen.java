import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * 当前歌曲的彩铃订购弹出框（# 键），流程同 RingtoneController 的订购
 */
public final class NetworkScreen {

  /** 输入界面的确定/取消命令 */
  private static Command okCommand = new Command("确定", Command.OK, 1);
  private static Command cancelCommand = new Command("取消", Command.BACK, 1);

  /** 弹出框已打开 */
  boolean active;
  /** 请求进行中、出错或显示对话框：按键交给弹出框处理 */
  boolean editing;
  /** 正在显示对话框 */
  boolean showing;
  /** 订购流程已结束 */
  boolean finished;
  /** 歌曲名 */
  String name;
  /** 歌手名 */
  String url;

  /** 订购请求状态 -1 处理中, -2 空闲, -3 出错 */
  private int state = -2;
  /** 开通请求状态 -1 处理中, -2 空闲, -3 出错 */
  private int result = -2;
  private int mode;
  private Dialog dialog;
  private StringPair songInfo;
  private ResponseParser parser;
  private NetworkFetcher fetcher;
  private Timer timeoutTask;
  private Thread thread;
  private TextField nameField;
  private TextField urlField;

  /**
   * 为当前歌曲打开弹出框
   * @param track 歌曲
   * @param player 播放器
   */
  public final void show(TrackInfo2 track, MusicPlayer player) {
    close();
    this.name = track.displayName;
    if (this.name == null) {
      this.name = AppUtils.getFileNameWithoutExtension(track.path);
    }
    this.url = track.displayText;
    if (this.url == null) {
      this.url = "";
    }
    this.active = true;
    Config.repaintAll = true;
  }

  /**
   * 是否在等待用户回答（对话框、出错）或不可取消的请求
   */
  public final boolean isActive() {
    return this.showing || this.result == -1 || this.state == -3 || this.result == -3;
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
    int top = y + (height - 2 * lineHeight) / 2;
    if (this.state == -1 || this.result == -1) {
      g.drawString("请求处理中", x + width / 2, top + lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
    } else if (this.state == -3 || this.result == -3) {
      g.drawString("订购失败!", x + width / 2, top + lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
    } else {
      g.drawString(new StringBuffer().append("歌曲名:").append(this.name).toString(), x + 4, top, Graphics.TOP | Graphics.LEFT);
      g.drawString(new StringBuffer().append("歌手名:").append(this.url).toString(), x + 4, top + lineHeight, Graphics.TOP | Graphics.LEFT);
    }
    if (this.showing) {
      g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
      this.dialog.paint(g, SkinResources.messageBoxData[3], SkinResources.messageBoxData[4], SkinResources.infoBg.width, SkinResources.infoBg.height, 0);
    }
  }

  /**
   * 确定：按歌曲名与歌手名发出订购请求
   */
  public final void confirm() {
    if (this.fetcher != null) {
      this.fetcher.closeConnection();
    } else {
      this.fetcher = new NetworkFetcher();
    }
    if (this.parser == null) {
      this.parser = new ResponseParser();
    }
    this.state = -1;
    refresh();
    this.timeoutTask = new Timer();
    this.timeoutTask.schedule(new ReadTimeoutTask(this), 30000L);
    String request = new StringBuffer().append("http://m.tunebox.example/EntCenter/MusicRing.aspx?song=")
        .append(UrlCodec.encode(this.name, "UTF-8")).append("&singer=")
        .append(UrlCodec.encode(this.url, "UTF-8")).append("&mType=1&type=3").toString();
    System.out.println(new StringBuffer().append("@").append(request).toString());
    this.thread = new Thread(new ResponseTask(this, request));
    this.thread.setPriority(Thread.MAX_PRIORITY);
    this.thread.start();
    Config.repaintAll = true;
  }

  /**
   * 返回键：中止请求或关闭对话框
   */
  public final void cancelInput() {
    if (this.state == -1) {
      stopRequest();
      this.state = -2;
    } else if (this.state == -3 || this.result == -3) {
      this.state = -2;
      this.result = -2;
    } else if (this.showing && this.result != -1) {
      this.showing = false;
    }
    refresh();
  }

  /**
   * 请求进行中或对话框显示时的按键
   */
  public final void handleKey(int key) {
    if (this.state == -3 || this.result == -3) {
      if (key == -6 || key == -5) {
        this.state = -2;
        this.result = -2;
      }
    } else if (this.showing) {
      if (key == -6 || key == -5) {
        if (this.mode == 1) {
          this.showing = false;
          this.result = -1;
          new Thread(new SendMessageTask(this)).start();
        } else if (this.finished) {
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
    stopRequest();
    this.state = -2;
    this.result = -2;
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
    this.nameField = new TextField("歌曲名:", this.name, 64, TextField.ANY);
    this.urlField = new TextField("歌手名:", this.url, 64, TextField.ANY);
    form.append(this.nameField);
    form.append(this.urlField);
    form.addCommand(okCommand);
    form.addCommand(cancelCommand);
    form.setCommandListener(new ScreenCommandListener(this, display, canvas));
    display.setCurrent(form);
  }
  /** 中止进行中的请求 */
  private void stopRequest() {
    if (this.timeoutTask != null) {
      this.timeoutTask.cancel();
      this.timeoutTask = null;
    }
    if (this.fetcher != null) {
      this.fetcher.closeConnection();
    }
    this.thread = null;
  }

  private void refresh() {
    this.editing = this.state != -2 || this.result != -2 || this.showing;
    Config.repaintAll = true;
  }

  // accessors used by the background tasks
  static Thread getThread(NetworkScreen screen) {
    return screen.thread;
  }

  static NetworkFetcher getFetcher(NetworkScreen screen) {
    return screen.fetcher;
  }

  static Timer getTimeoutTask(NetworkScreen screen) {
    return screen.timeoutTask;
  }

  static ResponseParser getParser(NetworkScreen screen) {
    return screen.parser;
  }

  static StringPair setSongInfo(NetworkScreen screen, StringPair info) {
    screen.songInfo = info;
    return info;
  }

  static StringPair getSongInfo(NetworkScreen screen) {
    return screen.songInfo;
  }

  /**
   * 订购应答：未开通彩铃时询问是否开通
   */
  static void setResultInfo(NetworkScreen screen, StringPair info) {
    if ("301001".equals(info.name)) {
      screen.dialog = new Dialog("- 提示 -", "您好,您的手机还没有开通彩铃功能,是否现在开通并订制该彩铃?\n功能费:5元/月", "确定", "取消", 26);
      screen.mode = 1;
    } else {
      screen.dialog = new Dialog("- 提示 -", "已发送订购请求，请留意手机短讯", "确定", null, 26);
      screen.mode = 2;
      screen.finished = true;
    }
    screen.showing = true;
    screen.refresh();
  }

  static void setState(NetworkScreen screen, int state) {
    screen.state = state;
    screen.refresh();
  }

  static void setResult(NetworkScreen screen, int result) {
    screen.result = result;
    screen.refresh();
  }

  static void showDialog(NetworkScreen screen, Dialog dialog) {
    screen.dialog = dialog;
    screen.showing = true;
  }

  static void setMode(NetworkScreen screen, int mode) {
    screen.mode = mode;
  }

  static Command getOkCommand() {
    return okCommand;
  }

  static Command getCancelCommand() {
    return cancelCommand;
  }

  static TextField getNameField(NetworkScreen screen) {
    return screen.nameField;
  }

  static TextField getUrlField(NetworkScreen screen) {
    return screen.urlField;
  }
}
