import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class FormCommandHandler
  implements CommandListener
{
  final MainCanvas canvas;
  final TrackInfo2 track;
  final TextField titleField;
  final TextField artistField;

  FormCommandHandler(MainCanvas cv, TrackInfo2 song, TextField title, TextField artist)
  {
    this.canvas = cv;
    this.track = song;
    this.titleField = title;
    this.artistField = artist;
  }

  public final void commandAction(Command cmd, Displayable disp)
  {
    KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
    this.canvas.setFullScreenMode(true);

    if (cmd.getLabel().equals(Config.basicTexts[17]))
    {
      //记下修改后的歌名和歌手，再重新搜索歌词
      this.track.extraText = this.titleField.getString();
      this.track.unusedText = this.artistField.getString();
      new Thread(new SongSaveTask(this)).start();
    }
  }
}
