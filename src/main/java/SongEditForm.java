/*
 * Builds an edit form for one track and writes the edited values back. The constructor creates an
 * empty Form bound to a listener. fillFields(track) clears it, appends editable title, artist,
 * album and year fields and a genre popup, then read-only technical fields chosen by file
 * extension, and adds the save and exit commands. applyEdits(track) copies the editable values
 * into the track and writes a tag to the file. fillFields must run before applyEdits, because the
 * field references it reads are set only there.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SongEditForm {

    /**
     * Static so the listener can compare incoming commands against these same instances.
     */
    public static Command saveCommand = new Command("Сохр?", Command.OK, 0);
    public static Command exitCommand = new Command("Выйти?", Command.BACK, 0);

    /**
     * The field references are replaced on each successful fillFields, so applyEdits reads the
     * most recently built form.
     */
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

    public final void fillFields(Track track) {
        if (track == null) {
            return;
        }

        // Removes the items of any earlier track so repeated calls don't stack fields.
        form.deleteAll();

        // 添加文本字段（每个都用 try-catch 包装）
        try {
            // The max size is 50, or the title's length when that is longer: a 72-character title
            // gives 72, so the initial text fits, and a null title gives 50. Each field sits in
            // its own try, so one failed constructor only drops that field.
            titleField = new TextField("Название:", track.title, track.title == null ? 50 : Math.max(50, track.title.length()), TextField.ANY);
            form.append(titleField);
        } catch (Exception ex) {}

        try {
            artistField = new TextField("Исполнитель:", track.artist, track.artist == null ? 50 : Math.max(50, track.artist.length()), TextField.ANY);
            form.append(artistField);
        } catch (Exception ex) {}

        try {
            albumField = new TextField("Альбом:", track.album, track.album == null ? 50 : Math.max(50, track.album.length()), TextField.ANY);
            form.append(albumField);
        } catch (Exception ex) {}

        try {
            // Same sizing rule as above, with 15 as the floor.
            yearField = new TextField("Дата выпуска/год:", track.year, track.year == null ? 15 : Math.max(15, track.year.length()), TextField.ANY);
            form.append(yearField);
        } catch (Exception ex) {}

        // 处理流派选择
        try {
            genreChoice = new ChoiceGroup("Жанр:", Choice.POPUP, Genres.names, null);
            // Scans from the last name down and stops at the first match, so a duplicated name
            // selects its higher index. With no match the popup keeps its default selection.
            for (int i = Genres.names.length - 1; i >= 0; i--) {
                String genre = Genres.names[i];
                if (genre.equals(track.genre)) {
                    genreChoice.setSelectedIndex(i, true);
                    break;
                }
            }
            form.append(genreChoice);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 处理文件格式相关信息
        if (track.extension.equals("mp3") || track.extension.equals("wma") || track.extension.equals("wav")) {
            // A value of -1 (or null for the channel mode) marks an unknown property, which is
            // then left out. For example, 128 with isVbr set shows "128kbps(VBR)".
            if (track.bitrate != -1) {
                form.append(new TextField("Качество:", track.bitrate + "kbps" + (track.isVbr ? "(VBR)" : ""), 15, TextField.UNEDITABLE));
            }
            if (track.sampleRate != -1) {
                form.append(new TextField("Частота:", track.sampleRate + "Hz", 15, TextField.UNEDITABLE));
            }
            if (track.channelMode != null) {
                form.append(new TextField("Дорожка:", track.channelMode, 15, TextField.UNEDITABLE));
            }
        }

        // 添加其他字段
        if (track.extension.equals("mp3")) {
            form.append(new TextField("Запись:", track.original ? "Да" : "Нет", 15, TextField.UNEDITABLE));
            form.append(new TextField("CopyRight:", track.copyright ? "Да" : "Нет", 15, TextField.UNEDITABLE));
        } else if (track.extension.equals("wma") && track.formatVersion != null) {
            form.append(new TextField("WM版本:", track.formatVersion + "", 15, TextField.UNEDITABLE));
        }

        form.append(new TextField("Время:", AppUtils.formatTime(track.duration, 1) + "", 15, TextField.UNEDITABLE));
        form.append(new TextField("Размер(bytes):", track.fileSize + "", 30, TextField.UNEDITABLE));
        if (track.path != null) {
            // The max size equals the path length, so the whole path fits.
            form.append(new TextField("Сохранение:", track.path, track.path.length(), TextField.UNEDITABLE));
        }

        // Form.addCommand has no effect for a command already on the screen, so refilling the form
        // doesn't duplicate them.
        form.addCommand(saveCommand);
        form.addCommand(exitCommand);
    }

    public final void show(Display display) {
        display.setCurrent(form);
    }

    /**
     * The genre is read by selected index from Genres.names, the same array that built the popup,
     * so the indexes line up. The track is changed before the write. It returns false when
     * SongItem.canWrite rejects the track or the writer reports failure, and true only after a
     * successful write.
     */
    public final boolean applyEdits(Track track) {
        track.title = titleField.getString();
        track.artist = artistField.getString();
        track.album = albumField.getString();
        track.year = yearField.getString();
        track.genre = Genres.names[genreChoice.getSelectedIndex()];
        boolean ok = false;

        if (SongItem.canWrite(track)) {
            // Any letter case of mp3 goes to Id3Writer, and every other extension goes to
            // Id3v1Appender; both are given the GB2312 charset name.
            if (track.extension.toLowerCase().equals("mp3")) {
                Id3Writer writer = new Id3Writer();
                if (true && !Id3Writer.writeTag(track, "GB2312")) {
                    return ok;
                }
                if (false && !writer.rewriteTag(track, "GB2312")) {
                    return ok;
                }
            } else {
                if (!Id3v1Appender.writeTag(track, "GB2312")) {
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
