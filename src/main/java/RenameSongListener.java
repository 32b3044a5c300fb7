/*
 * Handles commands from the rename-song prompt. For the command labelled Config.basicTexts[17], it
 * returns to the canvas if the name is unchanged. It shows a dialog if the name is empty, contains
 * a reserved filename character, or matches another song in the same folder's group. Otherwise it
 * sets the progress state, repaints, stops playback if the song is playing, and hands the saved
 * playback state to a RenameSongTask thread. The command labelled basicTexts[53] only returns to
 * the canvas.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class RenameSongListener
  implements CommandListener
{
  private final TextField nameField;
  final Track song;
  final MainCanvas canvas;

  RenameSongListener(MainCanvas canvas, TextField nameField, Track song)
  {
    this.canvas = canvas;
    this.nameField = nameField;
    this.song = song;
  }

  public final void commandAction(Command cmd, Displayable disp)
  {
    if (cmd.getLabel().equals(Config.basicTexts[17]))
    {
      String newName = this.nameField.getString();

      // An unchanged name skips validation and simply closes the prompt.
      if (!this.song.fileName.equals(newName))
      {
        boolean valid = true;
        char[] chars = { '\\', '/', ':', '*', '?', '"', '<', '>', '|' };
        for (int i = 0; i < chars.length; i++)
        {
          int idx = newName.indexOf(chars[i]);
          if (idx != -1)
          {
            valid = false;
            break;
          }

        }

        if ((valid) && (newName.length() > 0))
        {
          boolean duplicate = false;

          // Only songs in the group for the song's parent folder are checked, by exact fileName
          // equality; a null group counts as no clash.
          Vector listSongs = this.canvas.player.getGroupSongs(AppUtils.getParentPath(this.song.path));

          if (listSongs != null)
          {
            int i = 0; for (int j = listSongs.size(); i < j; i++)
            {
              Track other = (Track)listSongs.elementAt(i);
              String otherName = other.fileName;

              if (otherName.equals(newName))
              {
                duplicate = true;
                break;
              }

            }

          }

          KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
          this.canvas.setFullScreenMode(true);

          if (duplicate)
          {
            Config.dialogQueue.addFromTable(3);
            return;
          }

          Config.progressState = 3;

          // serviceRepaints blocks until the pending repaint is done, so the progress state is
          // drawn before the work below begins.
          this.canvas.repaint();
          this.canvas.serviceRepaints();

          // Index, position and playing flag are read before any stop, so they still describe
          // playback as it was when passed to RenameSongTask.
          Track currentSong = this.canvas.player.currentSong;
          boolean isCurrent = currentSong != null ? this.song.equals(currentSong) : false;

          int currentIndex = this.canvas.player.currentIndex;

          long lastPos = this.canvas.player.getPosition();
          boolean isPlaying = this.canvas.player.playing;

          // The player is stopped only when the renamed song is the current one.
          if (isCurrent)
          {
            this.canvas.player.stopPlayer();
          }

          new Thread(new RenameSongTask(this, newName, isCurrent, currentIndex, lastPos, isPlaying)).start();
        }
        else
        {
          Config.dialogQueue.add(new Dialog(Config.basicTexts[54], newName + "\n" + Config.basicTexts[55], Config.basicTexts[17], null, SkinResources.messageBoxData[0]));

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
    else if (cmd.getLabel().equals(Config.basicTexts[53]))
    {
      KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
      this.canvas.setFullScreenMode(true);
    }
  }
}
