import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * 彩铃订购输入界面的命令监听器
 */
final class ScreenCommandListener implements CommandListener {
  
  /** 显示管理器引用 */
  private final Display display;
  /** 父级网络界面 */
  private final NetworkScreen owner;
  /** 返回的主画布 */
  private final MainCanvas nextScreen;
  
  /**
   * 创建命令监听器
   * @param owner 父级屏幕
   * @param display 显示管理器
   * @param canvas 主画布
   */
  ScreenCommandListener(NetworkScreen owner, Display display, MainCanvas nextScreen) {
    this.owner = owner;
    this.display = display;
    this.nextScreen = nextScreen;
  }

  /**
   * 处理网络设置命令
   * @param command 触发的命令
   * @param displayable 当前显示对象
   */
  public final void commandAction(Command command, Displayable displayable) {
    if (command == NetworkScreen.getOkCommand()) {
      owner.name = NetworkScreen.getNameField(owner).getString().trim();
      owner.url = NetworkScreen.getUrlField(owner).getString().trim();

      this.display.setCurrent(this.nextScreen);
      this.nextScreen.setFullScreenMode(true);
      Config.repaintAll = true;
    } else if (command == NetworkScreen.getCancelCommand()) {
      this.display.setCurrent(this.nextScreen);
      this.nextScreen.setFullScreenMode(true);
      Config.repaintAll = true;
    }
  }
}
