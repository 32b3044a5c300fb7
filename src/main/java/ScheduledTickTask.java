import java.util.TimerTask;

final class ScheduledTickTask extends TimerTask {
   private final RingtoneController owner;


   ScheduledTickTask(RingtoneController controller) {
      this.owner = controller;
   }

   public final void run() {
      if(RingtoneController.getFetcher(this.owner) != null) {
         RingtoneController.getFetcher(this.owner).closeConnection();
      }

   }
}
