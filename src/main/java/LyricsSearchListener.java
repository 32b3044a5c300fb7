import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class LyricsSearchListener
  implements CommandListener
{
  final MainCanvas canvas;
  final Track track;
  final TextField titleField;
  final TextField artistField;

  LyricsSearchListener(MainCanvas canvas, Track track, TextField titleField, TextField artistField)
  {
    this.canvas = canvas;
    this.track = track;
    this.titleField = titleField;
    this.artistField = artistField;
  }

  public final void commandAction(Command cmd, Displayable disp)
  {
    // Both commands return to the main canvas; only the command labelled basicTexts[17] starts a
    // new search.
    KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
    this.canvas.setFullScreenMode(true);

    if (cmd.getLabel().equals(Config.basicTexts[17]))
    {
      //记下修改后的歌名和歌手，再重新搜索歌词
      this.track.titleOverride = this.titleField.getString();
      this.track.artistOverride = this.artistField.getString();
      // The search runs on its own thread so this callback returns at once.
      new Thread(new LyricsSearchTask(this)).start();
    }
  }
}
