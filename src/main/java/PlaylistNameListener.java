import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class PlaylistNameListener
  implements CommandListener
{
  private final TextField nameField;
  final TrackInfo2 playlist;
  final MainCanvas canvas;

  PlaylistNameListener(MainCanvas cv, TextField nf, TrackInfo2 pl)
  {
    this.canvas = cv;
    this.nameField = nf;
    this.playlist = pl;
  }

  public final void commandAction(Command cmd, Displayable displayable)
  {
    if (cmd.getLabel().equals(Config.historyUrls[17]))
    {
      String pltName = this.nameField.getString();

      System.out.println(pltName);
      boolean ifSatisfy = AppUtils.isValidFileName(pltName);
      if ((ifSatisfy) && (pltName.length() > 0))
      {
        boolean isduplicate = false;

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
            isduplicate = true;
            break;
          }
        }

        KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
        this.canvas.setFullScreenMode(true);

        if (isduplicate)
        {
          Config.cyScreen.addFromTable(3);
          return;
        }

        String plfName = Config.defaultDrive + "KuGou/" + "kugouplaylist/" + pltName + ".m3u";

        this.canvas.player.createPlaylist(plfName);
        if (this.playlist != null) this.canvas.player.addToPlaylist(this.playlist, plfName);

        Config.progressState = 3;

        new Thread(new SaveLyricsTask(this, plfName, pltName)).start();
      }
      else
      {
        Config.cyScreen.add(new Dialog(Config.historyUrls[54], pltName + "\n" + Config.historyUrls[55], Config.historyUrls[17], null, SkinResources.messageBoxData[0]));

        KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
        this.canvas.setFullScreenMode(true);
      }

    }
    else if (cmd.getLabel().equals(Config.historyUrls[53]))
    {
      KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
      this.canvas.setFullScreenMode(true);
    }
  }
}
