final class ClearStoreTask implements Runnable {
   private final MusicBrowser browser;

   ClearStoreTask(MusicBrowser browser) {
      this.browser = browser;
   }

   public final void run() {
      this.browser.store.savePlaylistOrAll(null);
      Config.progressState = 0;
   }
}
