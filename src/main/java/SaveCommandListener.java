/*
 * Handles the commands of the song-edit form and of the alert it raises. Save applies the form's
 * edits to the source track, copies its new title and artist into the target track's display
 * fields, and shows a result alert. Dismissing that alert or choosing exit returns to the
 * full-screen main canvas and sets Config.repaintAll. session.editDialog must already hold fields
 * built for sourceSong, since applyEdits reads them, and both save and exit call player.replay()
 * first when session.pendingRestore is set.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * 监听保存命令的类
 * 处理保存和退出操作的逻辑
 */
final class SaveCommandListener implements CommandListener {

    // 所属的MusicBrowser会话引用
    private final MusicBrowser session;
    
    // 被编辑的源歌曲项
    private final Track sourceSong;
    
    // 保存后更新显示信息的目标歌曲项
    private final Track targetSong;

    SaveCommandListener(MusicBrowser session, Track sourceSong, Track targetSong) {
        this.session = session;
        this.sourceSong = sourceSong;
        this.targetSong = targetSong;
    }

    @Override
    public final void commandAction(Command command, Displayable screen) {
        // Commands are matched by identity against the static SongEditForm commands, so only those
        // exact instances trigger save or exit.
        if (command == SongEditForm.saveCommand) {
            // 保存命令
            Alert alert;
            if (this.session.editDialog.applyEdits(this.sourceSong)) {
                // 保存成功
                this.targetSong.titleOverride = null;
                this.targetSong.artistOverride = null;
                this.targetSong.displayTitle = this.sourceSong.title;
                this.targetSong.displayArtist = this.sourceSong.artist;
                alert = new Alert("提示", "保存成功!", null, AlertType.INFO);
            } else {
                // 保存失败
                alert = new Alert("提示", "操作失败", null, AlertType.INFO);
            }
            
            // 如有待恢复状态，则刷新存储
            if (this.session.pendingRestore) {
                this.session.player.replay();
            }
            
            // 显示提示，确认后返回主播放器
            alert.setCommandListener(this);
            KuGouPlayer.display.setCurrent(alert);
        } else if (command == Alert.DISMISS_COMMAND) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
            KuGouPlayer.canvas.setFullScreenMode(true);
            Config.repaintAll = true;
        } else if (command == SongEditForm.exitCommand) {
            // 退出命令
            // 如有待恢复状态，则刷新存储
            if (this.session.pendingRestore) {
                this.session.player.replay();
            }
            
            // 返回主播放器
            KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
            KuGouPlayer.canvas.setFullScreenMode(true);
            
            Config.repaintAll = true;
        }
    }
}
