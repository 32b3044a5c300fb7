import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class NewPlaylistListener
  implements CommandListener
{
  private final TextField nameField;
  final Track song;
  final MainCanvas canvas;

  NewPlaylistListener(MainCanvas canvas, TextField nameField, Track song)
  {
    this.canvas = canvas;
    this.nameField = nameField;
    this.song = song;
  }

  public final void commandAction(Command cmd, Displayable displayable)
  {
    if (cmd.getLabel().equals(Config.basicTexts[17]))
    {
      String pltName = this.nameField.getString();

      System.out.println(pltName);
      boolean valid = AppUtils.isValidFileName(pltName);
      if ((valid) && (pltName.length() > 0))
      {
        boolean duplicate = false;

        String pName = null;
        Hashtable tempHashtable = this.canvas.player.playlists;

        Enumeration en = tempHashtable.keys();
        while (en.hasMoreElements())
        {
          pName = (String)en.nextElement();
          pName = AppUtils.getFileNameWithoutExtension(pName);
          System.out.println("key:" + pName);

          if ((pName != null) && (pName.equals(pltName)))
          {
            duplicate = true;
            break;
          }
        }

        KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
        this.canvas.setFullScreenMode(true);

        if (duplicate)
        {
          Config.dialogQueue.addFromTable(3);
          return;
        }

        String plfName = Config.defaultDrive + "KuGou/" + "kugouplaylist/" + pltName + ".m3u";

        this.canvas.player.createPlaylist(plfName);
        if (this.song != null) this.canvas.player.addToPlaylist(this.song, plfName);

        Config.progressState = 3;

        new Thread(new CreatePlaylistTask(this, plfName, pltName)).start();
      }
      else
      {
        Config.dialogQueue.add(new Dialog(Config.basicTexts[54], pltName + "\n" + Config.basicTexts[55], Config.basicTexts[17], null, SkinResources.messageBoxData[0]));

        KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
        this.canvas.setFullScreenMode(true);
      }

    }
    else if (cmd.getLabel().equals(Config.basicTexts[53]))
    {
      KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
      this.canvas.setFullScreenMode(true);
    }
  }
}
