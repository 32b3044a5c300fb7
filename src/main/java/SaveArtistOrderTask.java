/**
 * Runnable that calls the browser player's savePlaylistOrAll with null, then clears
 * Config.progressState.
 */
final class SaveArtistOrderTask implements Runnable {
   private final MusicBrowser browser;

   SaveArtistOrderTask(MusicBrowser browser) {
      this.browser = browser;
   }

   public final void run() {
      this.browser.player.savePlaylistOrAll(null);
      Config.progressState = 0;
   }
}
