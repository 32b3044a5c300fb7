/**
 * Runnable that saves the owner's player under the given file name through savePlaylistOrAll,
 * calls it again with null, refreshes the list screen, and only after both saves sets
 * Config.progressState back to 0.
 */
final class CreatePlaylistTask implements Runnable {
   private final String fileName;
   private final String label;
   private final NewPlaylistListener owner;

   CreatePlaylistTask(NewPlaylistListener owner, String fileName, String label) {
      this.owner = owner;
      this.fileName = fileName;
      this.label = label;
   }

   public final void run() {
      System.out.println(new StringBuffer().append("保存中....").append(this.fileName).toString());
      new StringBuffer().append(this.label).append(Config.basicTexts[45]).toString();

      this.owner.canvas.player.savePlaylistOrAll(this.fileName);
      this.owner.canvas.player.savePlaylistOrAll(null);
      this.owner.canvas.listScreen.refresh();
      Config.progressState = 0;
   }
}
