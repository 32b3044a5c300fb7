final class SaveLyricsTask implements Runnable {
   private final String fileName;
   private final String label;
   private final PlaylistNameListener owner;

   SaveLyricsTask(PlaylistNameListener owner, String fileName, String label) {
      this.owner = owner;
      this.fileName = fileName;
      this.label = label;
   }

   public final void run() {
      System.out.println(new StringBuffer().append("保存中....").append(this.fileName).toString());
      new StringBuffer().append(this.label).append(Config.historyUrls[45]).toString();
      if (this.owner.originalName != null) {
         this.owner.screen.player.rename(this.owner.originalName, this.fileName);
      }

      this.owner.screen.player.setCurrent(this.fileName);
      this.owner.screen.player.setCurrent((String) null);
      this.owner.screen.listScreen.refresh();
      Config.playbackPosition = 0;
   }
}
