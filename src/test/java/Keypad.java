import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The phone's buttons (SOFT1, SOFT2, SELECT, 0-9, ...) pressed as the window presses them: through MicroEmulator's
 * input method, which hands a soft key to the shown screen's command and a digit to a focused text field.
 * Test steps call it from inside the phone; InPhone has the MIDlet's class loader leave it to the host's.
 */
public final class Keypad
{
    public static void press(String name)
    {
        Device device = DeviceFactory.getDevice();
        for (int i = 0; i < device.getButtons().size(); i++)
        {
            J2SEButton button = (J2SEButton) device.getButtons().elementAt(i);
            if (button.getName().equals(name))
            {
                J2SEInputMethod input = (J2SEInputMethod) device.getInputMethod();
                try
                {
                    input.buttonPressed(button, '\0');
                    Thread.sleep(80);
                    input.buttonReleased(button, '\0');
                    Thread.sleep(200);
                }
                catch (InterruptedException e)
                {
                }
                return;
            }
        }
        throw new AssertionError("no button " + name);
    }
}
