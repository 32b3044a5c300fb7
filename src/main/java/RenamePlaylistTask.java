import java.util.Vector;

final class RenamePlaylistTask implements Runnable {
   private final String newName;
   private final String oldName;
   private final RenamePlaylistListener owner;


   RenamePlaylistTask(RenamePlaylistListener owner, String newName, String oldName) {
      this.owner = owner;
      this.newName = newName;
      this.oldName = oldName;
   }

   public final void run() {
      // Songs are read under the old key before the map is rekeyed below.
      Vector songs = this.owner.canvas.player.getPlaylist(this.owner.path);
      MusicPlayer player = this.owner.canvas.player;
      String path = this.owner.path;
      String name = this.newName;
      System.out.println(new StringBuffer().append(path).append("\u041f\u0435\u0440\u0435\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u0442\u044c").append(name).toString());
      // Only the file-system path is encoded. The map keys used below stay unencoded.
      if(!Config.chineseNamesSupported) {
         path = AppUtils.buildEncodedPath(path, true);
      }

      FileControl control = new FileControl();
      int pos = path.lastIndexOf('.');
      // For example, "/a/b.m3u" gives "m3u". With no '.', pos is -1 and ext becomes the whole
      // path.
      String ext = path.substring(pos + 1);
      // The new key is always parent path + new name + ".m3u".
      name = new StringBuffer().append(AppUtils.getParentPath(path)).append(name).append(".m3u").toString();
      if(control.renameFile(path, AppUtils.getFileNameWithoutExtension(Config.chineseNamesSupported ? name : AppUtils.buildEncodedPath(name, true)), ext)) {
         // The map changes only after the file rename succeeds. On failure the list is just
         // refreshed.
         player.playlists.remove(this.owner.path);
         player.playlists.put(name, songs);
         player.savePlaylistOrAll(null);
      }
      // The cursor row is kept across the refresh. Progress is cleared whether or not the rename
      // worked.
      int i = this.owner.canvas.listScreen.menuList.getSelectedIndex();
      this.owner.canvas.listScreen.refresh();
      this.owner.canvas.listScreen.setCursor(i);
      Config.progressState = 0;
   }
}
