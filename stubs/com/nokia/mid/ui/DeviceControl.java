/*
 * Stand-in for the phone's display backlight behind Nokia UI com.nokia.mid.ui.DeviceControl, which no registry serves.
 * It keeps the last level it is given. A plain stand-in for the phone's device, not the real API:
 * only the member KuGouPlayer calls.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    private static int lightLevel = 100;

    private DeviceControl() {
    }

    /**
     * Ignores num, which picks the light on the phone.
     */
    public static void setLights(int num, int level) {
        if (level < 0 || level > 100) {
            throw new IllegalArgumentException("level " + level);
        }
        lightLevel = level;
    }
}
