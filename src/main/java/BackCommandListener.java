import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

// 发送结果提示框的“确定”：回到主画布
final class BackCommandListener implements CommandListener {
   private final HelpScreen helpScreen;

   BackCommandListener(HelpScreen helpScreen) {
      this.helpScreen = helpScreen;
   }

   /**
    * Only the dialog's OK command returns to the main canvas, and it flags a full repaint so the
    * whole canvas is redrawn.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if(command == HelpScreen.getOkCommand(this.helpScreen)) {
         KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
         Config.repaintAll = true;
      }
   }
}
