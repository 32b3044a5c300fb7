import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SongEditForm {

    public static Command saveCommand = new Command("Сохр?", Command.OK, 0);
    public static Command exitCommand = new Command("Выйти?", Command.BACK, 0);

    private Form form;
    private TextField titleField;
    private TextField artistField;
    private TextField albumField;
    private TextField yearField;
    private ChoiceGroup genreChoice;

    public SongEditForm(String title, CommandListener listener) {
        this.form = new Form(title);
        this.form.setCommandListener(listener);
    }

    public final void fillFields(Track item) {
        if (item == null) {
            return;
        }

        form.deleteAll();

        // 添加文本字段（每个都用 try-catch 包装）
        try {
            titleField = new TextField("Название:", item.title, item.title == null ? 50 : Math.max(50, item.title.length()), TextField.ANY);
            form.append(titleField);
        } catch (Exception ex) {}

        try {
            artistField = new TextField("Исполнитель:", item.artist, item.artist == null ? 50 : Math.max(50, item.artist.length()), TextField.ANY);
            form.append(artistField);
        } catch (Exception ex) {}

        try {
            albumField = new TextField("Альбом:", item.album, item.album == null ? 50 : Math.max(50, item.album.length()), TextField.ANY);
            form.append(albumField);
        } catch (Exception ex) {}

        try {
            yearField = new TextField("Дата выпуска/год:", item.year, item.year == null ? 15 : Math.max(15, item.year.length()), TextField.ANY);
            form.append(yearField);
        } catch (Exception ex) {}

        // 处理流派选择
        try {
            genreChoice = new ChoiceGroup("Жанр:", Choice.POPUP, Genres.names, null);
            for (int i = Genres.names.length - 1; i >= 0; i--) {
                String genre = Genres.names[i];
                if (genre.equals(item.genre)) {
                    genreChoice.setSelectedIndex(i, true);
                    break;
                }
            }
            form.append(genreChoice);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 处理文件格式相关信息
        if (item.extension.equals("mp3") || item.extension.equals("wma") || item.extension.equals("wav")) {
            if (item.bitrate != -1) {
                form.append(new TextField("Качество:", item.bitrate + "kbps" + (item.isVbr ? "(VBR)" : ""), 15, TextField.UNEDITABLE));
            }
            if (item.sampleRate != -1) {
                form.append(new TextField("Частота:", item.sampleRate + "Hz", 15, TextField.UNEDITABLE));
            }
            if (item.channelMode != null) {
                form.append(new TextField("Дорожка:", item.channelMode, 15, TextField.UNEDITABLE));
            }
        }

        // 添加其他字段
        if (item.extension.equals("mp3")) {
            form.append(new TextField("Запись:", item.original ? "Да" : "Нет", 15, TextField.UNEDITABLE));
            form.append(new TextField("CopyRight:", item.copyright ? "Да" : "Нет", 15, TextField.UNEDITABLE));
        } else if (item.extension.equals("wma") && item.formatVersion != null) {
            form.append(new TextField("WM版本:", item.formatVersion + "", 15, TextField.UNEDITABLE));
        }

        form.append(new TextField("Время:", AppUtils.formatTime(item.duration, 1) + "", 15, TextField.UNEDITABLE));
        form.append(new TextField("Размер(bytes):", item.fileSize + "", 30, TextField.UNEDITABLE));
        if (item.path != null) {
            form.append(new TextField("Сохранение:", item.path, item.path.length(), TextField.UNEDITABLE));
        }

        form.addCommand(saveCommand);
        form.addCommand(exitCommand);
    }

    public final void show(Display display) {
        display.setCurrent(form);
    }

    public final boolean applyEdits(Track item) {
        item.title = titleField.getString();
        item.artist = artistField.getString();
        item.album = albumField.getString();
        item.year = yearField.getString();
        item.genre = Genres.names[genreChoice.getSelectedIndex()];
        boolean ok = false;

        if (SongItem.canWrite(item)) {
            if (item.extension.toLowerCase().equals("mp3")) {
                Id3Writer writer = new Id3Writer();
                if (true && !Id3Writer.writeTag(item, "GB2312")) {
                    return ok;
                }
                if (false && !writer.rewriteTag(item, "GB2312")) {
                    return ok;
                }
            } else {
                if (!Id3v1Appender.writeTag(item, "GB2312")) {
                    return ok;
                }
            }
        } else {
            return ok;
        }

        ok = true;
        return ok;
    }
}
