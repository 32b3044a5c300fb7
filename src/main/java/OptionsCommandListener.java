import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

// 短信内容输入框：“继续”转到收件人表单，“退出”回到主画布
final class OptionsCommandListener implements CommandListener {
   private final HelpScreen helpScreen;

   OptionsCommandListener(HelpScreen helpScreen) {
      this.helpScreen = helpScreen;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == HelpScreen.getContinueCommand(this.helpScreen)) {
         // The text is saved before switching, so it is kept once the box is replaced by the form.
         this.helpScreen.messageText = HelpScreen.getContentBox(this.helpScreen).getString();
         KuGouPlayer.display.setCurrent(HelpScreen.getForm(this.helpScreen));
      } else if(command == HelpScreen.getExitCommand(this.helpScreen)) {
         KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
         // Full repaint because the canvas was hidden behind the text box.
         Config.repaintAll = true;
      }
   }
}
