/*
 * Handles the two commands of the ring order input form. OK stores the trimmed song and singer
 * text on the owner, and Cancel leaves the old values. Both put the main canvas back in
 * full-screen mode and request a full repaint; any other command is ignored.
 */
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
  /** 所属的彩铃订购弹出框 */
  private final RingOrderPopup owner;
  /** 返回的主画布 */
  private final MainCanvas canvas;
  
  /**
   * 创建命令监听器
   * @param owner 所属的弹出框
   * @param display 显示管理器
   * @param canvas 主画布
   */
  PopupInputListener(RingOrderPopup owner, Display display, MainCanvas canvas) {
    this.owner = owner;
    this.display = display;
    this.canvas = canvas;
  }

  /**
   * 确定：记下修改后的歌曲名与歌手名；两个命令都回到主画布
   * @param command 触发的命令
   * @param displayable 当前显示对象
   */
  public final void commandAction(Command command, Displayable displayable) {
    // Commands are matched by identity against the popup's shared Command objects.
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
