import java.util.TimerTask;

final class RingListTimeoutTask extends TimerTask {
   private final RingtoneController owner;


   RingListTimeoutTask(RingtoneController controller) {
      this.owner = controller;
   }

   public final void run() {
      if(RingtoneController.getListFetcher(this.owner) != null) {
         RingtoneController.getListFetcher(this.owner).closeConnection();
      }

   }
}
