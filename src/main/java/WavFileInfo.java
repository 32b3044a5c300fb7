/*
 * Reads a WAV file's 44-byte header through the file connection API and fills the inherited
 * fileSize, channelMode, sampleRate and bitrate fields. The constructor resets inherited state.
 * loadWavInfo returns false for missing files, files under 132 bytes, non-RIFF/WAVE headers and
 * I/O errors.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class WavFileInfo extends MediaInfo {
    public WavFileInfo() {
        reset();
    }

    public final boolean loadWavInfo(String filename) {
        try {
            FileConnection file = (FileConnection) Connector.open(AppUtils.toFileUri(filename), Connector.READ);
            if (!file.exists()) {
                file.close();
                return false;
            }
            this.fileSize = (int) file.fileSize();
            if (this.fileSize < 132) {
                file.close();
                return false;
            }
            DataInputStream wavStream = file.openDataInputStream();
            file.close();
            // The stream must report the whole 44-byte header as available, otherwise nothing is
            // parsed.
            if (wavStream == null || wavStream.available() < 44) {
                if (wavStream != null) {
                    wavStream.close();
                }
                return false;
            }
            byte[] header = new byte[44];
            wavStream.read(header);
            wavStream.close();
            boolean valid = false;
            if (header != null && header.length >= 44) {
                String riffTag = new String(header, 0, 4);
                String waveTag = new String(header, 8, 4);
                // Bytes 0-3 and 8-11 must be the RIFF and WAVE tags; otherwise no format fields
                // are read and false is returned.
                if (riffTag.equals("RIFF") && waveTag.equals("WAVE")) {
                    // Little-endian header fields: channels at 22, sample rate at 24, bits per sample at 34
                    int channels = header[23] << 8 | header[22] & 0xff;
                    if (channels == 2) {
                        this.channelMode = "Stereo";
                    } else if (channels == 1) {
                        this.channelMode = "Mono";
                    } else {
                        this.channelMode = "Unkown";
                    }
                    this.sampleRate = (header[27] & 0xff) << 24 | (header[26] & 0xff) << 16 | (header[25] & 0xff) << 8 | header[24] & 0xff;
                    // Bitrate in kbit/s is bits per sample × sample rate × channels / 1000, e.g.
                    // 16 × 44100 × 2 / 1000 = 1411.
                    this.bitrate = (header[35] << 8 | header[34] & 0xff) * this.sampleRate * channels / 1000;
                    valid = true;
                }
            }
            return valid;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
