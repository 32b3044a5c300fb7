/**
 * Sends a text message using the phone number and text held by the handler's help screen. It then
 * shows that screen's alert with one of two messages, chosen by whether prepare and send both
 * returned true.
 */
final class SendResultTask implements Runnable {

    private final CommandHandler handler;

    SendResultTask(CommandHandler handler) {
        this.handler = handler;
    }

    public final void run() {
        SmsSender sender = new SmsSender();
        if(!(sender.prepare(this.handler.helpScreen.phoneNumber, this.handler.helpScreen.messageText) && sender.send())) {
            HelpScreen.getAlert(this.handler.helpScreen).setString("\u53d1\u9001\u5931\u8d25!");
        } else {
            HelpScreen.getAlert(this.handler.helpScreen).setString("\u53d1\u9001\u6210\u529f!");
        }

        KuGouPlayer.display.setCurrent(HelpScreen.getAlert(this.handler.helpScreen));
    }
}
