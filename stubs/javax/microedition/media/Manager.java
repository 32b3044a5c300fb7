/*
 * Stand-in for the phone's audio output behind javax.microedition.media.Manager (JSR-135), put ahead of
 * MicroEmulator's Manager on the class path (MicroEmulator's supports no content type and needs a sound card).
 * It makes silent players (SilentPlayer) for the MP3, WAV and WMA types of KuGouPlayer's MIME table, which it can time.
 * A plain stand-in for the phone's device, not the real API: only the members KuGouPlayer calls.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

public final class Manager {

    static final String[] MP3_TYPES = {"audio/mpeg", "audio/mp3", "audio/mpeg3"};
    static final String[] WAV_TYPES = {"audio/x-wav", "audio/wav"};
    static final String[] WMA_TYPES = {"audio/x-ms-wma"};

    private Manager() {
    }

    /**
     * The protocol is ignored, and all six types are always listed, where the real Manager lists
     * that protocol's types.
     */
    public static String[] getSupportedContentTypes(String protocol) {
        String[] types = new String[MP3_TYPES.length + WAV_TYPES.length + WMA_TYPES.length];
        System.arraycopy(MP3_TYPES, 0, types, 0, MP3_TYPES.length);
        System.arraycopy(WAV_TYPES, 0, types, MP3_TYPES.length, WAV_TYPES.length);
        System.arraycopy(WMA_TYPES, 0, types, MP3_TYPES.length + WAV_TYPES.length, WMA_TYPES.length);
        return types;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        return new SilentPlayer(stream, null, checkType(type));
    }

    /** Opens the locator ("file:///...") through Connector, as MicroEmulator maps it, and times its stream. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        String lower = locator.toLowerCase();
        String type = null;
        if (lower.endsWith(".mp3")) {
            type = MP3_TYPES[0];
        } else if (lower.endsWith(".wav")) {
            type = WAV_TYPES[0];
        } else if (lower.endsWith(".wma")) {
            type = WMA_TYPES[0];
        }
        InputConnection connection = (InputConnection) Connector.open(locator, Connector.READ);
        return new SilentPlayer(connection.openInputStream(), connection, type);
    }

    /** Returns the type if it is one this output can time, null if none is given (the stream is sniffed). */
    private static String checkType(String type) throws MediaException {
        if (type == null) {
            return null;
        }
        String[] types = getSupportedContentTypes(null);
        for (int i = 0; i < types.length; i++) {
            if (types[i].equalsIgnoreCase(type)) {
                return types[i];
            }
        }
        throw new MediaException("unsupported content type: " + type);
    }

    static boolean isWav(String type) {
        for (int i = 0; i < WAV_TYPES.length; i++) {
            if (WAV_TYPES[i].equals(type)) {
                return true;
            }
        }
        return false;
    }
}
