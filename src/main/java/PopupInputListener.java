import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * 彩铃订购输入界面的命令监听器
 */
final class PopupInputListener implements CommandListener {
  
  /** 显示管理器引用 */
  private final Display display;
  /** 父级网络界面 */
  private final RingOrderPopup owner;
  /** 返回的主画布 */
  private final MainCanvas canvas;
  
  /**
   * 创建命令监听器
   * @param owner 父级屏幕
   * @param display 显示管理器
   * @param canvas 主画布
   */
  PopupInputListener(RingOrderPopup owner, Display display, MainCanvas canvas) {
    this.owner = owner;
    this.display = display;
    this.canvas = canvas;
  }

  /**
   * 处理网络设置命令
   * @param command 触发的命令
   * @param displayable 当前显示对象
   */
  public final void commandAction(Command command, Displayable displayable) {
    if (command == RingOrderPopup.getOkCommand()) {
      owner.songName = RingOrderPopup.getSongField(owner).getString().trim();
      owner.singerName = RingOrderPopup.getSingerField(owner).getString().trim();

      this.display.setCurrent(this.canvas);
      this.canvas.setFullScreenMode(true);
      Config.repaintAll = true;
    } else if (command == RingOrderPopup.getCancelCommand()) {
      this.display.setCurrent(this.canvas);
      this.canvas.setFullScreenMode(true);
      Config.repaintAll = true;
    }
  }
}
