/*
 * Handles commands from the new-playlist name prompt. For the command labelled
 * Config.basicTexts[17], it checks the typed name and shows a dialog if the name is invalid or
 * already used. Otherwise it creates an .m3u playlist, adds the given track when there is one, and
 * starts a CreatePlaylistTask thread. The command labelled basicTexts[53] only returns to the main
 * canvas.
 */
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
      String name = this.nameField.getString();

      System.out.println(name);
      boolean valid = AppUtils.isValidFileName(name);
      if ((valid) && (name.length() > 0))
      {
        boolean duplicate = false;

        String existing = null;
        Hashtable playlists = this.canvas.player.playlists;

        // Keys are compared after their extension is stripped, by exact, case-sensitive equality
        // with the typed name.
        Enumeration en = playlists.keys();
        while (en.hasMoreElements())
        {
          existing = (String)en.nextElement();
          existing = AppUtils.getFileNameWithoutExtension(existing);
          System.out.println("key:" + existing);

          if ((existing != null) && (existing.equals(name)))
          {
            duplicate = true;
            break;
          }
        }

        // The main canvas is shown again before any dialog is queued, on both the duplicate and
        // the success path.
        KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
        this.canvas.setFullScreenMode(true);

        if (duplicate)
        {
          Config.dialogQueue.addFromTable(3);
          return;
        }

        // The playlist file is placed under the KuGou/kugouplaylist folder of the default drive
        // and named after the typed text.
        String path = Config.defaultDrive + "KuGou/" + "kugouplaylist/" + name + ".m3u";

        this.canvas.player.createPlaylist(path);
        if (this.song != null) this.canvas.player.addToPlaylist(this.song, path);

        // The progress state is set before the task thread starts, so it is in place while that
        // task runs.
        Config.progressState = 3;

        new Thread(new CreatePlaylistTask(this, path, name)).start();
      }
      else
      {
        Config.dialogQueue.add(new Dialog(Config.basicTexts[54], name + "\n" + Config.basicTexts[55], Config.basicTexts[17], null, SkinResources.messageBoxData[0]));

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
