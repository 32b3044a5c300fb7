import java.util.TimerTask;

final class ScheduledTimeoutTask extends TimerTask {
   private final RingtoneController owner;


   ScheduledTimeoutTask(RingtoneController controller) {
      this.owner = controller;
   }

   public final void run() {
      if(this.owner.timeoutTimer != null) {
         this.owner.timeoutTimer.onTimer();
         this.owner.showStatus(-3);
      }

   }
}
