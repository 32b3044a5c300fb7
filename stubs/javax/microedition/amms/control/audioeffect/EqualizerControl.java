/*
 * Stand-in for the phone's JSR-234 (AMMS) equalizer control, which no registry serves.
 * A plain stand-in for the phone's device, not the real API: only the members KuGouPlayer calls.
 */
package javax.microedition.amms.control.audioeffect;

import javax.microedition.media.Control;

public interface EqualizerControl extends Control {

    void setEnabled(boolean enable);

    int getNumberOfBands();

    int getMaxBandLevel();

    int getMinBandLevel();

    void setBandLevel(int level, int band);
}
