import java.util.TimerTask;

final class ScheduledTickTask extends TimerTask {
   private final RingtoneController owner;


   ScheduledTickTask(RingtoneController controller) {
      this.owner = controller;
   }

   public final void run() {
      if(this.owner.fetchTimer != null) {
         this.owner.fetchTimer.onTimer();
      }

   }
}
