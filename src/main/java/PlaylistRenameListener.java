import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class PlaylistRenameListener
  implements CommandListener
{
  private final TextField nameField;
  final TrackInfo2 playlist;
  final MainCanvas canvas;

  PlaylistRenameListener(MainCanvas cv, TextField pltName, TrackInfo2 pl)
  {
    this.canvas = cv;
    this.nameField = pltName;
    this.playlist = pl;
  }

  public final void commandAction(Command cmd, Displayable disp)
  {
    if (cmd.getLabel().equals(Config.historyUrls[17]))
    {
      String newFnameWithExtension = this.nameField.getString();

      if (!this.playlist.fileName.equals(newFnameWithExtension))
      {
        boolean ifSatisfy = true;
        char[] chars = { '\\', '/', ':', '*', '?', '"', '<', '>', '|' };
        for (int i = 0; i < chars.length; i++)
        {
          int idx = newFnameWithExtension.indexOf(chars[i]);
          if (idx != -1)
          {
            ifSatisfy = false;
            break;
          }

        }

        if ((ifSatisfy) && (newFnameWithExtension.length() > 0))
        {
          boolean isduplicate = false;

          Vector listSongs = this.canvas.player.getGroupSongs(AppUtils.getParentPath(this.playlist.path));

          if (listSongs != null)
          {
            int i = 0; for (int j = listSongs.size(); i < j; i++)
            {
              TrackInfo2 temp = (TrackInfo2)listSongs.elementAt(i);
              String name_temp = temp.fileName;

              if (name_temp.equals(newFnameWithExtension))
              {
                isduplicate = true;
                break;
              }

            }

          }

          KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
          this.canvas.setFullScreenMode(true);

          if (isduplicate)
          {
            Config.cyScreen.addFromTable(3);
            return;
          }

          Config.progressState = 3;

          this.canvas.repaint();
          this.canvas.serviceRepaints();

          TrackInfo2 currentSong = this.canvas.player.currentSong;
          boolean isCurrent = currentSong != null ? this.playlist.equals(currentSong) : false;

          int currentIndex = this.canvas.player.currentIndex;

          long lastPos = this.canvas.player.getPosition();
          boolean isPlaying = this.canvas.player.playing;

          if (isCurrent)
          {
            this.canvas.player.stopPlayer();
          }

          new Thread(new RenameTask(this, newFnameWithExtension, isCurrent, currentIndex, lastPos, isPlaying)).start();
        }
        else
        {
          Config.cyScreen.add(new Dialog(Config.historyUrls[54], newFnameWithExtension + "\n" + Config.historyUrls[55], Config.historyUrls[17], null, SkinResources.messageBoxData[0]));

          KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
          this.canvas.setFullScreenMode(true);
        }

      }
      else
      {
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
