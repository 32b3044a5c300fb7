/*
 * Stand-in for the phone's JSR-234 (AMMS) GlobalManager: hands out one global 5-band equalizer
 * (levels in millibels, -1200..1200) that keeps the band levels it is given. It changes no sound.
 * A plain stand-in for the phone's device, not the real API: only the members KuGouPlayer calls.
 */
package javax.microedition.amms;

import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.media.Control;

public class GlobalManager {

    private static final Equalizer EQUALIZER = new Equalizer();

    private GlobalManager() {
    }

    /**
     * A null type gives null here, unlike the real GlobalManager, which throws
     * IllegalArgumentException.
     */
    public static Control getControl(String controlType) {
        if ("javax.microedition.amms.control.audioeffect.EqualizerControl".equals(controlType)) {
            return EQUALIZER;
        }
        return null;
    }

    private static final class Equalizer implements EqualizerControl {
        private final int[] levels = new int[5];
        private boolean enabled;

        public synchronized void setEnabled(boolean enable) {
            enabled = enable;
        }

        public int getNumberOfBands() {
            return levels.length;
        }

        public int getMaxBandLevel() {
            return 1200;
        }

        public int getMinBandLevel() {
            return -1200;
        }

        public synchronized void setBandLevel(int level, int band) {
            if (band < 0 || band >= levels.length || level < getMinBandLevel() || level > getMaxBandLevel()) {
                throw new IllegalArgumentException("band " + band + " level " + level);
            }
            levels[band] = level;
        }
    }
}
