import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ActionQueue {
   private Vector dialogs;
   private DialogListener listener;


   public ActionQueue(DialogListener listener) {
      this.listener = listener;
      this.dialogs = new Vector();
   }

   public final boolean addFromTable(int tableIndex) {
      if(tableIndex >= 0 && tableIndex < Config.dialogTexts.length && this.dialogs.size() < 5) {
         String title = Config.dialogTexts[tableIndex][0];
         String message = Config.dialogTexts[tableIndex][1];
         String firstOption = null;
         String secondOption = null;
         if(Config.dialogTexts[tableIndex].length >= 3) {
            firstOption = Config.dialogTexts[tableIndex][2];
         }

         if(Config.dialogTexts[tableIndex].length >= 4) {
            secondOption = Config.dialogTexts[tableIndex][3];
         }

         this.dialogs.addElement(new Dialog(title, message, firstOption, secondOption, SkinResources.messageBoxData[0]));
         return true;
      } else {
         return false;
      }
   }

   public final void add(Dialog dialog) {
      if(this.dialogs.size() < 5) {
         this.dialogs.addElement(dialog);
      }
   }

   public final void paintHead(Graphics graphics, int x, int y, int width, int height) {
      if(this.dialogs.size() > 0) {
         ((Dialog)this.dialogs.elementAt(0)).paint(graphics, x, y, width, height, 0);
      }

   }

   public final void dispatch(int key) {
      if(this.dialogs.size() > 0) {
         this.listener.onDialogKey((Dialog)this.dialogs.elementAt(0), key);
      }

      if(!Config.blinkFlag) {
         Config.scratchBuffer[Math.min(Config.scratchBuffer.length - 1, Config.bufferIndex++)] = (byte)key;
      }

      if(key == -1 && this.dialogs.size() > 0) {
         ((Dialog)this.dialogs.elementAt(0)).scrollUp();
      }

      if(key == -2 && this.dialogs.size() > 0) {
         ((Dialog)this.dialogs.elementAt(0)).scrollDown();
      }

   }

   public final void removeHead() {
      if(this.dialogs.size() > 0) {
         this.dialogs.removeElementAt(0);
      }

   }

   public final boolean hasItems() {
      return this.dialogs.size() > 0;
   }
}
