/*
 * Handles the help screen's soft keys: Send saves the typed phone number and starts a background
 * send thread; Back shows the help screen's content box again.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class CommandHandler implements CommandListener {

        final HelpScreen helpScreen;
        
        CommandHandler(HelpScreen helpScreen) {
            this.helpScreen = helpScreen;
        }

        public final void commandAction(Command c, Displayable d) {

            // Matched by reference against the command objects the help screen exposes.
            if (c == HelpScreen.getSendCommand(helpScreen)) {
                helpScreen.phoneNumber = HelpScreen.getPhoneField(helpScreen).getString();
                new Thread(new SendResultTask(this)).start();

            } else if (c == HelpScreen.getBackCommand(helpScreen)) {
                KuGouPlayer.display.setCurrent(HelpScreen.getContentBox(helpScreen));
            }
        }

    }
