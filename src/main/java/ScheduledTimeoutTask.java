import java.util.TimerTask;

final class ScheduledTimeoutTask extends TimerTask {
   private final RingtoneController owner;


   ScheduledTimeoutTask(RingtoneController controller) {
      this.owner = controller;
   }

   public final void run() {
      if(RingtoneController.getSecondaryFetcher(this.owner) != null) {
         RingtoneController.getSecondaryFetcher(this.owner).closeConnection();
         RingtoneController.setPlayState(this.owner, -3);
      }

   }
}
