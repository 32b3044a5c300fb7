import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * 重命名播放列表：检查新名字后交给RenamePlaylistTask
 */
final class RenamePlaylistListener
  implements CommandListener
{
  private final TextField nameField;
  private final String baseName;
  final MainCanvas canvas;
  final String path;

  RenamePlaylistListener(MainCanvas canvas, TextField nameField, String baseName, String path)
  {
    this.canvas = canvas;
    this.nameField = nameField;
    this.baseName = baseName;
    this.path = path;
  }

  public final void commandAction(Command cmd, Displayable displayable)
  {
    // Commands are told apart by label text, so any command with the same label acts the same.
    if (cmd.getLabel().equals(Config.basicTexts[17]))
    {
      String newName = this.nameField.getString();

      // The canvas comes back before any check, so every outcome below ends on the list screen.
      KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
      this.canvas.setFullScreenMode(true);

      // An unchanged name does nothing: no rename and no dialog.
      if (newName.equals(this.baseName))
      {
        return;
      }

      // Empty names and names AppUtils.isValidFileName rejects get the invalid-name dialog
      // instead.
      if ((AppUtils.isValidFileName(newName)) && (newName.length() > 0))
      {
        // Each existing playlist key is compared without its extension. A match shows dialog 3 and
        // stops the rename.
        Enumeration en = this.canvas.player.playlists.keys();
        while (en.hasMoreElements())
        {
          if (newName.equals(AppUtils.getFileNameWithoutExtension((String)en.nextElement())))
          {
            Config.dialogQueue.addFromTable(3);
            return;
          }
        }

        // RenamePlaylistTask resets the progress state to 0 when it ends.
        Config.progressState = 3;

        new Thread(new RenamePlaylistTask(this, newName, this.baseName)).start();
      }
      else
      {
        Config.dialogQueue.add(new Dialog(Config.basicTexts[54], newName + "\n" + Config.basicTexts[55], Config.basicTexts[17], null, SkinResources.messageBoxData[0]));
      }
    }
    else if (cmd.getLabel().equals(Config.basicTexts[53]))
    {
      KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
      this.canvas.setFullScreenMode(true);
    }
  }
}
