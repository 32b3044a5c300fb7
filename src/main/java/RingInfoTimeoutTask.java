import java.util.TimerTask;

final class RingInfoTimeoutTask extends TimerTask {
   private final RingtoneController owner;


   RingInfoTimeoutTask(RingtoneController controller) {
      this.owner = controller;
   }

   public final void run() {
      // Drops the connection and marks ring info as failed (-3). Without a fetcher it does
      // nothing.
      if(RingtoneController.getRingInfoFetcher(this.owner) != null) {
         RingtoneController.getRingInfoFetcher(this.owner).closeConnection();
         RingtoneController.setRingInfoState(this.owner, -3);
      }

   }
}
